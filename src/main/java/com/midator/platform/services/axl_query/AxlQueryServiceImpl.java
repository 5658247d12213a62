/*
 * Serves a REST resource under /axl_query that answers device, line, directory, department and
 * presence queries for the signed-in user. Live lookups take an AxlClient from a registry keyed by
 * provider id: AxlQueryBuilder produces the SQL text, the client runs it and returns a DOM
 * Document, and AxlQueryProcessor turns the Documents into model objects. Locally stored directory
 * data is read through DAOs and repositories, and in most of those methods the provider id is
 * replaced by the one in the caller's group configuration. The status endpoints return an empty
 * 200 response and deliver their results as events posted on a shared EventBus. Several query
 * methods only log failures and then return null or a partly filled result instead of an error
 * status.
 */
package com.midator.platform.services.axl_query;

import com.midator.platform.clients.axl.AxlClient;
import com.midator.platform.log.HttpAppender;
import com.midator.platform.mongo.model.Device;
import com.midator.platform.mongo.model.Group;
import com.midator.platform.mongo.repository.DeviceRepository;
import com.midator.platform.mongo.repository.GroupRepository;
import com.midator.platform.presence.service.status.Status;
import com.midator.platform.presence.service.status.model.StatusEntry;
import com.midator.platform.presence.service.status.persistence.FreeBusyStatusDao;
import com.midator.platform.presence.service.status.persistence.StatusDao;
import com.midator.platform.services.axl_query.model.Departments;
import com.midator.platform.services.axl_query.model.DeviceAndLines;
import com.midator.platform.services.axl_query.model.DirectoryEntries;
import com.midator.platform.services.axl_query.model.DirectoryEntry;
import com.midator.platform.services.axl_query.model.events.AxlDirectoryEntryStatusChangedEvent;
import com.midator.platform.services.axl_query.model.events.FreeBusyStatusChangedEvent;
import com.midator.platform.services.axl_query.persistence.DeviceDao;
import com.midator.platform.services.axl_query.persistence.DirectoryEntryDao;
import com.midator.platform.services.common.security.cxf.RequireSession;
import com.midator.platform.services.exchange.ExchangeCalendar;
import com.midator.platform.services.exchange.FreeBusyResponseWrapper;
import com.midator.platform.services.exchange.FreeBusyStatusSubject;
import com.midator.platform.services.note.NoteService;
import com.midator.platform.services.security.model.User;
import com.midator.platform.services.telephony.model.GroupConfig;
import com.midator.platform.services.telephony.model.ProviderConfig;
import com.midator.platform.services.telephony.model.Rule;
import com.midator.platform.services.telephony.model.RuleProcessor;
import com.midator.platform.services.telephony.model.RuleType;
import com.midator.platform.services.telephony.persistence.GroupConfigDao;
import com.midator.platform.services.telephony.persistence.ProviderConfigDao;
import com.midator.platform.services.telephony.persistence.RuleDao;
import com.google.common.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.cxf.jaxrs.model.wadl.Description;
import org.apache.cxf.jaxrs.model.wadl.Descriptions;
import org.apache.cxf.jaxrs.model.wadl.DocTarget;
import org.json.simple.JSONArray;
import org.json.simple.JSONValue;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.w3c.dom.Document;

@Path("/axl_query")
@Produces({"application/json", "application/xml"})
@Consumes({"application/json", "application/xml"})
@Description(value = "AXL Query Service", target = DocTarget.RESOURCE)
@Service("axlQueryService")
@RequireSession
public class AxlQueryServiceImpl implements AxlQueryService {

	private final Logger logger = LoggerFactory.getLogger(AxlQueryServiceImpl.class);
	// Device names must consist entirely of word characters, whitespace, dots, at signs and
	// hyphens, because matches() tests the full string. For example, "SEP001122334455" passes,
	// while "SEP'1" is rejected because of the apostrophe.
	private static final Pattern DEVICE_NAME_PATTERN = Pattern.compile("[\\w\\s.@\\-_]+");
	
	@Autowired
	private ProviderConfigDao providerConfigDao;
	
	@Autowired
	private DirectoryEntryDao directoryEntryDao;
	
	// One AxlClient per provider id. A provider with no entry yields null, which each live-query
	// method treats as "no client" and handles without calling out. Hashtable rejects null keys,
	// so get(null) throws NullPointerException.
	@Autowired
	private Hashtable<Long, AxlClient> axlClientRegistry;
	
	// Produces the SQL strings that are sent through an AxlClient.
	@Autowired
	private AxlQueryBuilder axlQueryBuilder;
	
	// Converts AXL response Documents into DeviceAndLines, Departments and voicemail number lists.
	@Autowired
	private AxlQueryProcessor axlQueryProcessor;
	
	// Used only to look up the monitor shutdown task by name, passing the provider id as a
	// constructor argument.
	@Autowired
	private BeanFactory beanFactory;
	
	@Autowired
	private RuleDao ruleDao;
	
	// Stateful and shared across requests: setRule stores the rule that later match and transform
	// calls use, which is why rule application in searchDirectoryEntries holds its lock.
	@Autowired
	private RuleProcessor ruleProcessor;
	
	@Autowired
	private DeviceDao deviceDao;
	
	@Autowired
	private StatusDao statusDao;
	
	@Autowired
	private FreeBusyStatusDao freeBusyStatusDao;
	
	// Status endpoints publish their results here rather than in the HTTP response.
	@Autowired
	private EventBus eventBus;
	
	@Autowired
	private NoteService noteService;
	
	@Autowired
	private GroupConfigDao groupConfigDao;
	
	@Autowired
	private GroupRepository groupRepository;
	
	@Autowired
	private DeviceRepository deviceRepository;
	
	// Only a purely numeric providerId reaches this method, because the path template restricts it
	// with \d+.
	@Override
	@GET
	@Path("/{providerId : \\d+}/query/device_line")
	@PreAuthorize("hasRole('ROLE_USER')")
	@Descriptions({
		@Description(value = "Searches the AXL device database using the provided values as criteria", target = DocTarget.METHOD),
		@Description(value = "Devices and lines entries that match the criteria", target = DocTarget.RETURN),
		@Description(value = "Request", target = DocTarget.REQUEST),
		@Description(value = "Response", target = DocTarget.RESPONSE)
	})
	public DeviceAndLines queryDevicesAndLines(
		@Description(value = "The provider id") 	@PathParam("providerId")  	Long providerId,
		@Description(value = "The device name") 	@QueryParam("deviceName") 	String deviceName){
			
			logger.info("queryDevicesAndLines invoked. providerId = {}, deviceName = {}", new Object[]{providerId, deviceName});
			// Rejects a missing provider id, or a device name with characters outside
			// DEVICE_NAME_PATTERN, with a 400 before any AXL query is built.
			validateDeviceAndLineCriteria(providerId, deviceName);
					
			// The result is null when no client is registered or any query step fails, so the
			// client receives an empty response rather than an error.
			return getDeviceAndLines(providerId,deviceName);	
	}

	// Runs two queries in a fixed order on the provider's client. The first checks extension
	// mobility for the device, and its answer decides which query variant is used for the second.
	private DeviceAndLines getDeviceAndLines(
			@Description(value = "The provider id") Long providerId,
			@Description(value = "The device name") @QueryParam("deviceName") String deviceName) {
		// Stays null unless every step succeeds.
		DeviceAndLines deviceAndLines = null;
		
		//1 - get the AXL Client registered for this providerId
		AxlClient axlClient = axlClientRegistry.get(providerId);
		if(axlClient!=null){
			try {
				//2 - query the extension mobility
				String extensionMobilityQuery = axlQueryBuilder.buildExtensionMobilityQuery(deviceName);
				logger.debug("extensionMobilityQuery = {}",extensionMobilityQuery);
				// This response is needed twice: to choose the second query and, later, as input
				// to the processor together with the device response.
				Document extensionMobilityQueryResponse = axlClient.executeSqlQuery(extensionMobilityQuery);
				//3 - based on the extension mobility, query the device
				boolean hasExtensionMobility = axlQueryProcessor.hasExtensionMobilityResponse(extensionMobilityQueryResponse);
                logger.debug("extensionMobilityQueryResponse = {}",ToStringBuilder.reflectionToString(extensionMobilityQueryResponse));
                String deviceQueryToExecute=StringUtils.EMPTY;
				// Extension-mobility devices need a different device query than devices without
				// it.
				if(hasExtensionMobility){
					deviceQueryToExecute = axlQueryBuilder.buildDeviceWithExtensionMobilityQuery(deviceName);
					logger.debug("deviceWithExtensionMobilityQuery = {}",ToStringBuilder.reflectionToString(deviceQueryToExecute));
				}else{
					deviceQueryToExecute = axlQueryBuilder.buildDeviceNoExtensionMobilityQuery(deviceName);
					logger.debug("deviceNoExtensionMobilityQuery = {}",ToStringBuilder.reflectionToString(deviceQueryToExecute));
				}
				// Both Documents are then handed to the processor, which merges them into one
				// DeviceAndLines for this provider id.
				Document deviceQueryResponse = axlClient.executeSqlQuery(deviceQueryToExecute);
				logger.debug("deviceQueryResponse = {}",ToStringBuilder.reflectionToString(deviceQueryResponse));
				
				//4 - Convert the responses to DeviceAndLines object
				deviceAndLines = axlQueryProcessor.processDeviceAndLineQueryResponse(providerId, extensionMobilityQueryResponse, deviceQueryResponse);
				logger.debug("deviceAndLines = {}",deviceAndLines);
			} catch (Exception e) {
				// Any exception from either query or from processing is only logged, and the
				// method returns null.
				logger.error(" Exception caught request Device And Lines from axl provider = {}, device = {}, error = {}, cause = {}",new Object[]{providerId,deviceName,e.getMessage(),e.getCause()});
			}
		}else{
			// An unknown provider id is also logged only, giving a null result instead of a 404.
			logger.error(" AXLClient entry not found. providerId = {}", providerId);
		}
		 return deviceAndLines;
	}


	@Override
	@GET
	@Path("/query/device")
	@PreAuthorize("hasRole('ROLE_USER')")
	@Descriptions({
		@Description(value = "Searches the AXL device database using the provided values as criteria", target = DocTarget.METHOD),
		@Description(value = "Devices and lines entries that match the criteria", target = DocTarget.RETURN),
		@Description(value = "Request", target = DocTarget.REQUEST),
		@Description(value = "Response", target = DocTarget.RESPONSE)
	})
	@Transactional(readOnly = true)
	public DeviceAndLines queryDevices(
		@Description(value = "The provider id") 	@PathParam("providerId")  	Long providerId,
		@Description(value = "The device name") 	@QueryParam("telephoneNumber") 	String telephoneNumber){
			
		logger.info("queryDevices invoked. providerId = {}, telephoneNumber = {}", providerId, telephoneNumber);
			// The providerId argument does not decide which client is used: the callee overwrites
			// it with the provider of the caller's group configuration.
			return getDeviceByTelephoneNumber(providerId,telephoneNumber);	
	}

	// Looks up both the hard-wired directory-number lines and the extension-mobility lines for one
	// telephone number, then returns them as a single list.
	private DeviceAndLines getDeviceByTelephoneNumber(
			@Description(value = "The provider id") Long providerId,
			@Description(value = "The telephone number") @QueryParam("telephoneNumber") String telephoneNumber) {
		DeviceAndLines deviceAndLines = null;
		// The group of the authenticated principal decides both the group configuration and the
		// provider used below.
		User user = getCurrentUser();
		GroupConfig gr = null;
		try {
			// A failure here is logged only at debug level, and the method carries on.
			gr = groupConfigDao.getByExternalGroupId(user.getGroupId());
		} catch (Exception e) {
			logger.debug("There was an Exception getting the groupConfig: " + e);
		}
		// The provider id passed in is replaced here, so every caller is routed to its own group's
		// provider.
		providerId=gr.getProviderId();
		
		//1 - get the AXL Client registered for this providerId
		AxlClient axlClient = axlClientRegistry.get(providerId);
		if(axlClient!=null){
			try {
				//Build the querries, hard dn and ext mob
				String deviceQueryHardDn = axlQueryBuilder.buildHardDnLinesForDeviceQuery(telephoneNumber);
				String deviceQueryExtMob = axlQueryBuilder.buildExtMobLinesForDeviceQuery(telephoneNumber);
				logger.debug("buildHardDnLinesForDeviceQuery = {}",ToStringBuilder.reflectionToString(deviceQueryHardDn));
				logger.debug("buildExtMobLinesForDeviceQuery = {}",ToStringBuilder.reflectionToString(deviceQueryExtMob));
				
				// The queries run one after the other on the same client; a failure in either
				// skips processing and leaves the result null.
				Document deviceQueryHardDnResponse = axlClient.executeSqlQuery(deviceQueryHardDn);
				Document deviceQueryExtMobResponse = axlClient.executeSqlQuery(deviceQueryExtMob);
				logger.debug("deviceQueryHardDnResponse = {}",ToStringBuilder.reflectionToString(deviceQueryHardDnResponse));
				logger.debug("deviceQueryExtMobResponse = {}",ToStringBuilder.reflectionToString(deviceQueryExtMobResponse));
							
				//4 - Convert the responses to DeviceAndLines object
				DeviceAndLines deviceAndLinesForHardDnsList = axlQueryProcessor.processDeviceAndLineQueryResponse(providerId, deviceQueryHardDnResponse);
				DeviceAndLines deviceAndLinesForExtMobList = axlQueryProcessor.processDeviceAndLineQueryResponse(providerId, deviceQueryExtMobResponse);
				logger.debug("deviceAndLinesForHardDnsList = {}",deviceAndLinesForHardDnsList);
				logger.debug("deviceAndLinesForHardDnsList = {}",deviceAndLinesForExtMobList);
				
				// Appends the hard-DN results to the extension-mobility list in place, so
				// extension-mobility entries come first. For example, 2 extension-mobility rows
				// and 3 hard-DN rows give one list of 5 with the two extension-mobility rows
				// first. Duplicates are not removed.
				deviceAndLinesForExtMobList.getDeviceAndLines().addAll(deviceAndLinesForHardDnsList.getDeviceAndLines());
				//Build the device and lines list
				deviceAndLines = deviceAndLinesForExtMobList;
			} catch (Exception e) {
				// After a failure, null is returned to the caller.
				logger.error(" Exception caught request Device by telephoneNumber from axl provider = {}, telephoneNumber = {}, error = {}, cause = {}",new Object[]{providerId,telephoneNumber,e.getMessage(),e.getCause()});
			}
		}else{
			logger.error(" XLClient entry not found. providerId = {}", providerId);
		}
		 return deviceAndLines;
	}

	// Takes no input: the user's group supplies both the provider and the set of devices.
	@Override
	@GET
	@Path("/query/emergency")
	@PreAuthorize("hasRole('ROLE_USER')")
	@Transactional(readOnly = true)
	public DeviceAndLines getEmergencyNumbers(
			) {
		User user = getCurrentUser();
		GroupConfig gr = null;
		try {
			gr = groupConfigDao.getByExternalGroupId(user.getGroupId());
		} catch (Exception e) {
			logger.debug("There was an Exception getting the groupConfig: " + e);
		}
		// The provider comes only from the group configuration, and it selects the AXL client.
		Long providerId = gr.getProviderId();
		
		//1 - get the AXL Client registered for this providerId
		AxlClient axlClient = axlClientRegistry.get(providerId);
		if(axlClient!=null){
			try {
				// The emergency devices for the user's group come from the Mongo repository, not
				// from AXL. Each device then costs one AXL round trip below.
				List<Device> deviceList = deviceRepository.findEmergency911DeviceByGroupId(user.getGroupId());
				// Starts empty, so a group with no such devices gets an empty DeviceAndLines
				// rather than null.
				DeviceAndLines emergencyLines = new DeviceAndLines();
				for (Device device : deviceList){
					// Queries by device name rather than by number, so each device's hard-DN lines
					// are fetched.
					String deviceQueryHardDn = axlQueryBuilder.buildHardDnLinesForDeviceByName(device.getName());
					logger.debug("buildHardDnLinesForDeviceQuery = {}",ToStringBuilder.reflectionToString(deviceQueryHardDn));						
					Document deviceQueryHardDnResponse = axlClient.executeSqlQuery(deviceQueryHardDn);						
					logger.debug("deviceQueryHardDnResponse = {}",ToStringBuilder.reflectionToString(deviceQueryHardDnResponse));						
					//4 - Convert the responses to DeviceAndLines object
					DeviceAndLines deviceAndLinesForHardDnsList = axlQueryProcessor.processDeviceAndLineQueryResponse(providerId, deviceQueryHardDnResponse);						
					logger.debug("deviceAndLinesForHardDnsList = {}",deviceAndLinesForHardDnsList);						
					// Results are appended in the order the repository returned the devices.
					emergencyLines.getDeviceAndLines().addAll(deviceAndLinesForHardDnsList.getDeviceAndLines());						
				}					
				return emergencyLines;						
			} catch (Exception e) {
				// A failure on any device discards the lines already gathered, and the method
				// returns null.
				logger.error(" Exception caught request Device by telephoneNumber from axl provider = {}, error = {}, cause = {}",new Object[]{providerId,e.getMessage(),e.getCause()});
			}
		}else{
			logger.error(" XLClient entry not found. providerId = {}", providerId);
		}
		 return null;
	}

	// Unlike the other live lookups, this method turns failures into HTTP errors: 500 when a query
	// or processing step fails, 404 when no client is registered.
	@Override
	public ArrayList<String> getVoiceMailNumbers( 	Long providerId) {
		
		//1 - get the AXL Client registered for this providerId
		AxlClient axlClient = axlClientRegistry.get(providerId);
		if(axlClient!=null){
			try {
				String voiceMailNumbersQuery = axlQueryBuilder.buildVoiceMailNumbersQuery();
				logger.debug("voiceMailNumbersQuery = {}",voiceMailNumbersQuery);
				Document voiceMailNumbersQueryResponse = axlClient.executeSqlQuery(voiceMailNumbersQuery);
				logger.debug("voiceMailNumbersQuery = {}",ToStringBuilder.reflectionToString(voiceMailNumbersQuery));
				
				// The cast holds only if the processor returns an ArrayList. Any other list type
				// raises ClassCastException, which the catch below turns into a 500.
				ArrayList<String> voiceMailNumbers  = (ArrayList<String>) axlQueryProcessor.processVoiceMailNumbersQuery(voiceMailNumbersQueryResponse);
				return voiceMailNumbers;	
			} catch (Exception e) {
				logger.error(" Exception caught request VoiceMailNumber from axl provider = {}, error = {}, cause = {}",new Object[]{providerId,e.getMessage(),e.getCause()});
				e.fillInStackTrace();
				// The original exception is kept as the cause of the 500 response.
				throw new WebApplicationException(e, Response.Status.INTERNAL_SERVER_ERROR);
			}
	    }else{
			logger.error(" AXLClient entry not found. providerId = {}", providerId);
			throw new WebApplicationException(Response.Status.NOT_FOUND);
		}
	}
	
	@Override
	@GET
	@Path("/{providerId : \\d+}/local/departments")
	@PreAuthorize("hasRole('ROLE_USER')")
	@Descriptions({
		@Description(value = "Lists all departments", target = DocTarget.METHOD),
		@Description(value = "All departments", target = DocTarget.RETURN),
		@Description(value = "Request", target = DocTarget.REQUEST),
		@Description(value = "Response", target = DocTarget.RESPONSE)
	})
	@Transactional(readOnly = true)
	public Departments searchDepartments(
		@Description(value = "The provider id") 	@PathParam("providerId")  	Long providerId){
			// Lists departments for the caller's group, choosing among three sources according to
			// the group's Mongo settings.
			logger.info("searchDepartments invoked. providerId = {}", providerId);
			User user = getCurrentUser();
			Departments departments = null;
	
			// Group id 0 and type "AXL" are passed to every DAO call here, whatever the caller's
			// group is.
			Long groupId = 0L;
			String type="AXL";
		
			try {
				GroupConfig gr = groupConfigDao.getByExternalGroupId(user.getGroupId());
				Group groupMongo = groupRepository.findOne(user.getGroupId());
				// As elsewhere, the path providerId is replaced by the group configuration's
				// provider.
				providerId=gr.getProviderId();
				Collection<String> departmentList = null;
				// The device pool filter takes precedence. A department filter is used only when
				// it is non-null and non-empty; otherwise all departments of the provider are
				// listed. For example, with devicepoolfilter false and departmentFilter ["Sales"],
				// only the named-departments query runs.
				if (groupMongo.isDevicepoolfilter()) {
					departmentList = deviceDao.findDevicePoolByProviderIdAndType(providerId);
				} else if (groupMongo.getDepartmentFilter() != null && groupMongo.getDepartmentFilter().size() > 0) {
					departmentList = directoryEntryDao.findDepartmentsByProviderIdAndTypeAndNames(providerId, groupId, type, groupMongo.getDepartmentFilter());
				} else {
					departmentList = directoryEntryDao.findDepartmentsByProviderIdAndType(providerId, groupId, type);
				}
				// All three branches yield a collection of names, which the processor wraps as
				// Departments.
				departments = axlQueryProcessor.buildDepartmentsFromQueryResponse(departmentList);
						
			} catch (Exception e) {
				// Failures are logged with the fixed group id 0, and null is returned.
				Object[] paramArray = new Object[]{providerId,groupId,
										   e.getMessage(),e.getCause()};
				logger.error(HttpAppender.HTTP_NORMAL,"Exception retrieving department. provider = {}, group = {}, error = {}, cause = {} ",paramArray);
			}
		 return departments;
	}
	
	@Override
	@GET
	@Path("/local/devicepool")
	@PreAuthorize("hasRole('ROLE_USER')")
	@Descriptions({
		@Description(value = "devicepool filter flag", target = DocTarget.METHOD),
		@Description(value = "All departments", target = DocTarget.RETURN),
		@Description(value = "Request", target = DocTarget.REQUEST),
		@Description(value = "Response", target = DocTarget.RESPONSE)
	})
	@Transactional(readOnly = true)
	public Group getDevicePool(){
		// Returns the caller's whole Mongo Group document, from which the client reads flags such
		// as the device pool filter.
		logger.info("devicePool invoked.");
		User user = getCurrentUser();
		Group groupMongo = groupRepository.findOne(user.getGroupId());	
		return groupMongo;
	}
	
	@Override
	@GET
	@Path("/{providerId : \\d+}/local/directory")
	@PreAuthorize("hasRole('ROLE_USER')")
	@Descriptions({
		@Description(value = "Searches the local AXL database using the provided values as criteria", target = DocTarget.METHOD),
		@Description(value = "Directory entries that match the criteria", target = DocTarget.RETURN),
		@Description(value = "Request", target = DocTarget.REQUEST),
		@Description(value = "Response", target = DocTarget.RESPONSE)
	})
	@Transactional(readOnly = true)
	public DirectoryEntries searchDirectoryEntries(
		@Description(value = "The provider id") 	@PathParam("providerId")  	Long providerId,
		@Description(value = "The query to be search") 	@QueryParam("query") 	String query,
		@Description(value = "The queryFirstName to be search") 	@QueryParam("queryFirstName") 	String queryFirstName,
		@Description(value = "The queryLastName to be search") 	@QueryParam("queryLastName") 	String queryLastName,
		@Description(value = "The queryNumber to be search") 	@QueryParam("queryNumber") 	String queryNumber,
		@Description(value = "The department to be search") 	@QueryParam("department") 	String department,
		@Description(value = "The number of the first result (use for pagination)") 	@QueryParam("start")  	int start,
		@Description(value = "The maximum number of resutlts (use for pagination)") 	@QueryParam("limit")  	int limit,
		@Description(value = "Sort of result")						@QueryParam("sort") String sort,
		@Description(value = "The column on which to order the results")	@QueryParam("orderBy")	String orderBy,
		@Description(value = "Whether to use ascending sort (default = true)")	@QueryParam("ascending") @DefaultValue("true")	Boolean ascending){
			
		// Searches locally stored directory entries for the caller's group. It then rewrites each
		// entry's displayed number with the group's directory rules.
		logger.info("searchDirectoryEntries invoked. providerId = {}, firstName = {}, lastName = {}, telephoneNumber = {}, department = {}, firstResult = {}, maxResults = {}, orderBy = {}, ascending = {}", new Object[]{providerId, queryFirstName, queryLastName, queryNumber, department, start, limit, orderBy, ascending});
		// Created first so that the early return and the failure path both return this object
		// rather than null.
		DirectoryEntries directoryEntries = new DirectoryEntries();
		try {	
			JSONArray jsonArraySort = null;
			
			// Sort parsing is wrapped on its own, so a malformed or non-array sort value is logged
			// and the search still runs with a null sort.
			try{
				jsonArraySort = (JSONArray)JSONValue.parse(sort);
			}catch(Exception e){
				logger.error(" Error reading json sort parameter: sort = {} , error = {}, cause = {}",new Object[]{sort,e.getMessage(),e.getCause()});
			}
			
			// When no text criterion is supplied, the object is returned as constructed, without
			// touching the database.
			if(StringUtils.isEmpty(query) && StringUtils.isEmpty(department) 
					&& StringUtils.isEmpty(queryFirstName) && StringUtils.isEmpty(queryLastName)
					& StringUtils.isEmpty(queryNumber) && StringUtils.isEmpty(department)){
			
				return directoryEntries;
			}else{
						
				User user = getCurrentUser();
				GroupConfig gr = groupConfigDao.getByExternalGroupId(user.getGroupId());
				// The provider again comes from the group configuration, and the group id and type
				// are fixed as in searchDepartments.
				providerId=gr.getProviderId();
				String type="AXL";
				Long groupId=0L;
				Group groupMongo = groupRepository.findOne(user.getGroupId());					
				// Single quotes are doubled in the free-text query and department, so "O'Neil"
				// becomes "O''Neil". The first name, last name and number criteria are passed on
				// unchanged.
				if(query != null && query.contains("'")){
					query = query.replaceAll("'","''");
				}
				if(department != null && department.contains("'")){
					department = department.replaceAll("'","''");
				}
				// Bundles the four text criteria; the department and department filter are passed
				// to the DAO separately.
				SearchQuery searchQuery = new SearchQuery();
				searchQuery.setQuery(query);
				searchQuery.setQueryFirstName(queryFirstName);
				searchQuery.setQueryLastName(queryLastName);
				searchQuery.setQueryNumber(queryNumber);
			
				Integer total = 0; 
				// Both branches use the same count call and differ only in the list query:
				// searchByDevicePool for device-pool groups, searchBy otherwise. The total comes
				// from a separate count, so it can differ from the size of the returned page.
				if(groupMongo.isDevicepoolfilter()){			
					total = directoryEntryDao.countDirectoryEntriesSearchBy(providerId, groupId, null, type, searchQuery, department,groupMongo.getDepartmentFilter(), start, limit, groupMongo.isDevicepoolfilter());
					directoryEntries.setDirectoryEntries(directoryEntryDao.searchByDevicePool(providerId, groupId, null, type, searchQuery,  groupMongo.getDepartmentFilter(), department, start, limit, jsonArraySort));
				} else{
					total = directoryEntryDao.countDirectoryEntriesSearchBy(providerId, groupId, null, type, searchQuery, department,groupMongo.getDepartmentFilter(), start, limit, groupMongo.isDevicepoolfilter());
					directoryEntries.setDirectoryEntries(directoryEntryDao.searchBy(providerId, groupId, null, type, searchQuery,  groupMongo.getDepartmentFilter(), department, start, limit, jsonArraySort));
				}
				directoryEntries.setTotal(total);
					
				// The group's DIRECTORY rules are loaded once and applied to every entry of the
				// page.
				Collection<Rule> rules = ruleDao.findAllByTypeAndGroupId(RuleType.DIRECTORY, getCurrentUser().getGroupId());
	        	// The lock is held because setRule changes the shared processor between the match
	        	// and the transform; interleaved requests could otherwise apply another request's
	        	// rule. Rules run in collection order, so each rule sees the number as left by the
	        	// previous one.
	        	synchronized (ruleProcessor) {
	        	for (DirectoryEntry directoryEntry : directoryEntries.getDirectoryEntries()) {
	        		for (Rule dr :rules) {
	        			ruleProcessor.setRule(dr);
	        			logger.debug("Applying Rules: {}",dr.toString());
	        				if (ruleProcessor.isMatchWithCriteria(directoryEntry.getTelephoneNumber_view())){
	        					directoryEntry.setTelephoneNumber_view(ruleProcessor.transformNumber(directoryEntry.getTelephoneNumber_view()));
	        				}
	        			
	        		}
	            }
	        	}
			}
		} catch (Exception e) {
			// On failure the method still returns whatever was filled in before the exception,
			// possibly entries without a total.
			Object[] paramArray = new Object[]{providerId,query,queryFirstName,queryLastName,queryNumber,department,start,limit,sort,orderBy,ascending,
											   e.getMessage(),e.getCause()};
			logger.error(HttpAppender.HTTP_NORMAL,"Exception retrieving directory entries. provider = {}, query = {}, queryFirstName = {}, queryLastName = {}, queryNumber = {}, department = {}, start = {}, limit = {}, sort = {}, orderBy = {}, ascending = {}, error = {}, cause = {} ",paramArray);
		}
		 return directoryEntries;
	}
        
    // Looks up the current telephony status for the given directory entries and reports it as
    // events. The HTTP response itself carries no data.
    @Override
    @POST
    @Path("/status")
	@PreAuthorize("hasRole('ROLE_USER')")
	@Transactional
    public Response retrieveStatus(DirectoryEntries directoryEntries) {
        //gather all De ids in a comma-separated list
        String ids = directoryEntries.getDirectoryEntriesIds().stream().map(number -> String.valueOf(number)).collect(Collectors.joining(","));
        // The ids are joined into one comma-separated string, for example [5, 9, 12] becomes
        // "5,9,12", and passed to a single DAO lookup.
        Collection<DirectoryEntry> entries = directoryEntryDao.findByIds(ids);
    	for (DirectoryEntry directoryEntry : entries) {
    		// Entries without a telephone number produce no events, but they still reach the note
    		// service below.
    		if (directoryEntry.getTelephoneNumber() != null) {
    			try {
    				// A number can be on several devices, and each device's status is looked up
    				// separately.
    				Collection<com.midator.platform.services.axl_query.model.Device> deviceList = deviceDao.findAllByEpkidAndLine(directoryEntry.getTelephoneNumber());
    				if (deviceList.size() > 0) {
    					for (com.midator.platform.services.axl_query.model.Device device : deviceList){
    						String deviceNameToSearch = device.getName();
    						// The status key combines number, device name, provider id and the
    						// type "DirectoryEntry", taken from the class's simple name.
    						StatusEntry statusEntry = statusDao.findByNumberAndDeviceNameAndProviderIdAndType(directoryEntry.getTelephoneNumber(), deviceNameToSearch, directoryEntry.getProviderId(), DirectoryEntry.class.getSimpleName());
            				// A missing or UNAVAILABLE status produces no event; otherwise one
            				// public event is posted for each device.
            				if (statusEntry != null && !Status.UNAVAILABLE.equals(statusEntry.getStatus())) {
	            					logger.debug("Setting status {} -" + " for number: {} ", statusEntry.getStatus().toString(), directoryEntry.getTelephoneNumber());
	            				AxlDirectoryEntryStatusChangedEvent axlDirectoryEntryStatusChangedEvent = new AxlDirectoryEntryStatusChangedEvent(deviceNameToSearch, directoryEntry.getProviderId(), directoryEntry.getId(), statusEntry.getStatus());
	            				axlDirectoryEntryStatusChangedEvent.setPublic(true);
	            				eventBus.post(axlDirectoryEntryStatusChangedEvent);
		            			}
    						}
    					}else{
    						logger.debug(	"DirectoryEntry does not have devices. No status will be shown {} - {}", directoryEntry.getFirstName() + "" + directoryEntry.getLastName(), directoryEntry.getTelephoneNumber());
    					}
    				} catch (Exception e) {
    					// Errors are caught per entry, so one failing entry does not stop the
    					// remaining entries from being processed.
    					logger.error(" Error processing DirectoryEntry and status, directoryEntry = {}, error = {}, cause = {} ",	new Object[] { directoryEntry, e.getMessage(), e.getCause() });
    				}
    			}
    		}

		// Runs after all status events, over the full set of loaded entries.
		noteService.retrieveDirectoryStatusNote(entries);

		// Always answers 200 with an empty body once the loop completes; subscribers to the
		// EventBus receive the actual statuses.
		return Response.ok().build();
	}

	@Override
	@POST
	@Path("/freebusystatus")
	@PreAuthorize("hasRole('ROLE_USER')")
	@Transactional
	public Response getFreeBusyStatus(DirectoryEntries directoryEntries) {
		String ids = directoryEntries.getDirectoryEntriesIds().stream().map(number -> String.valueOf(number))
				.collect(Collectors.joining(","));
		// Uses a separate DAO query from retrieveStatus to load the entries by the same
		// comma-joined ids.
		Collection<DirectoryEntry> entries = directoryEntryDao.findEntriesForEWSByIds(ids);
		for (DirectoryEntry directoryEntry : entries) {
			// Entries with a null or empty email are skipped.
			if (directoryEntry.getEmail() != null && !directoryEntry.getEmail().equals("")) {
				FreeBusyResponseWrapper arw = freeBusyStatusDao.findByEmail(directoryEntry.getEmail());
				// Stored free/busy data for the email is evaluated at the current time in UTC.
				FreeBusyStatusSubject fbss = ExchangeCalendar.calculateFreeBusyStatusForCurrentTime(arw, "UTC");
				
				// One event per entry carries status and subject, with the final flag set to true.
				// There is no per-entry catch, so an exception stops the loop and propagates.
				FreeBusyStatusChangedEvent axlDirectoryEntryStatusChangedEvent = new FreeBusyStatusChangedEvent(directoryEntry.getEmail(),
						directoryEntry.getProviderId(), directoryEntry.getId(), fbss.getFreeBusyStatus(), fbss.getFreeBusySubject(),
						true);
				eventBus.post(axlDirectoryEntryStatusChangedEvent);
			}
		}
		return Response.ok().build();
	}
 
	@Override
	@DELETE
	@Path("/{providerId : \\d+}/local")
	@PreAuthorize("hasRole('ROLE_ADMIN')")
	@Descriptions({
		@Description(value = "Clears the local AXL database", target = DocTarget.METHOD),
		@Description(value = "Request", target = DocTarget.REQUEST),
		@Description(value = "Response", target = DocTarget.RESPONSE)
	})
	@Transactional(readOnly = false, rollbackFor = DataAccessException.class)
	public void removeDirectoryEntries(
			@Description(value = "The provider id")	@PathParam("providerId") Long providerId) {
		logger.debug("removeDirectoryEntries invoked. providerId = {}", providerId);
		// Only a configured provider may be cleared; an unknown id gets a 404 with body "Unknown
		// provider".
		ProviderConfig providerConfig = providerConfigDao.findOne(providerId);
		if (providerConfig != null) {
			// Prior to cleaning the AXL directory, stop the AXL directory entries monitors for the specified provider
			Runnable axlDirectoryEntriesMonitorShutdownTask = (Runnable) beanFactory.getBean("axlDirectoryEntriesMonitorShutdownTask", providerId);
			axlDirectoryEntriesMonitorShutdownTask.run();
			// Clean-up the AXL directory
			directoryEntryDao.deleteAllByProviderId(providerId);
		} else {
			logger.warn("Requested AXL directory clean-up for unknown provider. providerId = {}", providerId);
			throw new WebApplicationException(Response.status(Response.Status.NOT_FOUND)
								.entity("Unknown provider")
								.build());
		}
	}
	
	@Override
	@GET
	@Path("/number/{providerId}/{firstName}/{lastName}")
	@PreAuthorize("hasRole('ROLE_USER')")
	@Descriptions({
		@Description(value = "Search telephone number for given name.", target = DocTarget.METHOD),
		@Description(value = "TelephoneNumber", target = DocTarget.RETURN),
		@Description(value = "Request", target = DocTarget.REQUEST),
		@Description(value = "Response", target = DocTarget.RESPONSE)
	})
	@Transactional(readOnly = true)
	public String searchTelephoneNumberByName(
		@Description(value = "The provider id") 	@PathParam("providerId")  	Long providerId,
		@PathParam("firstName") 					String firstName,
		@PathParam("lastName") 						String lastName){
			
		// Looks up one directory entry by first and last name in the caller's group.
		User user = getCurrentUser();
		GroupConfig gr = groupConfigDao.getByExternalGroupId(user.getGroupId());
		// The group configuration's own id is passed here, not a provider id; the providerId path
		// value is not used.
		DirectoryEntry axlDirectoyEntry = directoryEntryDao.findByFirstAndLastName(gr.getId(),firstName,lastName);
		return axlDirectoyEntry.getTelephoneNumber();
	}
	

	// Checks the input for queryDevicesAndLines before any AXL call is made.
	private void validateDeviceAndLineCriteria(Long providerId, String deviceName) {
		Matcher matcher = null;
		// A missing provider id is answered with 400 "Missing providerId".
		if(providerId==null){
			throw new WebApplicationException(Response.status(Response.Status.BAD_REQUEST)
					.entity("Missing providerId")
					.build());
		}
		// A null or empty device name passes without a pattern check.
		if(deviceName!=null && !"".equals(deviceName)){
			matcher = DEVICE_NAME_PATTERN.matcher(deviceName);
			if(matcher.matches()){
				//do nothing
			}else{
				// A name with characters outside the pattern gets a 400 whose body repeats the
				// name.
				throw new WebApplicationException(Response.status(Response.Status.BAD_REQUEST)
						.entity(String.format("Invalid device name: %s", deviceName))
						.build());
			}
		}
	}
	
	
	// These setters let six of the collaborators be replaced after field injection; the remaining
	// fields have no setter.
	public void setProviderConfigDao(ProviderConfigDao providerConfigDao) {
		this.providerConfigDao = providerConfigDao;
	}

	public void setDirectoryEntryDao(DirectoryEntryDao directoryEntryDao) {
		this.directoryEntryDao = directoryEntryDao;
	}


	public void setBeanFactory(BeanFactory beanFactory) {
		this.beanFactory = beanFactory;
	}

	public void setAxlClientRegistry(Hashtable<Long, AxlClient> axlClientRegistry) {
		this.axlClientRegistry = axlClientRegistry;
	}

	public void setAxlQueryProcessor(AxlQueryProcessor axlQueryProcessor) {
		this.axlQueryProcessor = axlQueryProcessor;
	}

	public void setAxlQueryBuilder(AxlQueryBuilder axlQueryBuilder) {
		this.axlQueryBuilder = axlQueryBuilder;
	}
	
	// Every group-based lookup starts here. The security context must hold an authentication whose
	// principal is a User; otherwise this call throws.
	private User getCurrentUser() {
	  return (User) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
	}

}
