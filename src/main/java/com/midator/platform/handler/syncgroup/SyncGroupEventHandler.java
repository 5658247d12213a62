/*
 * Syncs each configuration id in a received list, one after another, through the sync executor.
 * The loop stops at the first failure. A web-service failure is logged and turned into a
 * BadRequestException, which the outer catch then logs. Any other exception is logged and ends the
 * method early. No exception leaves the method.
 */
package com.midator.platform.handler.syncgroup;

import com.midator.platform.acoevents.SyncGroupEventListener;
import com.midator.platform.acoserver.executors.SyncExecutor;

import java.util.List;

import javax.annotation.PostConstruct;
import javax.ws.rs.BadRequestException;
import javax.xml.ws.WebServiceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.transaction.support.TransactionTemplate;

@Component("syncGroupEventHandler")
public class SyncGroupEventHandler implements SyncGroupEventListener {

    private final Logger logger = LoggerFactory.getLogger(SyncGroupEventHandler.class);

    @Autowired
    private PlatformTransactionManager platformTransactionManager;

    private TransactionTemplate transactionTemplate;

    @Autowired
    private SyncExecutor syncExecutor;

    @PostConstruct
    public void afterPropertiesSet()
    {
        // Built once at startup with REQUIRED propagation and read-write mode, the same settings
        // as the HL7 handler's template.
        DefaultTransactionDefinition transactionDefinition = new DefaultTransactionDefinition();
        transactionDefinition.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
        transactionDefinition.setReadOnly(false);
        transactionTemplate = new TransactionTemplate(platformTransactionManager, transactionDefinition);

    }

    @Override
    public void onSyncGroupEvent(final List<String> configs) {
        try {
            logger.debug("Searching in mongo for patient {facilityCode} , {externalId}");
            // A null list throws here and lands in the outer catch, so nothing is synced.
            logger.debug("Configs received: " + configs.toString() );

            try {
                // Ids are synced in list order, and an exception from any id skips every id after
                // it.
                for (int i = 0; i < configs.size(); i++){
                    logger.debug("Sending config: " + configs.get(i) + " to sync");
                    syncExecutor.syncByConfigId(configs.get(i));
                }
            }  catch (WebServiceException wse){
                logger.error("Configs could not been synched" + wse);
                logger.error("Configs could not been synched list is:" +configs.toString());
                // Only the cause is kept; this exception is still inside the outer try, so the
                // outer catch logs it and the method returns normally.
                throw new BadRequestException(wse.getCause());
            } catch (Exception e){
                e.printStackTrace();
                logger.error("Error processing request: " + e);
                // Returning here skips the final debug line, and the outer catch is not reached.
                return;
            }

        }
        catch (Exception e)
        {
            logger.error(" Error adding user to the DB, user = {}, error = {}, cause = {}", new Object[] { null,
                    e.getMessage(), e.getCause() });
        }
        logger.debug("sending the signal to refresh the tab tied to this hl7 directory in the frontend");
    }
}
