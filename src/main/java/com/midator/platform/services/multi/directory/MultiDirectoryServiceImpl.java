/*
 * Exposes a session-protected REST resource under /directorysource, in JSON or XML, where a
 * logged-in user lists the directory sources their group may use, searches entries and departments
 * in one source, pages through a source's entries, and asks for presence status of chosen entries.
 * Each handler first reads the current User from the Spring security context and uses that user's
 * group id to load the group's GroupConfig and its Mongo Group document. Searches and listings go
 * to MultiDirectoryFactory together with that group data, paging values and a parsed sort array.
 * Multi-directory and HL7 feature flags come from ConfigsProxy, keyed by the user's external
 * token. Status requests send nothing back in the body; instead they publish change events on the
 * EventBus.
 */
package com.midator.platform.services.multi.directory;

import com.midator.platform.acoserver.proxy.config.ConfigsProxy;
import com.midator.platform.log.HttpAppender;
import com.midator.platform.mongo.model.DirectorySource;
import com.midator.platform.mongo.model.Group;
import com.midator.platform.mongo.repository.DirectorySourceRepository;
import com.midator.platform.mongo.repository.FacilityRepository;
import com.midator.platform.mongo.repository.GroupRepository;
import com.midator.platform.mongo.repository.PatientRepository;
import com.midator.platform.presence.service.status.Status;
import com.midator.platform.presence.service.status.model.StatusEntry;
import com.midator.platform.presence.service.status.persistence.StatusDao;
import com.midator.platform.services.axl_query.SearchQuery;
import com.midator.platform.services.axl_query.model.Departments;
import com.midator.platform.services.axl_query.model.Device;
import com.midator.platform.services.axl_query.model.DirectoryEntries;
import com.midator.platform.services.axl_query.model.DirectoryEntry;
import com.midator.platform.services.axl_query.persistence.DeviceDao;
import com.midator.platform.services.axl_query.persistence.DirectoryEntryDao;
import com.midator.platform.services.common.security.cxf.RequireSession;
import com.midator.platform.services.multi.directory.model.DirectorySources;
import com.midator.platform.services.multi.directory.model.MultiDirectoryEntries;
import com.midator.platform.services.multi.directory.model.events.DirectoryEntryStatusChangedEvent;
import com.midator.platform.services.multi.directory.mongo.model.Facility;
import com.midator.platform.services.security.model.User;
import com.midator.platform.services.telephony.model.GroupConfig;
import com.midator.platform.services.telephony.persistence.GroupConfigDao;
import com.google.common.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import org.apache.cxf.jaxrs.model.wadl.Description;
import org.apache.cxf.jaxrs.model.wadl.Descriptions;
import org.json.simple.JSONArray;
import org.json.simple.JSONValue;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Every method below is reached under this root path and, through RequireSession, needs an open
 * session; each method also requires ROLE_USER through its PreAuthorize expression.
 */
@Path("/directorysource")
@Produces({"application/json", "application/xml"})
@Consumes({"application/json", "application/xml"})
@Description(value = "AXL Query Service", target = "resource")
@Service("multiDirectoryService")
@RequireSession
public class MultiDirectoryServiceImpl implements MultiDirectoryService {

    private final Logger logger = LoggerFactory.getLogger(MultiDirectoryServiceImpl.class);

    @Autowired
    private DirectoryEntryDao directoryEntryDao;

    @Autowired
    private BeanFactory beanFactory;

    @Autowired
    private DeviceDao deviceDao;

    @Autowired
    private StatusDao statusDao;

    // Shared event bus on which retrieveStatus posts one DirectoryEntryStatusChangedEvent per
    // device that has a usable status, so subscribers, not the HTTP caller, receive the statuses.
    @Autowired
    private EventBus eventBus;

    @Autowired
    private GroupConfigDao groupConfigDao;

    @Autowired
    private GroupRepository groupRepository;


    @Autowired
    private PatientRepository patientRepository;



    @Autowired
    private FacilityRepository facilityRepository;


    // Holds the per-source-type logic: searchDirectoryEntries, searchDepartments and
    // getDirectorySourcesEntries only gather inputs and delegate here.
    @Autowired
    private MultiDirectoryFactory multiDirectoryFactory;

    @Autowired
    private DirectorySourceRepository directorySourceRepository;


    // Supplies per-user feature flags, looked up with the user's external token, which decide
    // which directory sources are offered and how departments are searched.
    @Autowired
    private ConfigsProxy configsProxy;



    @Override
    @GET
    @Path("/search/{directorySourceType}/{directorySourceId}")
    @PreAuthorize("hasRole('ROLE_USER')")
    @Descriptions({
            @Description(value = "Searches the local AXL database using the provided values as criteria", target = "method"),
            @Description(value = "Directory entries that match the criteria", target = "return"),
            @Description(value = "Request", target = "request"),
            @Description(value = "Response", target = "response") })
    @Transactional(readOnly = true)
    public MultiDirectoryEntries searchDirectoryEntries(@PathParam("directorySourceType") String directorySourceType,
                                                        @PathParam("directorySourceId") String directorySourceId,
                                                        @Description(value = "The query to be search")
                                                        @QueryParam("query") String query,
                                                        @Description(value = "The queryFirstName to be search")
                                                        @QueryParam("queryFirstName") String queryFirstName,
                                                        @Description(value = "The queryLastName to be search")
                                                        @QueryParam("queryLastName") String queryLastName,
                                                        @Description(value = "The queryNumber to be search")
                                                        @QueryParam("queryNumber") String queryNumber,
                                                        @Description(value = "The department to be search")
                                                        @QueryParam("department") String department,
                                                        @Description(value = "The number of the first result (use for pagination)")
                                                        @QueryParam("start")
                                                        int start,
                                                        @Description(value = "The maximum number of resutlts (use for pagination)")
                                                        @QueryParam("limit")
                                                        int limit,
                                                        @Description(value = "Sort of result")
                                                        @QueryParam("sort")
                                                        String sort,
                                                        @Description(value = "The column on which to order the results")
                                                        @QueryParam("orderBy")
                                                        String orderBy,
                                                        @Description(value = "Whether to use ascending sort (default = true)")
                                                        @QueryParam("ascending")
                                                        @DefaultValue(value = "true")
                                                        Boolean ascending) {
        logger.info(
                "searchDirectoryEntries invoked. directorySourceType = {}, directorySourceId = {}, query = {}, firstName = {}, lastName = {}, telephoneNumber = {}, department = {}, firstResult = {}, maxResults = {}, orderBy = {}, ascending = {}",
                directorySourceType, directorySourceId, query, queryFirstName, queryLastName, queryNumber, department, start, limit, orderBy, ascending);

        // Stays null when sort is absent or not a JSON array, and the factory then receives a null
        // sort.
        JSONArray jsonArraySort = null;

        try {
            // If the text parses to something other than an array, such as an object, the cast
            // throws; the catch below logs it and the search continues unsorted instead of failing
            // the request.
            jsonArraySort = (JSONArray) JSONValue.parse(sort);
        } catch (Exception e) {

            logger.error(" Error reading json sort parameter: sort = {} , error = {}, cause = {}", sort, e.getMessage(), e.getCause());
        }

        MultiDirectoryEntries multiDirectoryEntries = new MultiDirectoryEntries();

        // Each single quote in the free-text query is doubled, so O'Brien becomes O''Brien; a
        // doubled quote is the usual way to write a quote inside a single-quoted SQL literal. The
        // first-name, last-name and number fields are passed through as received.
        if (query != null && query.contains("'")) {
            query = query.replaceAll("'", "''");
        }
        // The department gets the same quote doubling; it is passed to the factory separately
        // rather than inside the SearchQuery.
        if (department != null && department.contains("'")) {
            department = department.replaceAll("'", "''");
        }


        SearchQuery searchQuery = new SearchQuery();
        searchQuery.setQuery(query);
        searchQuery.setQueryFirstName(queryFirstName);
        searchQuery.setQueryLastName(queryLastName);
        searchQuery.setQueryNumber(queryNumber);

        // The principal must be the application's User, as getCurrentUser casts it; its group id
        // keys both the relational GroupConfig lookup and the Mongo Group lookup below.
        User user = getCurrentUser();

        GroupConfig groupConfig = groupConfigDao.getByExternalGroupId(user.getGroupId());
        Group groupMongo = groupRepository.findOne(user.getGroupId());

        // start and limit are passed unchanged; because they are primitive ints, a request that
        // omits them sends 0 for both.
        multiDirectoryEntries = multiDirectoryFactory.searchDirectories(directorySourceType, directorySourceId,searchQuery, department, groupConfig,groupMongo,start,limit,jsonArraySort);

        return multiDirectoryEntries;
    }

    @Override
    @GET
    @Path("/departments/{directorySourceType}/{directorySourceId}")
    @PreAuthorize("hasRole('ROLE_USER')")
    @Descriptions({
            @Description(value = "Searches the departments database using the directorySourceType and directorySourceId values as criteria", target = "method"),
            @Description(value = "Departments", target = "return"),
            @Description(value = "Request", target = "request"),
            @Description(value = "Response", target = "response") })
    @Transactional(readOnly = true)
    public Departments searchDepartments(@PathParam("directorySourceType") String directorySourceType,
                                            @PathParam("directorySourceId") String directorySourceId) {
        logger.info(
                "searchDepartments invoked. directorySourceType = {}, directorySourceId = {}",
                directorySourceType, directorySourceId);

        User user = getCurrentUser();
        // Stays null if any lookup or the factory call throws, so a failed lookup still returns a
        // normal response, just without departments, and the failure is only logged.
        Departments departments = null;

        try{

            GroupConfig groupConfig = groupConfigDao.getByExternalGroupId(user.getGroupId());
            Group groupMongo = groupRepository.findOne(user.getGroupId());
            // Unlike searchDirectoryEntries, the department search also passes the multi-directory
            // flag to the factory.
            boolean isMultiDirectoryEnabled = configsProxy.isMultidirectoryEnabled(user.getExternalToken());

            departments = multiDirectoryFactory.searchDepartment(directorySourceType, directorySourceId, groupConfig, groupMongo, isMultiDirectoryEnabled);

        }catch (Exception e){

            // The values go into an explicit array because this logger call puts a marker first,
            // which leaves only the varargs overload for four placeholders.
            Object[] paramArray = new Object[]{directorySourceType, directorySourceId, e.getMessage(), e.getCause()};

            logger.error(HttpAppender.HTTP_NORMAL, "Exception retrieving department. directorySourceType = {}, directorySourceId = {}, error = {}, cause = {} ", paramArray);

        }

        return departments;
    }

    @Override
    @POST
    @Path("/status/{directorySourceId}")
    @PreAuthorize("hasRole('ROLE_USER')")
    @Transactional
    public Response retrieveStatus(@PathParam("directorySourceId") String directorySourceId, DirectoryEntries directoryEntries) {

        // The requested ids are joined into one comma-separated string, so ids 3 and 17 become
        // "3,17", which is the form findByIds takes.
        String ids = directoryEntries.getDirectoryEntriesIds()
                .stream().map(number -> String.valueOf(number)).collect(Collectors.joining(","));


        Collection<DirectoryEntry> entries = directoryEntryDao.findByIds(ids);
        for (DirectoryEntry directoryEntry : entries) {
            // Entries without a telephone number are skipped, because both the device lookup and
            // the status lookup are keyed by that number.
            if (directoryEntry.getTelephoneNumber() != null) {
                // The try sits inside the loop, so an error on one entry is logged and the
                // remaining entries are still processed.
                try {

                    Collection<Device> deviceList = deviceDao.findAllByEpkidAndLine(directoryEntry.getTelephoneNumber());
                    if (deviceList.size() > 0) {
                        for (Device device : deviceList) {
                            String deviceNameToSearch = device.getName();
                            // The status record is matched on number, device name, the entry's
                            // provider id and the type name "DirectoryEntry", so one number on two
                            // devices can carry two different statuses.
                            StatusEntry statusEntry = statusDao
                                    .findByNumberAndDeviceNameAndProviderIdAndType(
                                            directoryEntry.getTelephoneNumber(), deviceNameToSearch,
                                            directoryEntry.getProviderId(), DirectoryEntry.class.getSimpleName());
                            // A missing status and an UNAVAILABLE status are both skipped
                            // silently, so only a usable status produces an event.
                            if (statusEntry != null && !Status.UNAVAILABLE.equals(statusEntry.getStatus())) {
                                logger.debug("Setting status {} - for number: {} ", statusEntry
                                        .getStatus().toString(), directoryEntry.getTelephoneNumber());
                                DirectoryEntryStatusChangedEvent directoryEntryStatusChangedEvent = new DirectoryEntryStatusChangedEvent(deviceNameToSearch, directoryEntry.getProviderId(), directoryEntry.getId(), directorySourceId, statusEntry.getStatus() );
                                // The event is flagged public before posting; subscribers on the
                                // bus can read this flag.
                                directoryEntryStatusChangedEvent.setPublic(true);
                                this.eventBus.post(directoryEntryStatusChangedEvent);
                            }
                        }

                    } else {
                        logger.debug(
                                "DirectoryEntry does not have devices. No status will be shown {} - {}",
                                directoryEntry.getFirstName() + "" + directoryEntry.getLastName(), directoryEntry.getTelephoneNumber());
                    }
                } catch (Exception e) {
                    logger.error(
                            " Error processing DirectoryEntry and status, directoryEntry = {}, error = {}, cause = {} ",
                            directoryEntry, e.getMessage(), e.getCause());
                }
            }
        }
        // The response is always 200 with no body, whatever was found or logged; callers get
        // results only through the posted events.
        return Response.ok().build();
    }


    @Override
    @GET
    @Path("/hl7")
    @PreAuthorize("hasRole('ROLE_USER')")
    @Transactional
    public Response seachDirectory() {

        // Returns an empty 200 and does no lookup.
        return Response.ok().build();
    }

    @Override
    @GET
    @Path("/types")
    @PreAuthorize("hasRole('ROLE_USER')")
    @Transactional
    public DirectorySources getDirectorySources() {

        // Assumes the user's group is present in Mongo, since the group is dereferenced below with
        // no null check.
        User user = getCurrentUser();
        DirectorySources directorySources = new DirectorySources();
        List<DirectorySource> directorySourceList = new ArrayList<>();

        boolean isMulti = configsProxy.isMultidirectoryEnabled(user.getExternalToken());
        boolean isHL7 = configsProxy.isHL7Enabled(user.getExternalToken());

        // The list is built in a fixed order: HL7 facility sources first, then either the group's
        // multi-directory sources or its single default source.
        Group group = groupRepository.findOne(user.getGroupId());

        if (isHL7){
            // The group's single HL7 source id is the prefix for one synthetic source per HL7
            // facility; with no id set, no HL7 entries are added even if HL7 is enabled.
            String hl7DSid = group.gethL7DirectorySourceId();
            if (hl7DSid !=null)
            {
                directorySourceRepository.findOne(hl7DSid);
                // one HL7 directory source per facility of the group
                for (String facilityId : group.gethL7Facilities()){
                    DirectorySource directorySource = new DirectorySource();
                    // Facility ids that no longer resolve are skipped, so the count of HL7 entries
                    // can be lower than the count of facility ids.
                    Facility facility = facilityRepository.findOne(facilityId);
                    if (facility != null) {
                        // The synthetic id joins source id and facility id with an underscore, so
                        // source "hl7a" and facility "f7" give "hl7a_f7"; the facility's hospital
                        // name becomes the display name.
                        directorySource.setId(group.gethL7DirectorySourceId() + "_" + facility.getId());
                        directorySource.setName(facility.getHospital());
                        directorySource.setDirectorySourceType("HL7");
                       directorySourceList.add(directorySource);
                    }
                }
            }
        }

        // With multi-directory on, every source listed on the group is added; with it off, only
        // the group's one default source is added, and with no id set nothing is added.
        if (isMulti) {
            if (group.getListDirectorySourceId() != null) {
                Collection<DirectorySource> directorySourcesToShow = directorySourceRepository.findAllByIds(group.getListDirectorySourceId());
                directorySourceList.addAll(directorySourcesToShow);
            }
        } else {
            if(group.getDirectorySourceId() != null) {
                DirectorySource directorySource = directorySourceRepository.findOne(group.getDirectorySourceId());
                // The repository result is added as it is returned, so a source id that does not
                // resolve still contributes whatever findOne returns.
                directorySourceList.add(directorySource);
            }
        }

        directorySources.setDirectorySources(directorySourceList);
        return directorySources;
    }


    @Override
    @GET
    @Path("/entry/{directorySourceType}/{directorySourceId}")
    @PreAuthorize("hasRole('ROLE_USER')")
    @Transactional
    public MultiDirectoryEntries getDirectorySourcesEntries(
            @PathParam("directorySourceType") String directorySourceType,
            @PathParam("directorySourceId") String directorySourceId,
            @Description(value = "The number of the first result (use for pagination)")
             @QueryParam("start") int start,
            @Description(value = "The maximum number of resutlts (use for pagination)")
             @QueryParam("limit") int limit,
            @Description(value = "Sort of result")
            @QueryParam("sort") String sort) {

        // Unlike the search, this listing needs only the GroupConfig, not the Mongo Group, and no
        // feature flags.
        User user = getCurrentUser();

        GroupConfig groupConfig = groupConfigDao.getByExternalGroupId(user.getGroupId());

        JSONArray jsonArraySort = null;

        try {
            // Sort parsing behaves as in searchDirectoryEntries: a missing or non-array value
            // leaves the sort null, and a cast failure is logged rather than thrown.
            jsonArraySort = (JSONArray) JSONValue.parse(sort);
        } catch (Exception e) {

            logger.error(" Error reading json sort parameter = {}, error = {}, cause = {}", sort, e.getMessage(), e.getCause());
        }


        new SearchQuery();

        // The factory chooses the source by type and id and applies the paging and sort; as with
        // search, omitted start and limit arrive as 0.
        MultiDirectoryEntries multiDirectoryEntries = multiDirectoryFactory.directories(directorySourceType, directorySourceId, groupConfig, start,limit,jsonArraySort );

        return multiDirectoryEntries;
    }

    // Depends on an authenticated principal being set for the request thread, which the session
    // requirement and role checks on every endpoint imply; a principal of another type would make
    // the cast throw ClassCastException.
    private User getCurrentUser() {
        return (User) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
    }
}
