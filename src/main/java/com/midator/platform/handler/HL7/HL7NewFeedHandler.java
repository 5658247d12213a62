/*
 * Handles a new HL7 feed for one patient by looking the patient up by facility code and external
 * id. It then fetches the directory entries matching that patient's room, bed and facility,
 * passing "HL7" as the first criterion. For each entry it posts one data-changed event on the
 * shared event bus, carrying the patient's names. All of this runs inside one read-write
 * transaction whose template is built once at startup. Any exception inside the work is logged and
 * swallowed, so the caller never sees a failure.
 */
package com.midator.platform.handler.HL7;

import com.midator.platform.acoevents.HL7FeedReceivedEventListener;
import com.midator.platform.mongo.repository.PatientRepository;
import com.midator.platform.services.common.model.Entry;
import com.midator.platform.services.multi.directory.model.HL7PatientDirectoryEntry;
import com.midator.platform.services.multi.directory.model.events.DirectoryEntryDataChangedEvent;
import com.midator.platform.services.multi.directory.mongo.model.Patient;
import com.midator.platform.services.multi.directory.persistence.MultiDirectoryEntryDao;
import com.google.common.eventbus.EventBus;

import java.util.Collection;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

@Component("hL7NewFeedHandler")
public class HL7NewFeedHandler implements HL7FeedReceivedEventListener {

    private final Logger logger = LoggerFactory.getLogger(HL7NewFeedHandler.class);

    @Autowired
    private EventBus eventBus;
    @Autowired
    private PatientRepository patientRepository;
    @Autowired
    private PlatformTransactionManager platformTransactionManager;

    /**
     * Built in afterPropertiesSet and null until then, so feed events must not arrive before
     * initialization.
     */
    private TransactionTemplate transactionTemplate;
    @Autowired
    private BeanFactory beanFactory;
    /**
     * Looked up by the bean name "RoomEntryDao" rather than injected, and stored through a
     * raw-type cast, so a bean of another type under that name fails at startup with a
     * ClassCastException.
     */
    private MultiDirectoryEntryDao<Entry> multiDirectoryEntryDao;

    @PostConstruct
    public void afterPropertiesSet()
    {
        DefaultTransactionDefinition transactionDefinition = new DefaultTransactionDefinition();
        // REQUIRED joins a transaction already open on the calling thread or starts a new one, so
        // the lookups share the caller's transaction when there is one.
        transactionDefinition.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
        transactionDefinition.setReadOnly(false);
        transactionTemplate = new TransactionTemplate(platformTransactionManager, transactionDefinition);

        multiDirectoryEntryDao = (MultiDirectoryEntryDao) beanFactory.getBean("RoomEntryDao");

    }


    @Override
    public void onNewFeedEventReceived(final String facilityCode, final String externalId) {

        transactionTemplate.execute(new TransactionCallbackWithoutResult() {
            protected void doInTransactionWithoutResult(TransactionStatus status) {
                try {
                    logger.debug("Searching in mongo for patient {facilityCode} , {externalId}");
                    Patient patient = patientRepository.findByFacilityCodeAndExternalId(facilityCode, externalId);
                    // Each element is cast to HL7PatientDirectoryEntry as the loop reads it.
                    Collection<HL7PatientDirectoryEntry> multiDirectoryEntries  = multiDirectoryEntryDao.findByCriteria("HL7", patient.getRoomNumber(), patient.getBed(), patient.getFacilityCode());
                    for (HL7PatientDirectoryEntry multiDirectoryEntry:multiDirectoryEntries){
                        DirectoryEntryDataChangedEvent directoryEntryDataChangedEvent = new DirectoryEntryDataChangedEvent(multiDirectoryEntry.getProviderId(), multiDirectoryEntry.getId(), multiDirectoryEntry.getExternalDirectorySourceId(), patient.getFirstName(), patient.getLastName(), patient.getMiddleName());
                        eventBus.post(directoryEntryDataChangedEvent);
                    }
                }
                catch (Exception e)
                {
                    // The catch lets the callback end normally, so the template commits instead of
                    // rolling back.
                    logger.error(" Error adding user to the DB, user = {}, error = {}, cause = {}", new Object[] { null,
                            e.getMessage(), e.getCause() });
                }
            }
        });
        logger.debug("sending the signal to refresh the tab tied to this hl7 directory in the frontend");
    }
}
