/*
 * Exposes a REST resource under /speeddial through which users manage their speed dial lists and
 * the entries in them, keeping the local database in step with a remote server reached through
 * SpeedDialProxy. Most write operations call the proxy first and change local rows only when it
 * reports success, then post events on the EventBus so listeners can refresh. Read endpoints page
 * entries from the DAO and rewrite each entry's displayed number through the group's directory
 * rules, using one shared RuleProcessor under a lock. Status retrieval looks up devices and stored
 * presence statuses and publishes change events. CSV import, template download, purge and sync
 * handle bulk work, with purge and sync handing tasks to an executor.
 */
package com.midator.platform.services.speeddial;

import com.midator.platform.acoserver.proxy.speedDial.SpeedDialProxy;
import com.midator.platform.presence.register.tasks.speeddial.SpeedDialEntryMonitorInitializeTask;
import com.midator.platform.presence.service.status.Status;
import com.midator.platform.presence.service.status.model.StatusEntry;
import com.midator.platform.presence.service.status.persistence.StatusDao;
import com.midator.platform.services.axl_query.model.Device;
import com.midator.platform.services.axl_query.model.DirectoryEntry;
import com.midator.platform.services.axl_query.persistence.DeviceDao;
import com.midator.platform.services.common.security.cxf.RequireSession;
import com.midator.platform.services.note.NoteService;
import com.midator.platform.services.security.model.User;
import com.midator.platform.services.security.persistence.UserDao;
import com.midator.platform.services.speeddial.model.SpeedDial;
import com.midator.platform.services.speeddial.model.SpeedDialEntries;
import com.midator.platform.services.speeddial.model.SpeedDialEntry;
import com.midator.platform.services.speeddial.model.events.SpeedDialEntryRemoved;
import com.midator.platform.services.speeddial.model.events.SpeedDialEntryStatusChangedEvent;
import com.midator.platform.services.speeddial.model.events.SpeedDialUpdatedEvent;
import com.midator.platform.services.speeddial.persistence.SpeedDialDao;
import com.midator.platform.services.speeddial.persistence.SpeedDialEntryDao;
import com.midator.platform.services.telephony.model.GroupConfig;
import com.midator.platform.services.telephony.model.Provider;
import com.midator.platform.services.telephony.model.Rule;
import com.midator.platform.services.telephony.model.RuleProcessor;
import com.midator.platform.services.telephony.model.RuleType;
import com.midator.platform.services.telephony.persistence.GroupConfigDao;
import com.midator.platform.services.telephony.persistence.ProviderConfigDao;
import com.midator.platform.services.telephony.persistence.RuleDao;
import com.google.common.eventbus.EventBus;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

import net.sf.ehcache.Cache;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.apache.commons.csv.QuoteMode;
import org.apache.commons.lang3.StringUtils;
import org.apache.cxf.jaxrs.model.wadl.Description;
import org.apache.cxf.jaxrs.model.wadl.Descriptions;
import org.apache.cxf.jaxrs.model.wadl.DocTarget;
import org.json.simple.JSONArray;
import org.json.simple.JSONValue;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

@Path("/speeddial")
@Produces({"application/json",
        "application/xml"})
@Consumes({"application/json",
        "application/xml"})
@Description(value = "SpeedDial service", target = DocTarget.RESOURCE)
@Service("speedDialService")
@RequireSession
public class SpeedDialServiceImpl implements SpeedDialService {

    // Logger shared by all endpoints; most failures are logged here instead of being rethrown to
    // the caller.
    private final Logger logger = LoggerFactory.getLogger(SpeedDialServiceImpl.class);

    @Autowired
    private SpeedDialEntryDao speedDialEntryDao;

    @Autowired
    private SpeedDialDao speedDialDao;

    @Autowired
    private ProviderConfigDao providerConfigDao;

    @Autowired
    private UserDao userDao;

    @Autowired
    @Qualifier("uploadedContentCache")
    private Cache uploadedContentCache;

    @Autowired
    private EventBus eventBus;

    @Autowired
    private ExecutorService searchExecutorService;

    @Autowired
    private BeanFactory beanFactory;

    @Autowired
    private PlatformTransactionManager platformTransactionManager;

    @Autowired
    private SpeedDialProxy speedDialProxy;

    @Autowired
    private DeviceDao deviceDao;

    @Autowired
    private StatusDao statusDao;

    @Autowired
    private NoteService noteService;

    @Autowired
    private RuleDao ruleDao;

    @Autowired
    private RuleProcessor ruleProcessor;

    // Built in afterPropertiesSet rather than injected; it is used only by purgeSpeedDialEntries,
    // which has no @Transactional and needs an explicit transaction.
    private TransactionTemplate transactionTemplate;

    @Autowired
    private SpeedDialEntryMonitorInitializeTask speedDialEntryMonitorInitializeTask;

    @Autowired
    private GroupConfigDao groupConfigDao;

    // Runs once after injection, so platformTransactionManager is already set when the template is
    // built. Any call to purgeSpeedDialEntries relies on this having run first.
    @PostConstruct
    public void afterPropertiesSet() {
        DefaultTransactionDefinition transactionDefinition = new DefaultTransactionDefinition();
        // REQUIRED joins a transaction that is already active or starts a new one, and the
        // definition is writable because the purge deletes rows.
        transactionDefinition.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
        transactionDefinition.setReadOnly(false);

        this.transactionTemplate = new TransactionTemplate(this.platformTransactionManager, transactionDefinition);
    }


    @POST
    @Path("/{name}/{description}")
    @PreAuthorize("hasRole('ROLE_USER')")
    @Descriptions(value = {
            @Description(value = "Adds a speed dial", target = DocTarget.METHOD),
            @Description(value = "True if the post was sent to aCO Server, False otherwise", target = DocTarget.RETURN),
            @Description(value = "Request", target = DocTarget.REQUEST),
            @Description(value = "Response", target = DocTarget.RESPONSE)})
    @Transactional
    @Override
    public SpeedDial addSpeedDial(@PathParam("name") String name, @PathParam("description") String description) {
        try {
            // The user's group id is resolved to a GroupConfig, which supplies both the provider
            // id and the local group id that the proxy needs.
            User user = getCurrentUser();
            GroupConfig gr = groupConfigDao.getByExternalGroupId(user.getGroupId());

            Long providerId = gr.getProviderId();
            Long groupId = gr.getId();

            // The remote server creates the speed dial and returns the object to store. A null
            // result means nothing is persisted locally, and null is returned to the caller.
            SpeedDial speedDial = speedDialProxy.addSpeedDial(name, description, providerId, groupId, getCurrentUser().getExternalId(), getCurrentUser().getExternalToken());
            if (speedDial != null) {
                speedDialDao.create(speedDial);
            }

            return speedDial;
        } catch (Exception e) {
            logger.error(" There was an error adding speed dial = {}, error = {}, cause = {} ", new Object[]{name, e.getMessage(), e.getCause()});
        }
        return null;
    }


    @DELETE
    @Path("/{speedDialId}")
    @PreAuthorize("hasRole('ROLE_USER')")
    @Descriptions(value = {
            @Description(value = "Removes a speed dial", target = DocTarget.METHOD),
            @Description(value = "The persisted instance of the speed dial", target = DocTarget.RETURN),
            @Description(value = "Request", target = DocTarget.REQUEST),
            @Description(value = "Response", target = DocTarget.RESPONSE)})
    @Transactional
    @Override
    public boolean removeSpeedDial(@PathParam("speedDialId") Long speedDialId) {
        boolean isSuccess = false;
        try {
            // The lookup is scoped by owner, so an id that belongs to another user yields null and
            // the method returns false without contacting the server.
            SpeedDial speedDial = speedDialDao.findOneByIdAndOwnerId(speedDialId, getCurrentUser().getExternalId());
            if (speedDial != null) {

                speedDial.getEntries();

                // Local rows are removed only after the remote removal succeeds; if it fails, both
                // the speed dial and its entries stay in the database.
                isSuccess = speedDialProxy.removeSpeedDial(speedDial.getExternalId(), getCurrentUser().getExternalToken());

                if (isSuccess) {
                    //delete all Entries of the speedDial
                    speedDialEntryDao.deleteAllBySpeedDialId(speedDial.getExternalId());

                    //delete the speedDial
                    speedDialDao.delete(speedDial);

                    // The event carries the local id of the removed speed dial so listeners can
                    // drop what they hold for it.
                    eventBus.post(new SpeedDialUpdatedEvent(speedDial.getId()));
                }
            }

            return isSuccess;
        } catch (Exception e) {
            logger.error(" There was an error removing speed dial = {}, error = {}, cause = {} ", new Object[]{speedDialId, e.getMessage(), e.getCause()});
        }
        return false;
    }


    @PUT
    @Path("/")
    @PreAuthorize("hasRole('ROLE_USER')")
    @Descriptions(value = {
            @Description(value = "Removes a speed dial", target = DocTarget.METHOD),
            @Description(value = "The persisted instance of the speed dial", target = DocTarget.RETURN),
            @Description(value = "Request", target = DocTarget.REQUEST),
            @Description(value = "Response", target = DocTarget.RESPONSE)})
    @Transactional
    @Override
    public Response updateSpeedDial(SpeedDial sp) {
        try {
            // Existence is checked locally by the request body's id, but only the remote server is
            // modified; the local row is not changed here.
            SpeedDial sd = speedDialDao.findOne(sp.getId());

            if (sd == null) {
                return Response.status(400).build();
            }

            //Proxy Speed Dial to ACO
            boolean success = speedDialProxy.modifySpeedDial(sp, getCurrentUser().getExternalId(), getCurrentUser().getExternalToken());

            // A remote refusal maps to 500, while a missing local speed dial or any exception maps
            // to 400.
            return success ? Response.status(200).build() : Response.status(500).build();
        } catch (Exception e) {
            logger.error(" There was an error updating speed dial = {}, error = {}, cause = {} ", new Object[]{sp, e.getMessage(), e.getCause()});
        }
        return Response.status(400).build();
    }

    @GET
    @Path("/user")
    @PreAuthorize("hasRole('ROLE_USER')")
    @Descriptions(value = {
            @Description(value = "Searches the directory using the provided values as criteria", target = DocTarget.METHOD),
            @Description(value = "Directory entries that match the criteria", target = DocTarget.RETURN),
            @Description(value = "Request", target = DocTarget.REQUEST),
            @Description(value = "Response", target = DocTarget.RESPONSE)})
    @Transactional(readOnly = true)
    @Override
    public List<SpeedDial> getSpeedDialByUser() {
        User user = getCurrentUser();

        // Returns every speed dial whose owner is the current user's external id, with no paging.
        List<SpeedDial> speedDial = speedDialDao.findByOwnerId(user.getExternalId());

        return speedDial;

    }


    @GET
    @Path("/entry/list/{speedDialId}")
    @PreAuthorize("hasRole('ROLE_USER')")
    @Descriptions(value = {
            @Description(value = "Searches the directory using the provided values as criteria", target = DocTarget.METHOD),
            @Description(value = "Directory entries that match the criteria", target = DocTarget.RETURN),
            @Description(value = "Request", target = DocTarget.REQUEST),
            @Description(value = "Response", target = DocTarget.RESPONSE)})
    @Transactional(readOnly = true)
    @Override
    public SpeedDialEntries searchSpeedDial(@Description(value = "The query") @QueryParam(value = "query") String query,
                                            @Description(value = "The id of the parent speed dial") @PathParam(value = "speedDialId") Long speedDialId,
                                            @Description(value = "The number of the first result (use for pagination)") @QueryParam(value = "start") int start,
                                            @Description(value = "The maximum number of resutlts (use for pagination)") @QueryParam(value = "limit") int limit,
                                            @Description(value = "Sort of result") @QueryParam("sort") String sort,
                                            @Description(value = "The column on which to order the results") @QueryParam(value = "orderBy") String orderBy,
                                            @Description(value = "Whether to use ascending sort (default = true)") @QueryParam(value = "ascending") @DefaultValue("true") Boolean ascending) {
        logger.info("searchSpeedDial() invoked. providerId = {}, query = {}, speedDialName = {}, firstResult = {}, maxResults = {}, orderBy = {}, ascending = {}",
                query, speedDialId, start, limit, orderBy, ascending);


        // With no query text and an id of 0 there is nothing to filter on, so an empty result is
        // returned without touching the database.
        if (StringUtils.isEmpty(query) && speedDialId == 0) {
            return new SpeedDialEntries();
        }

        String speedDialExternalId = null;
        User user = getCurrentUser();


        //Parse JSON sort parameter from request
        JSONArray jsonArraySort = null;
        try {
            // The sort parameter is expected to be a JSON array. If it is absent or cannot be
            // parsed, the array is null or the failure is logged, and the search runs with a null
            // sort.
            jsonArraySort = (JSONArray) JSONValue.parse(sort);
        } catch (Exception e) {
            logger.error(" Error reading json sort parameter = {}, error = {}, cause = {}", new Object[]{sort, e.getMessage(), e.getCause()});

        }


        // An id of 0 means search across all of the user's speed dials; otherwise the search is
        // limited to the one speed dial, matched by its external id.
        if (speedDialId != 0) {
            SpeedDial speedDial = speedDialDao.findOne(speedDialId);
            speedDialExternalId = speedDial.getExternalId();
        }

        //Escape single quotes in the query
        if (query != null && query.contains("'")) {
            // Each single quote is doubled before the text reaches the DAO, so a query of it's
            // becomes it''s.
            query = query.replaceAll("'", "''");
        }

        // The total is counted separately from the page, so the client gets the full match count
        // even when limit cuts the returned collection short.
        Integer total = speedDialEntryDao.countSpeedDialEntriesSearchBy(query, speedDialExternalId, user.getExternalId(), start, limit);
        Collection<SpeedDialEntry> searchResults = speedDialEntryDao.searchBy(query, speedDialExternalId, user.getExternalId(), start, limit, jsonArraySort);

        // Apply rules
        Collection<Rule> rules = ruleDao.findAllByTypeAndGroupId(RuleType.DIRECTORY, getCurrentUser().getGroupId());
        // RuleProcessor is a shared bean whose rule is set through setRule, so the lock keeps
        // another request from swapping the rule between the match test and the transform.
        synchronized (ruleProcessor) {
        for (SpeedDialEntry speedDialEntry : searchResults) {

            // Rules are applied in the order the DAO returns them, and each rule sees the number
            // as left by the previous one. For example, if rule one turns 1817 into 01817, rule
            // two is tested against 01817. Only number_view changes; number is left as stored.
            for (Rule dr : rules) {
                ruleProcessor.setRule(dr);
                logger.debug("Applying Rules: {}", dr.toString());
                if (ruleProcessor.isMatchWithCriteria(speedDialEntry.getNumber_view())) {

                    speedDialEntry.setNumber_view(ruleProcessor.transformNumber(speedDialEntry.getNumber_view()));
                }
            }


        }

        }
        // The entries are returned with the rewritten display numbers, and the total counted
        // before the rules ran.
        SpeedDialEntries speedDialEntries = new SpeedDialEntries();
        speedDialEntries.setSpeedDialEntries(searchResults);
        speedDialEntries.setTotal(total);

        logger.debug("directoryEntryDao returned. searchResults = {}", searchResults);
        return speedDialEntries;
    }


    @GET
    @Path("/entry/{speedDialId}")
    @PreAuthorize("hasRole('ROLE_USER')")
    @Transactional
    @Override
    public SpeedDialEntries getSpeedDialEntries(@PathParam(value = "speedDialId") Long speedDialId,
                                                @Description(value = "The number of the first result (use for pagination)") @QueryParam(value = "start") int start,
                                                @Description(value = "The maximum number of resutlts (use for pagination)") @QueryParam(value = "limit") int limit,
                                                @Description(value = "Sort of result") @QueryParam("sort") String sort) {

        User user = getCurrentUser();

        // The speed dial is looked up by id alone. The current user's external id limits the
        // entries returned, and an unknown id gives an empty result rather than an error.
        SpeedDial speedDial = speedDialDao.findOne(speedDialId);

        if (speedDial == null) {
            return new SpeedDialEntries();
        }

        //Parse JSON sort parameter from request
        JSONArray jsonArraySort = null;
        try {
            jsonArraySort = (JSONArray) JSONValue.parse(sort);
        } catch (Exception e) {
            logger.error(" Error reading json sort parameter = {}, error = {}, cause = {}", new Object[]{sort, e.getMessage(), e.getCause()});

        }

        // The count covers all of the user's entries in this speed dial, while the list holds only
        // the requested page, ordered by the parsed sort when it is present.
        Integer total = speedDialEntryDao.countSpeedDialEntries(speedDial.getExternalId(), user.getExternalId());
        Collection<SpeedDialEntry> speedDialEntryList = speedDialEntryDao.findBySpeedDialIdAndOwnerId(speedDial.getExternalId(), user.getExternalId(), start, limit, jsonArraySort);


        SpeedDialEntries speedDialEntries = new SpeedDialEntries();

        // Apply rules
        Collection<Rule> rules = ruleDao.findAllByTypeAndGroupId(RuleType.DIRECTORY, getCurrentUser().getGroupId());
        // Same rule pass as in searchSpeedDial: one lock per request, with rules chained on
        // number_view for each entry.
        synchronized (ruleProcessor) {
        for (SpeedDialEntry speedDialEntry : speedDialEntryList) {

            for (Rule dr : rules) {
                ruleProcessor.setRule(dr);
                logger.debug("Applying Rules: {}", dr.toString());
                if (ruleProcessor.isMatchWithCriteria(speedDialEntry.getNumber_view())) {

                    speedDialEntry.setNumber_view(ruleProcessor.transformNumber(speedDialEntry.getNumber_view()));
                }
            }


        }

        }
        speedDialEntries.setSpeedDialEntries(speedDialEntryList);
        speedDialEntries.setTotal(total);
        return speedDialEntries;

    }

    @POST
    @Path("/status/{speedDialId}")
    @PreAuthorize("hasRole('ROLE_USER')")

    @Transactional
    @Override
    public Response retrieveStatus(@PathParam(value = "speedDialId") Long speedDialId, SpeedDialEntries speedDialEntriesIds) {

        // The requested entry ids are joined into one comma-separated string for the DAO, so ids
        // 3, 7 and 9 become 3,7,9.
        String ids = speedDialEntriesIds.getSpeedDialEntriesIds().stream().map(number -> String.valueOf(number)).collect(Collectors.joining(","));
        Collection<SpeedDialEntry> entries = speedDialEntryDao.findSpeedDialEntryByIds(ids);
        
        for (SpeedDialEntry speedDialEntry : entries) {
            // Entries without a number cannot be matched to devices and are skipped, though they
            // are still passed to the note service below.
            if (speedDialEntry.getNumber() != null) {
                try {
                    // A number can sit on several devices, and each device gets its own status
                    // lookup and event.
                    Collection<Device> deviceList = deviceDao.findAllByEpkidAndLine(speedDialEntry.getNumber());

                    if (deviceList.size() > 0) {
                        for (Device device : deviceList) {
                            String deviceNameToSearch = device.getName();

                            // Stored statuses are keyed by number, device name, provider and a
                            // type string, here the simple class name of DirectoryEntry.
                            StatusEntry statusEntry = statusDao.findByNumberAndDeviceNameAndProviderIdAndType(speedDialEntry.getNumber(), deviceNameToSearch, speedDialEntry.getProviderId(), DirectoryEntry.class.getSimpleName());

                            if (statusEntry != null) {
                                // Unavailable is treated as nothing to report, so only other
                                // statuses produce an event, and each event is marked public.
                                if (!Status.UNAVAILABLE.equals(statusEntry.getStatus())) {
                                    logger.debug("Setting status {} - for number: {} ", statusEntry.getStatus().toString(), speedDialEntry.getNumber());
                                    SpeedDialEntryStatusChangedEvent speedDialEntryStatusChangedEvent = new SpeedDialEntryStatusChangedEvent(deviceNameToSearch, speedDialEntry.getProviderId(), speedDialEntry.getId(), speedDialId, statusEntry.getStatus());
                                    speedDialEntryStatusChangedEvent.setPublic(true);
                                    eventBus.post(speedDialEntryStatusChangedEvent);
                                }
                            }
                        }
                    } else {
                        logger.debug("SpeedDialEntry does not have devices. No status will be shown {} - {}", speedDialEntry.getName(), speedDialEntry.getNumber());
                    }

                } catch (Exception e) {
                    //Do nothing on error, just log it.
                    logger.error(" Error processing SpeedDialEntry and status. speedDialEntry = {}, error = {}, cause = {} ", new Object[]{speedDialEntry, e.getMessage(), e.getCause()});

                }
            }

        }

        // Runs after all status events have been posted and receives every entry found, including
        // those skipped above.
        noteService.retrieveSpeedDialStatusNote(speedDialId, entries);


        // The response body is empty; statuses reach the client only through the events posted
        // above.
        return Response.ok().build();

    }

    @POST
    @Path("/csvimport/{speedDialId}")
    @PreAuthorize("hasRole('ROLE_USER')")
    @Consumes({MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_JSON})
    @Transactional
    @Override
    public Response importSpeedDialEntries(@PathParam(value = "speedDialId") Long speedDialId, Collection<SpeedDialEntry> speedDialEntries) {
        logger.info("uploadDirectoryEntries() invoked");

        User user = getCurrentUser();

        // The provider must resolve from the user's group before any row is read; a missing user
        // or provider gives 400.
        if (user == null) {
            return Response.status(400).build();
        }

        GroupConfig gr = groupConfigDao.getByExternalGroupId(user.getGroupId());
        Provider provider = providerConfigDao.findOne(gr.getProviderId());

        if (provider == null) {
            return Response.status(400).build();
        }

        List<CsvError> errorList = new ArrayList<>();
        // Row numbers start at 1 and advance for every element of the collection, valid or not, so
        // an error row matches the element's position in the request.
        Integer rowNumber = 1;
        try {

            SpeedDial speedDial = speedDialDao.findOne(speedDialId);

            if (speedDial == null) {
                return Response.status(400).build();
            }

            // Collects the entries accepted in this request; duplicate detection relies on
            // SpeedDialEntry's equals and hashCode.
            HashSet<SpeedDialEntry> sde = new HashSet<>();

            for (SpeedDialEntry speedDialEntry : speedDialEntries) {
                // Rows need both a name and a number. The others get the parent's tab name,
                // external id and provider, an unavailable status, a display number equal to the
                // raw number, and the current user as owner.
                if (StringUtils.isNotEmpty(speedDialEntry.getName()) && StringUtils.isNotEmpty(speedDialEntry.getNumber())) {
                    speedDialEntry.setSpeedDialTabName(speedDial.getName());
                    speedDialEntry.setStatus(Status.UNAVAILABLE);
                    speedDialEntry.setSpeedDialId(speedDial.getExternalId());
                    speedDialEntry.setProviderId(speedDial.getProviderId());
                    speedDialEntry.setNumber_view(speedDialEntry.getNumber());
                    speedDialEntry.setOwnerId(user.getExternalId());
                    //Initialize SpeedDial
                    String ePkid = speedDialEntryMonitorInitializeTask.initializedSpeedDial(speedDialEntry, speedDial.getProviderId());
                    speedDialEntry.setePkid(ePkid);

                    //Check if the imported data has duplicates. Duplicates are reported and not saved.
                    if (sde.contains(speedDialEntry)) {
                        CsvError csvError = new CsvError();
                        csvError.setMessage("Duplicated Speed Dial Entry in CSV: " + speedDialEntry.getName());
                        csvError.setRow(rowNumber);
                        errorList.add(csvError);
                    } else {
                        // Accepted entries are written locally before the remote server is told;
                        // the proxy result below only decides whether an update event is posted.
                        speedDialEntryDao.create(speedDialEntry);
                        sde.add(speedDialEntry);
                    }

                } else {
                    CsvError csvError = new CsvError();
                    csvError.setMessage("NAME is required / NUMBER is required.");
                    csvError.setRow(rowNumber);
                    errorList.add(csvError);
                }
                rowNumber++;
            }

            // Nothing is sent when every row was rejected, so the remote server only ever receives
            // a non-empty set.
            if (sde.size() > 0) {
                boolean success = speedDialProxy.sendSpeedDialList(speedDial.getExternalId(), sde, user.getExternalToken());
                if (success) {
                    eventBus.post(new SpeedDialUpdatedEvent(speedDial.getId()));
                }
            }

        } catch (Exception e) {
            // Any exception while processing rows returns 500 and drops the row errors gathered so
            // far.
            logger.error(" Error importing SpeedDialEntry and status. speedDialId = {}, rowNumber= {], error = {}, cause = {} ", new Object[]{speedDialId, rowNumber, e.getMessage(), e.getCause()});
            return Response.serverError().build();

        }

        Response response;

        // Success with rejected rows returns 200 with the CsvError list as the body; a clean
        // import returns 200 with no body.
        if (errorList.size() > 0) {
            response = Response.ok(errorList).build();
        } else {
            response = Response.ok().build();
        }

        return response;
    }


    @GET
    @Path("/template")
    @PreAuthorize("hasRole('ROLE_USER')")
    @Override
    public Response getTemplate() {

        // The CSV is built fully in memory first, so the streamed response only copies finished
        // bytes.
        final ByteArrayOutputStream outB = new ByteArrayOutputStream();

        try (Writer out = new BufferedWriter(new OutputStreamWriter(outB))) {
            // QuoteMode.NONE never wraps fields in quotes, so a field holding the delimiter is
            // escaped with a backslash instead.
            final CSVFormat format = CSVFormat.DEFAULT.withEscape('\\').withQuoteMode(QuoteMode.NONE);

            CSVPrinter csvPrinter = new CSVPrinter(out, format);

            // A header row followed by one example row shows clients the expected column order.
            csvPrinter.printRecord(Arrays.asList("DISPLAY NAME", "NAME", "NUMBER", "PARTITION", "DEPARTMENT", "EMAIL"));
            csvPrinter.printRecord(Arrays.asList("John Doe", "John Doe", "1817", "", "New York", "jdoe@company.example"));

            csvPrinter.flush();
            // Closing the printer flushes the BufferedWriter into outB; without it the byte array
            // could be missing its tail.
            csvPrinter.close();

            // ready the file stream
            final StreamingOutput fileStream = new StreamingOutput() {
                @Override
                public void write(OutputStream output) throws IOException, WebApplicationException {
                    try {
                        // Runs when the container writes the response, after this method has
                        // returned; any write failure becomes a WebApplicationException.
                        output.write(outB.toByteArray());
                        output.flush();
                    } catch (Exception e) {
                        throw new WebApplicationException();
                    }
                }
            };

            // The content-disposition header asks the client to save the body as template.csv
            // rather than display it.
            return Response.ok(fileStream).header("content-disposition", "attachment; filename = " + "template.csv").build();

        } catch (Exception e) {
            logger.error(" Error getting template. error = {}, cause = {} ", e.getMessage(), e.getCause());
            try {
                outB.close();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }

        // Reached only when building the CSV threw, after the byte stream has been closed.
        return Response.serverError().build();

    }

    @POST
    @Path("/entry/{speedDialId}")
    @PreAuthorize("hasRole('ROLE_USER')")
    @Transactional
    @Override
    public Response addIndividualEntry(@PathParam(value = "speedDialId") Long speedDialId, SpeedDialEntry spEntry) {
        User user = getCurrentUser();

        //Find speedDial
        SpeedDial speedDial = speedDialDao.findOne(speedDialId);

        if (speedDial == null) {
            return Response.status(400).build();
        }

        // Entries can be added one at a time only to speed dials whose private flag is set; any
        // other gets 400.
        if (!speedDial.getPrivate()) {
            return Response.status(400).build();
        }

        //need to duplicate check the name with single quotes.
        String name = spEntry.getName();

        // Only the copy used for the duplicate lookup is escaped; the stored name and the one sent
        // to the proxy keep single quotes as typed.
        if (name.contains("'")) {
            name = name.replaceAll("'", "''");
        }


        // Duplicates are judged on name, display number and email within the same speed dial, and
        // a match returns 400 before the remote server is contacted.
        SpeedDialEntry entry = speedDialEntryDao.findByNameAndNumberAndEmailAndSpeedDialId(name, spEntry.getNumber_view(), spEntry.getEmail(), speedDial.getExternalId());

        if (entry != null) {
            //Entry exists already in the database.
            return Response.status(400).build();
        }

        //Send entry to aco thru proxy service

        boolean success = speedDialProxy.addEntryIntoSpeedDial(speedDial.getExternalId(), spEntry, user.getExternalToken());

        // The entry is saved locally only after the remote server accepts it; a refusal returns
        // 500 with nothing stored.
        if (success) {

            //Initialize SpeedDial
            String epKid = speedDialEntryMonitorInitializeTask.initializedSpeedDial(spEntry, speedDial.getProviderId());

            // A new entity is built instead of saving the request body, so only chosen fields come
            // from the client. Speed dial id, provider, group, tab name, owner, status and ePkid
            // are set here.
            SpeedDialEntry speedDialEntry = new SpeedDialEntry();
            speedDialEntry.setEmail(spEntry.getEmail());
            speedDialEntry.setName(spEntry.getName());
            speedDialEntry.setNumber(spEntry.getNumber());
            speedDialEntry.setNumber_view(spEntry.getNumber_view());
            speedDialEntry.setPartition(spEntry.getPartition());
            speedDialEntry.setSpeedDialId(speedDial.getExternalId());
            speedDialEntry.setProviderId(speedDial.getProviderId());
            speedDialEntry.setGroupId(speedDial.getGroupId());
            speedDialEntry.setSpeedDialTabName(speedDial.getName());
            speedDialEntry.setDepartment(spEntry.getDepartment());
            speedDialEntry.setStatus(Status.UNAVAILABLE);
            speedDialEntry.setOwnerId(user.getExternalId());
            // The ePkid from monitor initialisation is stored with the entry; updateSpeedDialEntry
            // replaces it when the number changes.
            speedDialEntry.setePkid(epKid);

            //save in the database.
            speedDialEntryDao.create(speedDialEntry);

            eventBus.post(new SpeedDialUpdatedEvent(speedDial.getId()));

            return Response.status(200).build();
        }

        return Response.status(500).build();
    }


    @DELETE
    @Path("/entry/{speedDialEntryId}")
    @PreAuthorize("hasRole('ROLE_USER')")
    @Transactional
    @Override
    public Response removeIndividualEntry(@PathParam(value = "speedDialEntryId") Long speedDialEntryId) {

        User user = getCurrentUser();

        SpeedDialEntry speedDialEntry = speedDialEntryDao.findOne(speedDialEntryId);

        if (speedDialEntry == null) {
            return Response.status(400).build();
        }

        // Objects.equals keeps a null owner on either side from throwing; any mismatch gets 403
        // before the remote server is contacted.
        if (!Objects.equals(speedDialEntry.getOwnerId(), user.getExternalId())) {
            return Response.status(403).build();
        }

        // The remote side identifies the entry by speed dial id, number and name, not by the local
        // id.
        boolean success = speedDialProxy.removeEntryIntoSpeedDial(speedDialEntry.getSpeedDialId(), speedDialEntry.getNumber(), speedDialEntry.getName(), user.getExternalToken());

        if (success) {
            speedDialEntryDao.delete(speedDialEntry);

            // The removal event carries the whole deleted entity, unlike the update events, which
            // carry only an id.
            eventBus.post(new SpeedDialEntryRemoved(speedDialEntry));

            return Response.status(200).build();
        }

        return Response.status(500).build();


    }

    @DELETE
    @Path("/purge/{providerId}")
    @PreAuthorize("hasRole('ROLE_ADMIN')")
    @Descriptions(value = {
            @Description(value = "Purges all directory entries", target = DocTarget.METHOD),
            @Description(value = "Request", target = DocTarget.REQUEST),
            @Description(value = "Response", target = DocTarget.RESPONSE)})
    @Override
    public void purgeSpeedDialEntries(@Description(value = "The provider Id") @PathParam("providerId") Long providerId) {
        logger.info("purgeDirectoryEntries() invoked. providerId = {}", providerId);

        // The deletion runs in its own transaction through the template, so it has committed
        // before the shutdown task is queued and the event is posted.
        this.transactionTemplate.execute(new TransactionCallbackWithoutResult() {
            @Override
            protected void doInTransactionWithoutResult(TransactionStatus status) {
                speedDialEntryDao.deleteAllByProviderId(providerId);
            }
        });

        // The task bean is looked up by name with the provider id as a constructor argument and
        // runs on the executor, so this call does not wait for it.
        searchExecutorService.submit((Runnable) beanFactory.getBean("axlDirectoryEntriesMonitorShutdownTask",
                providerId));

        // A null id in the event stands for a change that is not tied to a single speed dial.
        eventBus.post(new SpeedDialUpdatedEvent(null));
    }


    @PUT
    @Path("/entry/{id : \\d+}")
    @PreAuthorize("hasRole('ROLE_ADMIN')")
    @Descriptions(value = {
            @Description(value = "Updates an existing directory entry", target = DocTarget.METHOD),
            @Description(value = "The updated instance of the directory entry", target = DocTarget.RETURN),
            @Description(value = "Request", target = DocTarget.REQUEST),
            @Description(value = "Response", target = DocTarget.RESPONSE)})
    @Transactional
    @Override
    public Response updateSpeedDialEntry(@Description(value = "The directory entry") SpeedDialEntry speedDialEntry) {
        logger.info("updateDirectoryEntry() invoked, directoryEntry = {}", speedDialEntry);
        boolean isNumberDifferent = false;

        // The stored entry is the one updated. The request body supplies new values, and its id
        // picks which row to change.
        SpeedDialEntry speedDialEntryFound = speedDialEntryDao.findOne(speedDialEntry.getId());

        if (speedDialEntryFound == null) {
            return Response.status(400).build();
        }

        // The raw number is overwritten with the display number, so the client edits only
        // number_view.
        speedDialEntry.setNumber(speedDialEntry.getNumber_view());

        SpeedDialEntry entry = speedDialEntryDao.findByNameAndNumberAndEmailAndSpeedDialId(speedDialEntry.getName(), speedDialEntry.getNumber_view(), speedDialEntry.getEmail(), speedDialEntryFound.getSpeedDialId());
        // A match on name, display number and email is a conflict only when it is a different row;
        // matching the entry's own row is allowed.
        if (entry != null && !Objects.equals(entry.getId(), speedDialEntryFound.getId())) {
            return Response.status(400).build();
        }

        SpeedDialEntry oldEntry = new SpeedDialEntry();

        //Checks to see if the number needs to be validated. Since the number was changed. 
        if (!speedDialEntryFound.getNumber().equals(speedDialEntry.getNumber())) {
            isNumberDifferent = true;
            speedDialEntryFound.setStatus(Status.UNAVAILABLE);
        }

        //need to get "old" value for updating on AcoServer
        BeanUtils.copyProperties(speedDialEntryFound, oldEntry, "id", "speedDialTabName");

        //Update the properties of the Speed Dial found.
        BeanUtils.copyProperties(speedDialEntry, speedDialEntryFound, "id", "partition", "speedDialId", "speedDialTabName", "ownerId", "providerId", "status", "ePkid", "groupId");

        //Update aco Server
        boolean success = speedDialProxy.updateEntryIntoSpeedDial(speedDialEntryFound.getSpeedDialId(), speedDialEntry, oldEntry, getCurrentUser().getExternalToken());

        if (success) {
            //if the number is different need to re-initialized
            if (isNumberDifferent) {
                //re-monitor and change the status to UNAVAILABLE.
                speedDialEntryFound.setStatus(Status.UNAVAILABLE);
                String ePkid = speedDialEntryMonitorInitializeTask.initializedSpeedDial(speedDialEntryFound, speedDialEntryFound.getProviderId());
                speedDialEntryFound.setePkid(ePkid);
            }
            //Save in the database
            speedDialEntryDao.update(speedDialEntryFound);
            eventBus.post(new SpeedDialUpdatedEvent(speedDialEntryFound.getId()));
            return Response.status(200).build();
        }

        return Response.status(500).build();

    }


    @GET
    @Path("/entry/sync/{speedDialId}")
    @PreAuthorize("hasRole('ROLE_USER')")
    @Descriptions(value = {
            @Description(value = "Syncronize spped dial from ACO server", target = DocTarget.METHOD),
            @Description(value = "Request", target = DocTarget.REQUEST),
            @Description(value = "Response", target = DocTarget.RESPONSE)})
    @Transactional(readOnly = true)
    @Override
    public boolean syncronizeSpeedDial(@Description(value = "The id of the parent speed dial") @PathParam(value = "speedDialId") Long speedDialId) {

        User user = getCurrentUser();


        // The loader bean is created with the current user, a true flag and the speed dial id, and
        // does its work on the executor after this method returns.
        Runnable acoSpeedDialEntriesLoader =
                (Runnable) beanFactory.getBean("acoSpeedDialEntriesLoader", user, true, speedDialId);

        searchExecutorService.submit(acoSpeedDialEntriesLoader);


        // Always true, since the loader is only queued here; how the sync turns out is not
        // reported to the caller.
        return true;
    }

    // Describes one rejected import row. Instances are returned as the response body of
    // importSpeedDialEntries, with row being the 1-based position in the request and message the
    // reason.
    class CsvError {
        private Integer row;
        private String message;

        public CsvError() {
        }

        public Integer getRow() {
            return row;
        }

        public void setRow(Integer row) {
            this.row = row;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }


    private User getCurrentUser() {
        // Assumes an authenticated context whose principal is a User; any other principal type
        // makes the cast throw a ClassCastException.
        return (User) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
    }
}
