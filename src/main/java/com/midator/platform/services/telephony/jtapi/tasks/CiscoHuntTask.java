/*
 * Polls the queue counters of each hunt pilot for one group and publishes the readings into a
 * shared registry. Each run reloads the group from the repository. On the first run, or when the
 * group's queue settings change, it builds a new AxlClient bean with the decrypted queue password.
 * It then walks the group's comma-separated hunt pilot numbers and claims each "serverURL:number"
 * key in huntPilotServicesActive, skipping keys that another group already holds. For each claimed
 * pilot it opens a Perfmon session, adds counters, collects them, removes them and closes the
 * session, then stores up to three readings as HuntsPilot entries in huntRegistry.
 */
package com.midator.platform.services.telephony.jtapi.tasks;

import com.midator.platform.clients.axl.AxlClient;
import com.midator.platform.clients.axl.AxlClientException;
import com.midator.platform.mongo.model.Group;
import com.midator.platform.mongo.repository.GroupRepository;
import com.midator.platform.services.axl_query.AxlQueryProcessor;
import com.midator.platform.services.common.security.EncryptionProxy;
import com.midator.platform.services.telephony.model.HuntsPilot;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.w3c.dom.Document;

/**
 * Prototype scope gives each caller its own instance, so currentGroup, currentAxlClient and the
 * error counters belong to one group's task and carry over if that same instance is run more than
 * once.
 */
@Component("ciscoHuntTask")
@Scope("prototype")
public class CiscoHuntTask implements Runnable {
    private final Logger logger = LoggerFactory.getLogger(CiscoHuntTask.class);
    @Autowired
    private Hashtable<String, ArrayList<HuntsPilot>> huntRegistry;
    @Autowired
    private Hashtable<String, String> huntPilotServicesActive;
    @Autowired
    private AxlQueryProcessor axlQueryProcessor;
    private final String groupId;
    /**
     * The client and the group snapshot it was built from; the next run compares against this
     * snapshot to decide whether a new client is needed.
     */
    private AxlClient currentAxlClient;
    private Group currentGroup;
    @Autowired
    private GroupRepository groupRepository;
    @Autowired
    private BeanFactory beanFactory;
    @Autowired
    private EncryptionProxy encryptionProxy;

    /**
     * Only the first four AxlClientExceptions (attempts 0 to 3) are logged;
     * lastTimeOfAXLClientError marks the last logged one, and the count resets 30 minutes after
     * it.
     */
    private long AXLClientAttempts = 0;
    private long lastTimeOfAXLClientError = 0;

    public String getGroupId() {
        return groupId;
    }

    /**
     * Hunt Tasks
     */
    public CiscoHuntTask(String groupId, HashMap<String, String> huntPilotConfig, AxlClient axlClient) {
        this.groupId = groupId;
        this.currentAxlClient = axlClient;
    }

    /**
     * The client starts null; the first run that finds the group creates it.
     */
    public CiscoHuntTask(String groupId) {
        this.groupId = groupId;
        this.currentAxlClient = null;
    }


    @Override
    public void run() {
        Thread.currentThread().setName("CiscoHuntTask-Group-" + groupId);
        try {
            // Any exception from loading or polling is logged at debug level only, so run never
            // throws to whatever executes it.
            validGroupAndAxlClient();
        } catch (Exception e) {
            logger.debug("CiscoHuntTask: There was an error with queue calls group {} error = {}, cause = {}", groupId, e.getMessage(), e.getCause());
        }
    }

    private void validGroupAndAxlClient() {

        Group grp = null;
        try {
            // A repository failure is logged and then handled the same way as a missing group.
            grp = groupRepository.findOne(groupId);
        } catch (Exception e) {
            logger.error(" There was an error getting group {} from db, error = {}, cause = {}", groupId, e.getMessage(), e.getCause());
        }

        if (grp != null) {
            if (this.currentGroup == null) {
                logger.debug("\n--------------------currentGroup is null");
            }
            // The client is rebuilt the first time, or when both old and new groups have queue
            // settings filled in and those settings differ; if either side is not filled, the old
            // client and the old group snapshot (including its pilot numbers) stay in use.
            if (this.currentGroup == null || (this.currentGroup.isQueueFilled() && grp.isQueueFilled() && !this.currentGroup.isQueueEquals(grp))) {

                String queuePassword = encryptionProxy.decrypt(grp.getQueuePassword());

                logger.debug("\n--------------------Create AxlClient");

                // getBean with arguments creates a fresh prototype AxlClient from the URI,
                // username and decrypted password; a malformed server URL makes URI.create throw
                // IllegalArgumentException, which run catches.
                this.currentAxlClient = (AxlClient) beanFactory.getBean("axlClient",
                        new Object[]{URI.create(grp.getQueueServerURL()), grp.getQueueUsername(), queuePassword, null});
                this.currentGroup = grp;
            }
        } else {
            logger.error(" Group info not found on mongo db" + groupId + "");
            // Clearing the snapshot skips polling on this run and forces a new client once the
            // group can be loaded again.
            this.currentGroup = null;
        }

        if (currentGroup != null) {
            getPerformCounterData();
        }
    }

    private void validateLastTimeAXLCLientError() {
        long currentTime = System.currentTimeMillis();
        // Whole minutes are computed by integer division, so 29 min 59 s gives 29 and no reset.
        // While lastTimeOfAXLClientError is 0 the difference is the full clock value, so a reset
        // always happens.
        long timeElapsed = (currentTime - this.lastTimeOfAXLClientError) / (60 * 1000);
        if (timeElapsed >= 30) {
            this.AXLClientAttempts = 0;
            this.lastTimeOfAXLClientError = 0;
        }
    }

    private void addAXLClientError(String huntPilotNumber, AxlClientException ae) {
        // Once four errors have been logged, the timestamp is no longer updated, so the 30-minute
        // window counts from the fourth logged error.
        if (this.AXLClientAttempts < 4) {
            logger.error(" Unexpected Error Performance Monitor Services - huntPilot #: {} - {}", huntPilotNumber, ae);
            this.lastTimeOfAXLClientError = System.currentTimeMillis();
        }
        this.AXLClientAttempts = this.AXLClientAttempts + 1;
    }

    private void getPerformCounterData() {
        validateLastTimeAXLCLientError();
        if (this.currentAxlClient != null) {
            try {
                String queueHuntPilotNumbers = this.currentGroup.getQueueHuntPilotNumbers();
                String queueHuntPilotServer = this.currentGroup.getQueueServerURL();

                // split does not trim, so "100, 200" yields " 200", which is then used verbatim in
                // the key and in the requests. An empty string yields one empty pilot number, and
                // a null value throws, which the outer catch logs.
                String[] queueHuntPilotNumbersArray = queueHuntPilotNumbers.split(",");
                String session = null;

                for (String huntPilotNumber : queueHuntPilotNumbersArray) {
                    // A fresh list is made for each pilot so that a failed poll leaves it empty
                    // instead of carrying over the previous pilot's readings.
                    ArrayList<HuntsPilot> hunts = new ArrayList<HuntsPilot>();

                    String key = queueHuntPilotServer + ":" + huntPilotNumber;
                    // putIfAbsent claims the key atomically and returns the previous owner, so
                    // this group proceeds only when the key was unclaimed or already its own.
                    String claimOwner = this.huntPilotServicesActive.putIfAbsent(key, this.currentGroup.getId());
                    if (claimOwner == null || claimOwner.equals(this.currentGroup.getId())) {
                        try {
                            // The open-session request carries an empty session handle and no
                            // pilot number, because no session exists yet.
                            Document sessionDoc = this.currentAxlClient.sendQueueCallsServiceRequest("","<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:soap=\"http://schemas.cisco.com/ast/soap/\"><soapenv:Header/><soapenv:Body><soap:PerfmonOpenSession soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"/></soapenv:Body></soapenv:Envelope>", "http://schemas.cisco.com/ast/soap/action/#PerfmonPort#PerfmonOpenSession",  null);

                            // A null handle skips the counter requests for this pilot, but the
                            // registry update below still runs with an empty list.
                            session = axlQueryProcessor.processOpenSessionQueueCallsResponse(sessionDoc);
                            logger.debug("This is the session: {}", session);
                            if (session != null) {
                                // Seven counters are registered for the pilot, but only three of
                                // them are copied out of the collected data below.
                                this.currentAxlClient.sendQueueCallsServiceRequest(session, "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:soap=\"http://schemas.cisco.com/ast/soap/\"><soapenv:Header/><soapenv:Body><soap:PerfmonAddCounter soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><SessionHandle xsi:type=\"ns1:SessionHandleType\">%1$s</SessionHandle><ArrayOfCounter xsi:type=\"soap:ArrayOfCounterType\"><Counter xsi:type=\"soap:CounterType\"><Name xsi:type=\"soap:CounterNameType\">\\\\%2$s\\Cisco Hunt Pilots(%3$s)\\CallsQueued</Name></Counter><Counter xsi:type=\"soap:CounterType\"><Name xsi:type=\"soap:CounterNameType\">\\\\%2$s\\Cisco Hunt Pilots(%3$s)\\LineGroupMembersAvailable</Name></Counter><Counter xsi:type=\"soap:CounterType\"><Name xsi:type=\"soap:CounterNameType\">\\\\%2$s\\Cisco Hunt Pilots(%3$s)\\LongestCallWaitingInQueue</Name></Counter><Counter xsi:type=\"soap:CounterType\"><Name xsi:type=\"soap:CounterNameType\">\\\\%2$s\\Cisco Hunt Pilots(%3$s)\\MaxQueueDepthExceeded</Name></Counter><Counter xsi:type=\"soap:CounterType\"><Name xsi:type=\"soap:CounterNameType\">\\\\%2$s\\Cisco Hunt Pilots(%3$s)\\MaxQueueWaitTimerExceeded</Name></Counter><Counter xsi:type=\"soap:CounterType\"><Name xsi:type=\"soap:CounterNameType\">\\\\%2$s\\Cisco Hunt Pilots(%3$s)\\QueueCallsAbandoned</Name></Counter><Counter xsi:type=\"soap:CounterType\"><Name xsi:type=\"soap:CounterNameType\">\\\\%2$s\\Cisco Hunt Pilots(%3$s)\\QueueCallsRingNoAnswer</Name></Counter></ArrayOfCounter></soap:PerfmonAddCounter></soapenv:Body></soapenv:Envelope>","http://schemas.cisco.com/ast/soap/action/#PerfmonPort#PerfmonAddCounter", huntPilotNumber);
                                Document collectionSessionDataDoc = this.currentAxlClient.sendQueueCallsServiceRequest(session, "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:soap=\"http://schemas.cisco.com/ast/soap/\"><soapenv:Header/><soapenv:Body><soap:PerfmonCollectSessionData soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><SessionHandle xsi:type=\"ns1:SessionHandleType\">%s</SessionHandle></soap:PerfmonCollectSessionData></soapenv:Body></soapenv:Envelope>","http://schemas.cisco.com/ast/soap/action/#PerfmonPort#PerfmonCollectSessionData", huntPilotNumber );

                                // Readings come back keyed by counter name. A counter that is
                                // absent from the map is skipped instead of being stored as zero.
                                HashMap<String, Integer> dataMap = axlQueryProcessor.processCollectionSessionDataQueueCallsResponse(collectionSessionDataDoc);

                                if (dataMap.containsKey("CallsQueued")) {
                                    HuntsPilot huntCallsQueued = new HuntsPilot();
                                    huntCallsQueued.setNumber(huntPilotNumber);
                                    huntCallsQueued.setCounterName("CallsQueued");
                                    huntCallsQueued.setValue(dataMap.get("CallsQueued"));
                                    hunts.add(huntCallsQueued);
                                }

                                if (dataMap.containsKey("LineGroupMembersAvailable")) {
                                    HuntsPilot huntCallsQueued = new HuntsPilot();
                                    huntCallsQueued.setNumber(huntPilotNumber);
                                    huntCallsQueued.setCounterName("LineGroupMembersAvailable");
                                    huntCallsQueued.setValue(dataMap.get("LineGroupMembersAvailable"));
                                    hunts.add(huntCallsQueued);
                                }

                                if (dataMap.containsKey("LongestCallWaitingInQueue")) {
                                    HuntsPilot huntCallsQueued = new HuntsPilot();
                                    huntCallsQueued.setNumber(huntPilotNumber);
                                    huntCallsQueued.setCounterName("LongestCallWaitingInQueue");
                                    huntCallsQueued.setValue(dataMap.get("LongestCallWaitingInQueue"));
                                    hunts.add(huntCallsQueued);
                                }

                                // Counters are removed before the session is closed. Nulling the
                                // handle afterwards stops the finally block from closing the same
                                // session a second time.
                                this.currentAxlClient.sendQueueCallsServiceRequest(session, "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:soap=\"http://schemas.cisco.com/ast/soap/\"><soapenv:Header/><soapenv:Body><soap:PerfmonRemoveCounter soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><SessionHandle xsi:type=\"ns1:SessionHandleType\">%1$s</SessionHandle><ArrayOfCounter xsi:type=\"soap:ArrayOfCounterType\"><Counter xsi:type=\"soap:CounterType\"><Name xsi:type=\"soap:CounterNameType\">\\\\%2$s\\Cisco Hunt Pilots(%3$s)\\CallsQueued</Name></Counter><Counter xsi:type=\"soap:CounterType\"><Name xsi:type=\"soap:CounterNameType\">\\\\%2$s\\Cisco Hunt Pilots(%3$s)\\LineGroupMembersAvailable</Name></Counter><Counter xsi:type=\"soap:CounterType\"><Name xsi:type=\"soap:CounterNameType\">\\\\%2$s\\Cisco Hunt Pilots(%3$s)\\LongestCallWaitingInQueue</Name></Counter><Counter xsi:type=\"soap:CounterType\"><Name xsi:type=\"soap:CounterNameType\">\\\\%2$s\\Cisco Hunt Pilots(%3$s)\\MaxQueueDepthExceeded</Name></Counter><Counter xsi:type=\"soap:CounterType\"><Name xsi:type=\"soap:CounterNameType\">\\\\%2$s\\Cisco Hunt Pilots(%3$s)\\MaxQueueWaitTimerExceeded</Name></Counter><Counter xsi:type=\"soap:CounterType\"><Name xsi:type=\"soap:CounterNameType\">\\\\%2$s\\Cisco Hunt Pilots(%3$s)\\QueueCallsAbandoned</Name></Counter><Counter xsi:type=\"soap:CounterType\"><Name xsi:type=\"soap:CounterNameType\">\\\\%2$s\\Cisco Hunt Pilots(%3$s)\\QueueCallsRingNoAnswer</Name></Counter></ArrayOfCounter></soap:PerfmonRemoveCounter></soapenv:Body></soapenv:Envelope>", "http://schemas.cisco.com/ast/soap/action/#PerfmonPort#PerfmonRemoveCounter", huntPilotNumber);
                                this.currentAxlClient.sendQueueCallsServiceRequest(session, "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:soap=\"http://schemas.cisco.com/ast/soap/\"><soapenv:Header/><soapenv:Body><soap:PerfmonCloseSession soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><SessionHandle xsi:type=\"ns1:SessionHandleType\">%s</SessionHandle></soap:PerfmonCloseSession></soapenv:Body></soapenv:Envelope>" , "http://schemas.cisco.com/ast/soap/action/#PerfmonPort#PerfmonCloseSession", huntPilotNumber);
                                session = null;
                            }
                        } catch (AxlClientException ae) {
                          // Only AxlClientException goes through the throttled logger; any other
                          // exception is logged on every occurrence.
                          addAXLClientError(huntPilotNumber, ae);
                        } catch (Exception e) {
                            logger.error(" Error Performance Monitor Services - huntPilot #: {} - {}", huntPilotNumber, e);
                        }finally {
                            // A non-null handle here means a request failed after the session
                            // opened, so the session is closed, and any error from that close is
                            // dropped so the loop moves on to the next pilot.
                            if (session != null) {
                                try{
                                    this.currentAxlClient.sendQueueCallsServiceRequest(session, "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:soap=\"http://schemas.cisco.com/ast/soap/\"><soapenv:Header/><soapenv:Body><soap:PerfmonCloseSession soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><SessionHandle xsi:type=\"ns1:SessionHandleType\">%s</SessionHandle></soap:PerfmonCloseSession></soapenv:Body></soapenv:Envelope>" , "http://schemas.cisco.com/ast/soap/action/#PerfmonPort#PerfmonCloseSession", huntPilotNumber);
                                }catch(Exception e){

                                }

                            }
                        }

                        // The claim is written again even when nothing was collected, so the key
                        // stays with this group.
                        this.huntPilotServicesActive.put(key, this.currentGroup.getId());
                        // An existing entry is replaced only by a non-empty list, so a failed poll
                        // keeps the previous readings. A key seen for the first time is stored
                        // even with an empty list.
                        if (this.huntRegistry.containsKey(key)) {
                            boolean hasHuntPilotFromServer = (hunts != null && hunts.size() > 0);
                            if (hasHuntPilotFromServer) {
                                this.huntRegistry.put(key, hunts);
                            }
                        } else {
                            this.huntRegistry.put(key, hunts);
                        }

                    }
                }
            } catch (Exception e) {
                // An error at this level stops the remaining pilots for this run; errors for
                // individual pilots are caught inside the loop instead.
                logger.error(" Error Performance Monitor Services. group + {} , error = {}, cause = {}", groupId, e.getMessage(), e.getCause());
            }
        }else{
          logger.error(" Axl Client is null");
        }
    }

}
