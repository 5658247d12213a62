/*
 * Records a telephony connection event as a console event document. Each task is created with an
 * event name, a connection and a user id. After injection it builds a read-only transaction
 * template and caches the session cache's "userId" search attribute. When run, it looks up that
 * user's session in the cache and fills the connection's operator and group from the session, or
 * with "Unknown". It then maps the connection and the session's tenant id into a ConsoleEventWeb
 * of type CALL and saves it through the repository, logging lookup and save failures instead of
 * throwing them.
 */
package com.midator.platform.services.telephony.jtapi.event.aggregator;

import com.midator.platform.acoserver.proxy.report.EventProxy;
import com.midator.platform.mongo.model.ConsoleEventWeb;
import com.midator.platform.mongo.repository.ConsoleEventWebRepository;
import com.midator.platform.services.security.model.SessionInfo;
import com.midator.platform.services.security.persistence.UserDao;
import com.midator.platform.services.telephony.model.Connection;
import com.midator.platform.services.telephony.model.EventType;
import com.midator.platform.services.telephony.persistence.AddressDao;

import javax.annotation.PostConstruct;

import net.sf.ehcache.Cache;
import net.sf.ehcache.search.Attribute;
import net.sf.ehcache.search.Query;
import net.sf.ehcache.search.Result;
import net.sf.ehcache.search.Results;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Prototype scope gives each event its own task instance, so the final per-event fields are not
 * shared between runs.
 */
@Component("jtapiEventAggregatorTask")
@Scope("prototype")
public class JtapiEventAggregatorTask implements Runnable{

	private final Logger logger = LoggerFactory.getLogger(JtapiEventAggregatorTask.class);

	private final String eventName;
	
	private final Connection connection;
	private final Long userId;

	@Autowired
	private EventProxy eventProxy;
	
	@Autowired
	private UserDao userDao;
	
	@Autowired
	private AddressDao addressDao;
	
	@Autowired
	private PlatformTransactionManager platformTransactionManager;
	
    @Autowired
    private ConsoleEventWebRepository consoleEventWebRepository;
 	
    @Autowired
    private Cache sessionCache;
	
	private TransactionTemplate transactionTemplate;
	/**
	 * Static, so it is shared by all task instances and overwritten by each instance's
	 * post-construct step; while it is still null, run skips the session lookup.
	 */
	private static Attribute<Long> userIdSearchAttribute = null;
	
	/**
	 * Runs before injection, so the autowired collaborators are still null here and only the event
	 * data is stored.
	 */
	public JtapiEventAggregatorTask(String eventName, Connection connection, Long userId) {
		logger.info("Event for user = {}", userId);
		this.eventName = eventName;
		this.connection = connection;
		this.userId = userId;
	}
	
	@PostConstruct
	public void afterPropertiesSet(){
		DefaultTransactionDefinition transactionDefinition = new DefaultTransactionDefinition();
		// REQUIRED joins a transaction already in progress or starts a new one.
		transactionDefinition.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
		transactionDefinition.setReadOnly(true);
		
		this.transactionTemplate = new TransactionTemplate(this.platformTransactionManager, transactionDefinition);
		
		//get the search attribute for the user id column of sessionCache!
		userIdSearchAttribute = sessionCache.getSearchAttribute("userId");
	}
	
	@Override
	public void run() {

		logger.debug("Getting user information from session.");
		
		SessionInfo sessionInfo = null;
		
		// With no user id or no search attribute, sessionInfo stays null and the connection gets
		// the no-session defaults below.
		if(userId != null && userIdSearchAttribute != null){
			try{
				// Matches cache entries whose userId attribute equals this task's user id, and
				// returns keys, that attribute and values for each match.
				Query query = sessionCache.createQuery().includeKeys().includeAttribute(userIdSearchAttribute).includeValues().addCriteria(userIdSearchAttribute.eq(userId)).end();
				Results sessionQueryResults = query.execute();
				// With no matching session, get(0) throws and the catch treats that as no session;
				// with several matches, only the first result returned is used.
				sessionInfo = (SessionInfo) sessionQueryResults.all().get(0).getValue();
			}catch(Exception e){
				logger.debug("Cannot get the session info object from cache");
				sessionInfo = null;
			}
		}
		
		// Setup event name
		connection.setEventName(eventName);
		
		// With a session, a missing external id or group id becomes "Unknown". Without one, the
		// operator is always "Unknown" and the connection's own group id is kept when present.
		if(sessionInfo != null){
			// Setup Operator Id
			if(sessionInfo.getUserExternalId() != null) {
				connection.setOperatorId(sessionInfo.getUserExternalId());
			} else {
				connection.setOperatorId("Unknown");
				logger.debug("User not found in session");
			}
			
			// Setup group Id
			if(sessionInfo.getUserGroupId() != null) {				
				connection.setGroupId(sessionInfo.getUserGroupId());
			} else {
				connection.setGroupId("Unknown");
				logger.debug("User not found in session");
			}
		}else{
			// group Id
			if(connection.getGroupId() != null){				
				connection.setGroupId(connection.getGroupId());
			}else{
				connection.setGroupId("Unknown");
			}
			// Operator Id
			connection.setOperatorId("Unknown");
		}
		
        // Any exception from conversion or saving is logged and the event is dropped rather than
        // thrown out of run. A feature reason that is not a number is one such case.
        try{
        	ConsoleEventWeb consoleEventWeb = null;
        	if(sessionInfo != null){
        		consoleEventWeb  = convertConnection2ConsoleEventWeb(connection, sessionInfo.getUserTenantId());
        	}else{
        		consoleEventWeb  = convertConnection2ConsoleEventWeb(connection, null);
        	}
    		
        	logger.debug("Saving event into db.");
            consoleEventWebRepository.save(consoleEventWeb);
        }catch(Exception e){
        	logger.error(" There was an error saving events into mongo: ", e);
        }		
        
	}
	
	/**
	 * Copies only non-null fields, so absent values keep the ConsoleEventWeb defaults. The type is
	 * always CALL, and the connection's current called address becomes the transfer number.
	 */
	private ConsoleEventWeb convertConnection2ConsoleEventWeb(Connection connection, String tenantId){
  		
		ConsoleEventWeb consoleEventWeb = new ConsoleEventWeb();

		if(connection.getCalledAddress() != null) {
			consoleEventWeb.setCalledAddress(connection.getCalledAddress());
		}
		
		if(connection.getCallingAddress() != null) {
			consoleEventWeb.setCallingAddress(connection.getCallingAddress());
		}
		
		if(connection.getCiscoCallId() != null) {
			consoleEventWeb.setCiscoCallId(connection.getCiscoCallId());
		}

		if(connection.getCiscoCause() != null) {
			consoleEventWeb.setCiscoCause(connection.getCiscoCause());	
		}
 
		if(connection.getCiscoConnectionId() != null) {
			consoleEventWeb.setCiscoConnectionId(connection.getCiscoConnectionId());
		}

		if(connection.getDirection() != null) {
			consoleEventWeb.setDirection(connection.getDirection());
		}
		
		if(connection.getEnd() != null) {
			consoleEventWeb.setEnd(connection.getEnd());
		}
		
		if(connection.getStart() != null) {
			consoleEventWeb.setStart(connection.getStart());
		}
		
		if(connection.getEventName() != null) {
			consoleEventWeb.setEventName(connection.getEventName());
		}
		
		if(connection.getGroupId() != null) {
			consoleEventWeb.setGroupId(connection.getGroupId());
		}
		
		if(connection.getOperatorId() != null) {
			consoleEventWeb.setOperatorId(connection.getOperatorId());	
		}
		
		if(connection.getStatus() != null) {
			consoleEventWeb.setStatus(connection.getStatus());
		}
		
		if(tenantId != null) {
			consoleEventWeb.setTenantId(tenantId);
		}

		consoleEventWeb.setType(EventType.CALL);
		
		if(connection.getCurrentCalledAddress() != null){
			consoleEventWeb.setTransferNumber(connection.getCurrentCalledAddress());
		}
		
		// The feature reason is parsed as a decimal integer, so "12" becomes 12 and null becomes
		// 0. A non-numeric value throws NumberFormatException, which run catches.
		if(connection.getFeatureReason() != null){
			consoleEventWeb.setFeatureReason(Integer.parseInt(connection.getFeatureReason()));
		}else{
			consoleEventWeb.setFeatureReason(0);
		}
	    
		return consoleEventWeb;
	}
}
