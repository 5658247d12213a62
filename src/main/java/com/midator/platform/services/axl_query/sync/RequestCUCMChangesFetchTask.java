/*
 * Runs a per-group job that reads the change log of a CUCM cluster over AXL and mirrors it into
 * the local device and directory tables. run() resolves the group's provider and asks CUCM for its
 * current change id and queue id. determineLastChangeId then picks the change id to request, and
 * the changes since then are fetched. Each REMOVE deletes matching devices or directory entries;
 * any other action re-reads the phone's or user's lines and end-user row by SQL query, updates
 * stored rows or bulk-inserts new ones, and hands new devices to the presence executor. Progress
 * and the outcome are reported through syncProxy, and the explicit save of the tracking record
 * runs only after every change has been processed.
 */
package com.midator.platform.services.axl_query.sync;

import com.midator.platform.acoserver.proxy.sync.SyncProxy;
import com.midator.platform.clients.axl.AxlClient;
import com.midator.platform.clients.axl.AxlClientException;
import com.midator.platform.monitor.service.SystemError;
import com.midator.platform.monitor.service.SystemErrorDao;
import com.midator.platform.monitor.service.SystemErrorTypeEnum;
import com.midator.platform.presence.service.DirectoryEntryPresenceListenerAdder;
import com.midator.platform.presence.service.status.Status;
import com.midator.platform.services.axl_query.AxlQueryBuilder;
import com.midator.platform.services.axl_query.AxlQueryProcessor;
import com.midator.platform.services.axl_query.model.Change;
import com.midator.platform.services.axl_query.model.Device;
import com.midator.platform.services.axl_query.model.DirectoryEntry;
import com.midator.platform.services.axl_query.model.TrackCUCMDataChange;
import com.midator.platform.services.axl_query.persistence.DeviceDao;
import com.midator.platform.services.axl_query.persistence.DirectoryEntryDao;
import com.midator.platform.services.axl_query.persistence.TrackCUCMDataChangeDao;
import com.midator.platform.services.common.util.AcoToken;
import com.midator.platform.services.telephony.model.GroupConfig;
import com.midator.platform.services.telephony.model.ProviderConfig;
import com.midator.platform.services.telephony.persistence.GroupConfigDao;
import com.midator.platform.services.telephony.persistence.ProviderConfigDao;
import com.cisco.jtapi.extensions.CiscoProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import javax.annotation.PostConstruct;
import javax.xml.xpath.XPathExpressionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Prototype scope means each bean lookup yields a fresh instance carrying its own groupId, so
 * concurrent runs for different groups do not share that field.
 */
@Component("requestCUCMChangesFetchTask")
@Scope(value=ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class RequestCUCMChangesFetchTask implements Runnable {
	private final Logger logger = LoggerFactory.getLogger(RequestCUCMChangesFetchTask.class);
	/**
	 * Compared case-insensitively with Change.getObjectType(); an object type matching neither
	 * constant takes none of the Phone or User branches below.
	 */
	private static final String PHONE_OBJECT = "Phone";
	private static final String USER_OBJECT = "User";
	
	@Autowired
	private BeanFactory beanFactory;
	@Autowired
	private ProviderConfigDao providerConfigDao;
	@Autowired
	private AxlQueryProcessor axlQueryProcessor;
	@Autowired
	private AxlQueryBuilder axlQueryBuilder;
	@Autowired
	private PlatformTransactionManager transactionManager;
	/**
	 * External group id given at construction; run() resolves the GroupConfig from it, and inside
	 * run() a local variable of the same name hides it.
	 */
	private String groupId;
	/**
	 * AXL clients keyed by provider id; a provider with no entry yields null, so the first
	 * sendRequest throws and the catch in run() reports a failed sync.
	 */
	@Autowired
	private Hashtable<Long, AxlClient> axlClientRegistry;
	
	/**
	 * Built in afterPropertiesSet rather than injected; every database call in this class runs
	 * through it.
	 */
	private TransactionTemplate transactionTemplate;

	@Autowired
	private DeviceDao deviceDao;
	@Autowired
	private DirectoryEntryDao directoryEntryDao;
	@Autowired
	private TrackCUCMDataChangeDao trackCUCMDataChangeDao;
	@Autowired
	private AcoToken acoServerToken;
	@Autowired
	private SyncProxy syncProxy;
	
	/**
	 * Receives one presence-listener task per newly seen device; a failed submission is recorded
	 * as a SystemError row.
	 */
	@Autowired
	private ExecutorService presenceExecutorService;
	/**
	 * Read with the key providerId + "_0"; a missing entry hands null to the presence listener
	 * bean.
	 */
	@Autowired
	private Hashtable<String, CiscoProvider> multiProviderRegistry;
	/**
	 * Shared map keyed providerId-ePkid; a new device is put only when its key is absent, and the
	 * map is passed to processEndUserResponse when directory entries are built.
	 */
	@Autowired
	private Hashtable<String, Device> deviceMap;
	@Autowired
	private SystemErrorDao systemErrorDao;
	/**
	 * Page size passed to both AXL SQL queries; the offset is always 0, so only the first page is
	 * requested.
	 */
	@Value("${aco.directory.cucm.page}")
	private int PAGESIZE;
	@Autowired
    private GroupConfigDao groupConfigDao;
	
	/**
	 * Runs after field injection, so the template exists before run(). With PROPAGATION_REQUIRED
	 * each execute call opens its own transaction when none is active and joins the caller's
	 * otherwise; reads use READ_UNCOMMITTED.
	 */
	@PostConstruct
	public void afterPropertiesSet(){
		DefaultTransactionDefinition def = new DefaultTransactionDefinition();
		def.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
		def.setIsolationLevel(TransactionDefinition.ISOLATION_READ_UNCOMMITTED);
		def.setReadOnly(false);
		transactionTemplate = new TransactionTemplate(transactionManager, def);
	}
	
	/**
	 * groupId must come in as a constructor argument when the prototype is created; the autowired
	 * fields are set only after this runs, so none of them can be used here.
	 */
	public RequestCUCMChangesFetchTask (	String groupId) {
		this.groupId = groupId;
	}
	
	@Override
	public void run() {
		
		// Both config lookups run before the try block, so an exception from either leaves run()
		// without any sync status being sent.
		final GroupConfig  groupConfig  = transactionTemplate.execute(status -> groupConfigDao.getByExternalGroupId(groupId));
        final ProviderConfig providerConfig = transactionTemplate.execute(new TransactionCallback<ProviderConfig>() {
            @Override
            public ProviderConfig doInTransaction(TransactionStatus transactionStatus) {
                return providerConfigDao.findOne(groupConfig.getProviderId());
            }
        });
		
		// providerId keys the AXL client registry, the tracking record, the device rows and the
		// presence lookups below.
		Long providerId = providerConfig.getId();
		// This local holds 0; directory entries stored below are stamped with it, and the error
		// log at the end prints it.
		Long groupId = 0L;
		try {
			AxlClient axlClient = axlClientRegistry.get(providerId);
			//An empty request returns the current change id and queue id of CUCM
			Document doc = axlClient.sendRequest("");
			// This new processor parses the header and the change list, while the injected
			// axlQueryProcessor parses the SQL query results further down.
			AxlQueryProcessor processor = new AxlQueryProcessor();
			
			
			TrackCUCMDataChange trackCUCMDataChangeFromCUCM = processor.changeNotificationHeaderResponseProcess(doc, providerId);
			//Check the track id and compare with the one on database, in case there are changes
			//compute changes with diff
			TrackCUCMDataChange trackCUCMDataChange = determineLastChangeId(providerConfig, trackCUCMDataChangeFromCUCM);
			// With a stored last id of 100 and CUCM at 130 on the same queue,
			// determineLastChangeId yields 100, so the request asks for changes from id 100.
			String request = axlQueryBuilder.buildChangeObject(trackCUCMDataChange.getChangeIdToSend(), trackCUCMDataChange.getQueueId());
			Document changesDoc = axlClient.sendRequest(request);
			List<Change> changeList = processor.listChangesResponseProcess(changesDoc);
			// With no changes the job reports COMPLETED and returns early, so the save of the
			// tracking record at the end does not run on this path.
			if ( changeList.size() == 0 ) {
				syncProxy.sendSyncStatus(groupConfig.getExternalGroupId(), acoServerToken.getAcoServerToken() , "COMPLETED");
				return;
			}
			else
				syncProxy.sendSyncStatus(groupConfig.getExternalGroupId(), acoServerToken.getAcoServerToken() , "PROCESSING_CUCM_DATA_MODIFIED");
			
			
			// Changes are applied in list order, each through its own transactions, so a later
			// change sees rows written or deleted by an earlier one.
			for( final Change change: changeList ) {
				if ( "REMOVE".equalsIgnoreCase(change.getAction()) ) {
					final String objectType = change.getObjectType();
					final String objectId = change.getObjectId();
					logger.debug("Begin Remove Process - CUCM Object: {} - Object Id: {}" ,objectType , objectId );
					
					// Phone removals match devices by device pkid and user removals by end-user
					// pkid. A user with no stored devices has its directory entry deleted here,
					// because the loop below would have nothing to iterate.
					Collection<Device> deviceList =transactionTemplate.execute(new TransactionCallback<Collection<Device>>() {
					@Override
					public Collection<Device> doInTransaction(TransactionStatus transactionStatus) {
						Collection<Device> devicesList =new ArrayList<Device>();
						if ( PHONE_OBJECT.equalsIgnoreCase(objectType) ) {
							devicesList = deviceDao.findAllDevicePkid(objectId);
						}
						if ( USER_OBJECT.equalsIgnoreCase(objectType) ) {
							devicesList = deviceDao.findAllByEpkid(objectId);
							if ( devicesList.size() == 0 ){
								DirectoryEntry directoryEntry = directoryEntryDao.findOneByEpkid(objectId);
								if ( directoryEntry != null )
									directoryEntryDao.delete(directoryEntry);
							}
						}
						return devicesList;
					}});
					
					
					// A User removal deletes only directory entries; device rows are deleted only
					// when the object type is Phone. Devices of one user share an ePkid, so after
					// the first deletion the lookup returns null and later devices skip it.
					for(final Device deviceToRemove : deviceList ){
						if ( USER_OBJECT.equalsIgnoreCase(objectType) ) {
							transactionTemplate.execute(new TransactionCallbackWithoutResult() {
								protected void doInTransactionWithoutResult(TransactionStatus status) {
									DirectoryEntry directoryEntry = directoryEntryDao.findOneByEpkid(deviceToRemove.getePkid());
									if ( directoryEntry != null )
										directoryEntryDao.delete(directoryEntry);
								}
							});
						}
						logger.debug("Remove device from db {}" , deviceToRemove.getName());
						if ( PHONE_OBJECT.equalsIgnoreCase(change.getObjectType()) ) {
							transactionTemplate.execute(new TransactionCallbackWithoutResult() {
							    public void doInTransactionWithoutResult(TransactionStatus status) {
							    	deviceDao.delete(deviceToRemove);
							    }
							});
						}
					}
				}
				else {
					// For a Phone or User change exactly one of these is set; for any other object
					// type both stay null and are passed to the query builder as they are.
					String devicePkid = null;
					String ePkid = null;
					
			        if ( PHONE_OBJECT.equalsIgnoreCase(change.getObjectType()) ) {
			        	devicePkid = change.getObjectId();
			        }
			        if ( USER_OBJECT.equalsIgnoreCase(change.getObjectType()) ) {
			        	ePkid = change.getObjectId();
			        }
			            
			     
			        logger.debug("Begin Device Process - " + " CUCM Ojbect: {} epkid: {} - devicePkid: {}" , change.getObjectType(), ePkid, devicePkid);
		       	 	NodeList deviceRowNodeList = null;
		            // Nothing advances offset, so at most one page of rows is read per change.
		            int offset = 0;
		            int pageSize = PAGESIZE;
		            Long epkid = new Long(-1);
		            // Set when any row matches a stored device; it then suppresses the bulk insert
		            // for the whole change.
		            boolean isDeviceFound = false;
		            // New devices keyed by device pkid for the presence step; a repeated pkid
		            // keeps the device from the last row.
		            Hashtable<String, Device> deviceAdderTable = new Hashtable<String, Device>();
		            StringBuilder sqlDeviceStringBuilder = new StringBuilder();
		            
		            String extMobDNsUnionHardDNsQuery =axlQueryBuilder.buildExtMobDNsUnionHardDNsQuery(offset, pageSize, ePkid, devicePkid);
		            try {
		            	final Document extMobDNsUnionHardDNsQueryResponse = axlClient.executeSqlQuery(extMobDNsUnionHardDNsQuery);
		            	deviceRowNodeList = axlQueryProcessor.getExtMobDNsUnionHardDNsQueryResponse(extMobDNsUnionHardDNsQueryResponse);
		            	for ( int i=0; i < deviceRowNodeList.getLength() ; i++ ) {
		            		final Device device = axlQueryProcessor.processExtMobDNsUnionHardDNsQueryResponse(deviceRowNodeList.item(i));
		            		// On a phone change ePkid starts null and is taken from the first row
		            		// that carries one, which lets the directory step below run for that
		            		// phone's user.
		            		if ( ePkid == null )
		            			ePkid = device.getePkid();
		            		try {
					                device.setProvider(providerId);
	                                // Stored devices are matched by device pkid only, read in a
	                                // transaction separate from the update that follows.
	                                final Device deviceExist = transactionTemplate.execute(new TransactionCallback<Device>() {
	                                    @Override
	                                    public Device doInTransaction(TransactionStatus status) {
	                                        Device deviceExist = deviceDao.findOneByDevicePkid(device.getDevicePkid());
	                                        return deviceExist;
	                                    }});
					                
	                                // A match is refreshed from the CUCM row and reset to
	                                // UNAVAILABLE, keeping its database id.
	                                if ( deviceExist != null && deviceExist.getId() != null ){
    	                            	logger.debug("Updeting device to db {}" , device);
    	                            	isDeviceFound = true;
    	                            	deviceExist.setePkid(device.getePkid());
    	                            	deviceExist.setLine(device.getLine());
    	                            	deviceExist.setName(device.getName());
    	                            	deviceExist.setPartition(device.getPartition());
    	                            	deviceExist.setProvider(providerId);
    	                            	deviceExist.setDevicePkid(device.getDevicePkid());
    	                            	deviceExist.setDevicePool(device.getDevicePool());
    	                            	deviceExist.setStatus(Status.UNAVAILABLE);
    	                            	
    	                            	transactionTemplate.execute(new TransactionCallbackWithoutResult() {

                                            public void doInTransactionWithoutResult(
                                                    TransactionStatus status) {
                                                deviceDao.update(deviceExist);
                                            }});
    	                            	
                                    }
	                                else {
    	                            	logger.debug("Adding device to db {}" , device);
    	    						    // Both maps are filled before the insert decision, so a
    	    						    // device stays in deviceAdderTable and deviceMap even when
    	    						    // the bulk insert is later skipped.
    	    						    deviceAdderTable.put(device.getDevicePkid(), device);	
    	    						    if ( deviceMap.get(providerId + "-" + device.getePkid() ) == null )
    	    						    	deviceMap.put(providerId + "-" + device.getePkid(), device);
    	                            	// True only at the last row index. The insert runs only
    	                            	// when no row matched, and then the last row always comes
    	                            	// through this branch with the flag set.
    	                            	boolean isFinalDevice = i == deviceRowNodeList.getLength() -1;
    	    					    	deviceDao.prepareBulkInsertSql(device, isFinalDevice, sqlDeviceStringBuilder);
    	                            }
    	                            
              
    		            	}catch ( Exception e ){
	    		    			// A failure on one row is logged and the loop moves on; SQL
	    		    			// already appended for earlier rows stays in the builder.
	    		    			logger.error(" Exception caught fetching  device entry from AXL. Device = {}, error = {} " , device.getName() , e.getMessage());
	    		            } 
		            	}
		            	//isDeviceFound prevents an additional insert of an existing device.
                        if (sqlDeviceStringBuilder.length() > 0 && !isDeviceFound) {
                        	// Example: three new rows give one insert statement; two new rows and
                        	// one matched row give no insert, and only the matched row is written,
                        	// through its update.
                        	final String sqlfinal = sqlDeviceStringBuilder.toString();
                            transactionTemplate.execute(new TransactionCallbackWithoutResult() {
                             public void doInTransactionWithoutResult(
                                     TransactionStatus transactionStatus) {
                                 deviceDao.insert(sqlfinal);
                             }
                            });
                        }
		            	
		            	
		            }catch ( AxlClientException e ) {
		            	logger.error(" AXL Client Error {}" , e);
		            	// AXL failures propagate to the catch in run(), which stops the remaining
		            	// changes and reports FAILED; an XPath error below is only logged and this
		            	// change carries on.
		            	throw e;
		            } catch (XPathExpressionException e) {
						logger.error(" XPATH ERROR processing result from axl {} " , e);
					} 
	
		            
		            // Effectively final copies so the anonymous callbacks can read them.
		            final String ePkiToProcess = ePkid;
		            final String devicePkidToProcess = devicePkid;
		            // A non-null list with no rows means CUCM returned nothing for this object; a
		            // null list, left when the XPath step failed, skips this cleanup.
		            if ( deviceRowNodeList != null && deviceRowNodeList.getLength() == 0) {
	            		transactionTemplate.execute(new TransactionCallbackWithoutResult() {
	    		            		  protected void doInTransactionWithoutResult(TransactionStatus status) {
	    		            			// ePkid is null on a phone change; every stored line of the phone goes
	    		            			for ( Device device : deviceDao.findAllDevicePkid(devicePkidToProcess) )
	    		            				deviceDao.delete(device);
	    		            		  }
	    		            		});
		            }
		            
		            // Runs for User changes and for Phone changes whose rows supplied an ePkid.
		            if ( ePkid != null ) {
				            logger.debug("Begin Directory Process - " + " CUCM Ojbect: {} epkid: {} - devicePkid: {}" , change.getObjectType(), ePkid, devicePkid);
				        	// add/update end user
				    		logger.debug("Processing DirectoryEntries: {}",providerId);
				                
				    		NodeList rowDirectoryNodeList = null;
				    		offset = 0;
				    		pageSize = PAGESIZE;
				            
				            // Holds ePkids already queued for insert in this page, so a repeated
				            // ePkid is appended only once.
				            HashMap<String, String> pkidToExcludeMap = new HashMap<String, String>();
				            try {
				                StringBuilder sqlDirectoryStringBuilder = new StringBuilder();
				                String endusersAndExtMobilityAndDnsQuery = axlQueryBuilder.buildDirectoryEntriesQuery(offset, pageSize, ePkid);
				                // The AXL call is timed with warn-level log lines on either side.
				                logger.warn("START REQUEST END USER TO CUCM - Milliseconds : {}" , System.currentTimeMillis() );
				                Document endusersResponse = axlClient.executeSqlQuery(endusersAndExtMobilityAndDnsQuery);
				                logger.warn("END REQUEST END USER TO CUCM - Milliseconds : {}" , System.currentTimeMillis() );
				                
				                rowDirectoryNodeList = axlQueryProcessor.getEndUserResponse(endusersResponse);
				                logger.debug("Processing Page for Provider id: {}", providerId);
				                
				                if (rowDirectoryNodeList != null)
				                    logger.debug("Number of rows return by CUCM server: " + rowDirectoryNodeList.getLength() );
				                else
				                    logger.debug("Number of rows return by CUCM server: 0 because of null");
				                                
				    			// Read once before the loop; when it exists every row is copied
				    			// onto it, so the values of the last row reach the single update
				    			// below.
				    			final DirectoryEntry directoryEntryExist = transactionTemplate.execute(new TransactionCallback<DirectoryEntry>() {
			                           @Override
			                            public DirectoryEntry doInTransaction(TransactionStatus status) {
			                                DirectoryEntry directoryEntry = directoryEntryDao.findOneByEpkid(ePkiToProcess);
			                                return directoryEntry;
			                           }});
			                                
				                for (int i = 0; i < rowDirectoryNodeList.getLength(); i++) {
				                    logger.debug("End User Node = {}" , rowDirectoryNodeList.item(i));
				                    DirectoryEntry directoryEntryToStore = null;
				                    try {
				                    	directoryEntryToStore = axlQueryProcessor.processEndUserResponse(rowDirectoryNodeList.item(i), deviceMap, providerId);
				                        // A null result leaves this row out of both the update and
				                        // the insert.
				                        if (directoryEntryToStore == null) {
				                            logger.debug("There is nothing to do, epkid cannot be established");
				                        }
				                        else if ( directoryEntryExist != null && directoryEntryExist.getId() != null ) {
			                            	logger.info("Directory Entry to update: " + directoryEntryToStore);
                                            directoryEntryExist.setProviderId(providerId);
                                            directoryEntryExist.setGroupId(groupId);
                                            directoryEntryExist.setePkid(directoryEntryToStore.getePkid());
                                            directoryEntryExist.setDepartment(directoryEntryToStore.getDepartment());
                                            directoryEntryExist.setEmail(directoryEntryToStore.getEmail());
                                            directoryEntryExist.setFirstName(directoryEntryToStore.getFirstName());
                                            directoryEntryExist.setHomeNumber(directoryEntryToStore.getHomeNumber());
                                            directoryEntryExist.setLastName(directoryEntryToStore.getLastName());
                                            directoryEntryExist.setManager(directoryEntryToStore.getManager());
                                            directoryEntryExist.setMobileNumber(directoryEntryToStore.getMobileNumber());
                                            directoryEntryExist.setTelephoneNumber(directoryEntryToStore.getTelephoneNumber());
                                            directoryEntryExist.setTelephoneNumber_view(directoryEntryToStore.getTelephoneNumber_view());
                                            directoryEntryExist.setTitle(directoryEntryToStore.getTitle());
                                            directoryEntryExist.setType("AXL");
                                            directoryEntryExist.setStatus(Status.UNAVAILABLE);
			                            }
				                        else {
				                            logger.info("Directory Entry to store: " + directoryEntryToStore);
				                            String possibleEpKidString = directoryEntryToStore.getePkid();
				                            // Marks the last row index for prepareBulkInsertSql.
				                            boolean isFinalDirectory = i == rowDirectoryNodeList.getLength() -1;
				                            if ( !pkidToExcludeMap.containsKey(possibleEpKidString) ) {
				                            	pkidToExcludeMap.put(possibleEpKidString, possibleEpKidString);
				                                directoryEntryToStore.setProviderId(providerId);
				                                directoryEntryToStore.setGroupId(groupId);
				                                sqlDirectoryStringBuilder = directoryEntryDao.prepareBulkInsertSql(directoryEntryToStore, isFinalDirectory , sqlDirectoryStringBuilder);
				                            }
				                            else {
				                            	// A final row that is a duplicate appends nothing,
				                            	// so the character the previous append left for a
				                            	// following row is removed here. Example: rows A, B,
				                            	// B append A and B as non-final, and the third row
				                            	// strips that last character.
				                            	if (isFinalDirectory && sqlDirectoryStringBuilder.length() > 0) //Delete duplicated comma placed accordingly with boolean isFinalDirectory 
				                            		sqlDirectoryStringBuilder.deleteCharAt(sqlDirectoryStringBuilder.length() - 1);
				                            }
				                        }
				                    }
				                    catch (XPathExpressionException e) {
				                        logger.error(" Error parsing xml, end user cannot be added directoryEntryToStore = {} , error = {}, cause = {} " , directoryEntryToStore, e.getMessage(), e.getCause());
				                    } catch ( Exception e ){
				                    	// Any other failure on a row is logged and the next row is
				                    	// processed.
				                    	logger.error(" Error processing Directory entry = {} , error = {}, cause = {} " , directoryEntryToStore, e.getMessage(), e.getCause());
				                    } 
				                }
				                
                                // With a stored entry no row reaches the bulk builder, so at most
                                // one of the update or the insert runs.
                                if (directoryEntryExist != null && directoryEntryExist.getId() != null) {
                                    transactionTemplate.execute(new TransactionCallbackWithoutResult() {
    
                                        public void doInTransactionWithoutResult(TransactionStatus transactionStatus) {
                                            directoryEntryDao.update(directoryEntryExist);
                                        }
                                       });
                                }
                                else if (sqlDirectoryStringBuilder.length() > 0) {
				                    final String sqlfinal = sqlDirectoryStringBuilder.toString();
				                    logger.info("Page with offset {}, size {} processed with sql query = {}", offset, pageSize, sqlfinal);
				                    transactionTemplate.execute(new TransactionCallbackWithoutResult() {
				                        
				                        public void doInTransactionWithoutResult(TransactionStatus transactionStatus) {
				                            directoryEntryDao.insert(sqlfinal);
				                            
				                        }
				                    });
				                    
				                }
				                
				
				            } catch (Exception e) {
				                // Directory errors are logged and swallowed here, so they never
				                // turn the sync status into FAILED.
				                logger.error(" Error processing Directory Page providerId = {}, Offset = {}, Page size = {} , error = {}, cause = {} " , providerId, offset, pageSize, e.getMessage(), e.getCause());
				            }
	
				            
				        	pkidToExcludeMap.clear();
							logger.debug("Finishing PULL CUCM Data Directory loading for provider {}", providerId);	
												
											
											
				        	// Presence registration sits inside the ePkid branch, so new devices
				        	// of a change with no ePkid are not submitted. The table also holds
				        	// devices whose insert was skipped because another row matched.
				        	if ( deviceAdderTable.size() > 0 ) { 
								CiscoProvider  ciscoProvider = multiProviderRegistry.get(providerId+"_"+0);
					            //submit devices to presence tracking
								for ( Map.Entry<String, Device> deviceEntry: deviceAdderTable.entrySet() ){
									try{
									 	Device device = deviceEntry.getValue();
									 	logger.debug("Processing Presences Adder devicePkid = {}", deviceEntry.getKey());
										// The bean is requested with the device name, ePkid,
										// device pkid, provider id and CiscoProvider, then
										// executed on the presence executor while this method
										// moves on to the next device.
										presenceExecutorService.execute((DirectoryEntryPresenceListenerAdder) beanFactory.getBean("directoryEntryPresenceListenerAdder",device.getName(),device.getePkid(),device.getDevicePkid(), providerId,ciscoProvider));
										
					 	        		}catch(final Throwable e){
					 	        			// Throwable is caught so that a failure for one
					 	        			// device, whether in creating the bean or in
					 	        			// submitting it, is recorded as a SystemError and the
					 	        			// loop continues.
					 	        			logger.error(" Error on presenceExecutorService submit  = {}" ,deviceEntry.getKey() ,  e);
					 	        			
					 	        			transactionTemplate.execute(new TransactionCallbackWithoutResult() {
	
	                                            public void doInTransactionWithoutResult(
	                                                    TransactionStatus transactionStatus) {
	                                                SystemError systemError = new SystemError();
		 	        							systemError.setName(deviceEntry.getValue().getName());
		 	        							systemError.setDevicePkid(deviceEntry.getValue().getDevicePkid());
		 	        							systemError.setePkid(deviceEntry.getValue().getePkid());
		 	        							systemError.setMessage(e.toString() + " | " + e.getMessage());
		 	        							// The detail keeps only the first two stack frames
		 	        							// of the failure.
		 	        							systemError.setDetail( e.getStackTrace()[0].toString() + " | " + e.getStackTrace()[1].toString());
		 	        							systemError.setProviderId(providerId);
		 	        							systemError.setType(SystemErrorTypeEnum.CUCMNOTIFICATIONCHANGE.name());
		 	        							systemErrorDao.create(systemError);
	                                            }
		                                            
					 	        		    });
					 	        			
					 	        		}
								}
								
				        	}
		        		
		            }
				}
			}
			
			
			
			// Reached only when every change ran without an AXL failure. The id of any stored
			// record is copied onto the computed object, so save receives the stored identity
			// rather than none.
			transactionTemplate.execute(new TransactionCallback<TrackCUCMDataChange>() {

                @Override
                public TrackCUCMDataChange doInTransaction(TransactionStatus transactionStatus) {
            		TrackCUCMDataChange trackCUCMDataChangeFromLocal = trackCUCMDataChangeDao.findOne(providerConfig.getId());
					if ( trackCUCMDataChangeFromLocal != null )
						trackCUCMDataChange.setId(trackCUCMDataChangeFromLocal.getId());
					trackCUCMDataChangeDao.save(trackCUCMDataChange);
					return trackCUCMDataChange;
				}});
			// Reported only after the tracking record has been saved.
			syncProxy.sendSyncStatus(groupConfig.getExternalGroupId(), acoServerToken.getAcoServerToken() , "COMPLETED");
		} catch (Exception e) {
			// The status text embeds the provider id and the exception message, e.g. provider 7
			// yields FAILED_PROCESSING_CUCM_DATA_7_ followed by the message.
			syncProxy.sendSyncStatus(groupConfig.getExternalGroupId(), acoServerToken.getAcoServerToken() , "FAILED_PROCESSING_CUCM_DATA_" + providerConfig.getId() + "_" + e.getMessage());
			logger.error(" Exception caught processing listChanges. GroupId = {} Error = {} Cause = {} " , groupId, e.getMessage() , e.getCause());
		}
		
		
	}

	//Determines the change id to request from CUCM, comparing the tracking data stored for the provider
	//with the current change id and queue id reported by CUCM.
	private TrackCUCMDataChange determineLastChangeId(final ProviderConfig providerConfig, final TrackCUCMDataChange trackCUCMDataChangeFromCUCM) {
		// Runs in its own transaction and returns either the stored record changed in memory or,
		// when none is stored, the object parsed from the CUCM header.
		TrackCUCMDataChange trackCUCMDataChange =transactionTemplate.execute(new TransactionCallback<TrackCUCMDataChange>() {

			@Override
			public TrackCUCMDataChange doInTransaction(TransactionStatus transactionStatus) {
				TrackCUCMDataChange trackCUCMDataChangeFromLocal = trackCUCMDataChangeDao.findOne(providerConfig.getId());
				if ( trackCUCMDataChangeFromLocal != null ) {
					// Equal queue ids mean the stored last change id still refers to the same CUCM
					// change log.
					if ( trackCUCMDataChangeFromLocal.getQueueId().equals(trackCUCMDataChangeFromCUCM.getQueueId()) ) {
						if ( trackCUCMDataChangeFromCUCM.getLastChangeId() > trackCUCMDataChangeFromLocal.getLastChangeId() ){ 
							// Example: stored 100 and CUCM 130 give a difference of 30, so
							// changeIdToSend is 130 - 30 = 100, the stored id, and 130 becomes the
							// new last id.
							Long changeIdToSend = trackCUCMDataChangeFromCUCM.getLastChangeId() - trackCUCMDataChangeFromLocal.getLastChangeId();
							Long changeIdToStore = trackCUCMDataChangeFromCUCM.getLastChangeId();
							//set change ID too store, and change id to send the data fetching from cucm.
							trackCUCMDataChangeFromLocal.setChangeIdToSend(trackCUCMDataChangeFromCUCM.getLastChangeId()-changeIdToSend);
							trackCUCMDataChangeFromLocal.setLastChangeId(changeIdToStore);
						}
						else {
							//Nothing to send, but store/send last change id on CUCM
							trackCUCMDataChangeFromLocal.setChangeIdToSend(trackCUCMDataChangeFromCUCM.getLastChangeId()+1);
							trackCUCMDataChangeFromLocal.setLastChangeId(trackCUCMDataChangeFromCUCM.getLastChangeId());
						}
					}
					else {
						//The queue didn't match, take over the latest change id and queue id from CUCM
						trackCUCMDataChangeFromLocal.setLastChangeId(trackCUCMDataChangeFromCUCM.getLastChangeId());
						// After a queue change the request starts at CUCM's latest id itself, not
						// one past it, under the new queue id.
						trackCUCMDataChangeFromLocal.setChangeIdToSend(trackCUCMDataChangeFromCUCM.getLastChangeId());
						trackCUCMDataChangeFromLocal.setQueueId(trackCUCMDataChangeFromCUCM.getQueueId());
					}
				
				}
				else {
					// With no stored record the header object becomes the provider's record, saved
					// at the end of run() when changes were processed; its request starts at
					// CUCM's latest id.
					trackCUCMDataChangeFromLocal = trackCUCMDataChangeFromCUCM;
					trackCUCMDataChangeFromLocal.setChangeIdToSend(trackCUCMDataChangeFromCUCM.getLastChangeId());
				}
				return trackCUCMDataChangeFromLocal;
			}
			
		});
		
		return trackCUCMDataChange;
	}
	
	private boolean existsIn(ArrayList<String> list, String value ){
		for ( String item : list ){
			if ( item.trim().equals(value.trim()) )
				return true;
		}
		return false;
	}
	

}
