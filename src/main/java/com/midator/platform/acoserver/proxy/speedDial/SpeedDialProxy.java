/*
 * Connects the platform's speed dial model to a remote server's REST API over HTTP. Each public
 * method builds an endpoint from the configured base URL and sends JSON bodies or a file through
 * the injected connector with the caller's token. Private converters turn the replies into
 * SpeedDial and SpeedDialEntry objects. Failures are caught and logged rather than thrown, so
 * callers see null, an empty list or false instead of an exception. Converted objects take owner,
 * provider and group from the arguments, not from the reply, and have apostrophes in their text
 * fields doubled.
 */
package com.midator.platform.acoserver.proxy.speedDial;

import com.midator.platform.acoserver.base.AcoServerClientException;
import com.midator.platform.acoserver.base.HttpClientConnector;
import com.midator.platform.acoserver.proxy.BaseProxy;
import com.midator.platform.services.security.model.User;
import com.midator.platform.services.security.persistence.UserDao;
import com.midator.platform.services.speeddial.model.SpeedDial;
import com.midator.platform.services.speeddial.model.SpeedDialEntry;
import com.midator.platform.services.telephony.persistence.GroupConfigDao;
import com.midator.platform.services.telephony.persistence.ProviderConfigDao;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;

@Component("speedDialProxy")
public class SpeedDialProxy extends BaseProxy {

    private final Logger logger = LoggerFactory.getLogger(SpeedDialProxy.class);

    @Value("${aco.server.url}")
    private String acoServerUrl;

    /**
     * Performs the HTTP calls; the methods cast its results to JSONObject, JSONArray or Boolean
     * depending on the endpoint.
     */
    @Autowired
    private HttpClientConnector httpClientConnector;

    @Autowired
    private UserDao userDao;

    @Autowired
    private ProviderConfigDao providerConfigDao;

    @Autowired
    private GroupConfigDao groupConfigDao;

    /**
     * Fetches every speed dial of the external group, with owner, provider and group taken from
     * the arguments rather than from the reply. If the call fails, the error is logged and null
     * is returned.
     */
    public List<SpeedDial> getSpeedDial(String userExternalId, String externalGroupId, Long providerId, Long groupId,
                                        String token){
        logger.debug("getSpeedDial");
        JSONArray speedDialResponse = null;
        try {
            String api_base = acoServerUrl + "/api/vs2/speedDial/group/";
            String api = api_base + externalGroupId;
            speedDialResponse = (JSONArray) httpClientConnector.get(api, token);
        } catch (AcoServerClientException acoe) {
            logger.error(" There was an error retrieving speed dials of group {} from ACO Server: " +
                    acoe.getMessage(), externalGroupId);
            return null;
        } catch (Exception e) {
            logger.error(" There was an error retrieving speed dials of group {} from ACO Server: " +
                    e.getMessage(), externalGroupId);
            return null;
        }
        // A failed call has already returned null above, while a reply that arrives as null
        // becomes an empty list here, so callers can tell a failure from an empty group.
        return convertExternalArraySpeedDialToListSpeedDial(userExternalId, speedDialResponse, providerId, groupId);
    }

    /**
     * Fetches one speed dial by its external id and converts it with the given owner, provider and
     * group. On a failed call the error is only logged and the reply stays null; the conversion
     * then fails on the null reply and returns null. The externalGroupId argument is not part of
     * the request.
     */
    public SpeedDial getSpeedDialByExtenalId(String userExternalId, String speedDialId, String externalGroupId,
                                             Long providerId, Long groupId, String token){
        logger.debug("getSpeedDial");
        JSONObject speedDialResponse = null;
        try {
            String api_base = acoServerUrl + "/api/speedDial/";
            String api = api_base + speedDialId;
            speedDialResponse = (JSONObject) httpClientConnector.get(api, token);
        } catch (AcoServerClientException acoe) {
            logger.error(" There was an error retrieving speed dial {} from ACO Server: " +
                    acoe.getMessage(), speedDialId);
        } catch (Exception e) {
            logger.error(" There was an error retrieving speed dial {} from ACO Server: " +
                    e.getMessage(), speedDialId);
        }
        return convertExternalSpeedDialToSpeedDial(userExternalId, speedDialResponse, providerId, groupId);
    }

    public SpeedDial addSpeedDial(String name, String description, Long providerId, Long groupId,
                                  String ownerExternalId, String token) {

        // The new speed dial is always created private with no directory users, and the
        // description is not sent in the body; it appears only on the returned object.
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("Name", name);
        jsonBody.put("Owner", ownerExternalId);
        jsonBody.put("SpeedDialDirectoryUsers", new ArrayList<>());
        jsonBody.put("IsPrivate", true);
        logger.debug("adding speed dial into aco server");
        String api_base = acoServerUrl + "/api/speedDial/";

        JSONObject speedDialAddResponse = null;
        boolean isAdded = false;
        try {
            speedDialAddResponse = (JSONObject)httpClientConnector.post(api_base, null, jsonBody, token);
            // Creation counts as successful only if the reply is non-null and carries an Id; any
            // other reply, or an exception, leaves isAdded false and the method returns null.
            isAdded = (speedDialAddResponse != null && speedDialAddResponse.get("Id")!=null);
        } catch (AcoServerClientException acoe) {
            logger.error(" There was an error adding speed dial to ACO Server: {} " +
                    acoe.getMessage(), jsonBody.toString());
        } catch (Exception e) {
            logger.error(" There was an error adding speed dial to ACO Server: {} " + e.getMessage(),
                    jsonBody.toString());
        }
        // The returned object is built from the caller's arguments, with only the external id read
        // from the reply.
        return isAdded ? convertSingleJsonToSpeedDial(speedDialAddResponse, name, description,
                providerId, groupId, ownerExternalId) : null;
    }

    /**
     * Returns true whenever the delete call completes without throwing, whatever the reply
     * contains; the reply itself is not inspected.
     */
    public boolean removeSpeedDial(String id, String token) {
        logger.debug("remove speed dial into aco server");
        String api_base = acoServerUrl + "/api/SpeedDial/" + id;
        boolean isRemoved = false;
        try {
            JSONObject speedDialAddResponse = (JSONObject)httpClientConnector.delete(api_base, null, null, token);
            isRemoved = true;
        } catch (AcoServerClientException acoe) {
            logger.error(" There was an error removing speed dial {} on ACO Server: " +
                    acoe.getMessage(), id);
        } catch (Exception e) {
            logger.error(" There was an error removing speed dial {}  on ACO Server: " +
                    e.getMessage(), id);
        }
        return isRemoved;
    }

    /**
     * Sends the whole speed dial, converted by convert2Json, to the server. The outcome is the
     * connector's reply cast to Boolean. A null reply fails on unboxing and a reply of another
     * type fails on the cast; both land in the generic catch and the method returns false. The
     * userId argument is not used in the request.
     */
    public boolean modifySpeedDial(SpeedDial speedDial, String userId, String token) {
        logger.debug("remove speed dial into aco server");
        JSONObject jsonObject = convert2Json(speedDial);
        String api_base = acoServerUrl + "/api/SpeedDial/" + speedDial.getId();
        boolean isSuccess = false;
        try {
            isSuccess = (Boolean)httpClientConnector.put(api_base, null, jsonObject, token);
        } catch (AcoServerClientException acoe) {
            logger.error(" There was an error updating speed dial on ACO Server: {}" +
                    acoe.getMessage(), speedDial.toString());
        } catch (Exception e) {
            logger.error(" There was an error updating speed dial on ACO Server: {}" +
                    e.getMessage(), speedDial.toString());
        }
        return isSuccess;
    }

    /**
     * Sends a collection of entries in a single call, wrapped as {"speedDialList": [...]}. An
     * empty collection still sends an empty array. The result follows the same Boolean-cast rule
     * as the other update calls, so a null or non-Boolean reply yields false.
     */
    public boolean sendSpeedDialList(String speedDialId, Collection<SpeedDialEntry> spe, String token){
        logger.debug("importing speed dial entries");
        String api_base = acoServerUrl + "/api/speedDial/addEntryList/" + speedDialId;
        JSONArray jsonArray = convertSpeedDial2ExternalSpeedDial(spe);

        JSONObject jsonBody = new JSONObject();
        jsonBody.put("speedDialList", jsonArray);
        boolean success = false;
        try{
            success = (Boolean)httpClientConnector.post(api_base, null, jsonBody,token);
        } catch(AcoServerClientException acoe){
            logger.error(" There was an error sending the full list of speed dials {} to ACO Server: " +
                    acoe.getMessage(), speedDialId);
        } catch(Exception e) {
            logger.error(" There was an error sending the full list of speed dials {} to ACO Server: " +
                    e.getMessage(), speedDialId);
        }
        return success;
    }

    /**
     * Uploads the file at filePath to the import endpoint, with the id appended directly after
     * "import". Success means only that postFile returned without throwing; the JSON reply is not
     * checked.
     */
    public boolean importCsvFile(String filePath, String token, String id){
        logger.debug("importing csv file");
        String api_base = acoServerUrl + "/api/SpeedDial/import" + id;
        boolean issuccess = false;
        try {
            JSONObject jsonObject = (JSONObject) httpClientConnector.postFile(api_base, token, filePath);
            issuccess = true;
        } catch (AcoServerClientException e) {
            logger.error(" There was an error sending post file/speed dial {} to ACO Server: " +
                    e.getMessage(), id);
        } catch (Exception e) {
            logger.error(" There was an error sending post/speed dial {} to ACO Server: " + e.getMessage(), id);
        }

        return  issuccess;
    }

    /**
     * Adds a single entry, sending lowercase keys taken from the entry's getters; null field
     * values are put into the body as they are. The result is the server's Boolean reply, or false
     * on any exception.
     */
    public boolean addEntryIntoSpeedDial(String speedDialId, SpeedDialEntry spEntry, String token) {
        logger.debug("adding speed dial entry into speed dial id: " + speedDialId);
        String api_base = acoServerUrl + "/api/speedDial/addEntry/" + speedDialId;
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("email", spEntry.getEmail());
        jsonBody.put("department", spEntry.getDepartment());
        jsonBody.put("partition", spEntry.getPartition());
        jsonBody.put("number", spEntry.getNumber());
        jsonBody.put("numberview", spEntry.getNumber_view());
        jsonBody.put("name", spEntry.getName());
        boolean success = false;
        try{
           success = (Boolean)httpClientConnector.put(api_base, null, jsonBody,token);
        } catch(AcoServerClientException acoe){
            logger.error(" There was an error sending add entry to speed dial {} to ACO Server: " +
                    acoe.getMessage(), speedDialId);
        } catch(Exception e) {
            logger.error(" There was an error sending add entry to speed dial {} to ACO Server: " +
                    e.getMessage(), speedDialId);
        }
        return success;
    }

    /**
     * Removes an entry identified by its number and name pair. The request uses PUT to a
     * deleteEntry path rather than an HTTP delete.
     */
    public boolean removeEntryIntoSpeedDial(String speedDialId, String number, String name, String token){
        logger.debug("removing speed dial entry into speed dial id: " + speedDialId);
        String api_base = acoServerUrl + "/api/speedDial/deleteEntry/" + speedDialId;
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("number", number);
        jsonBody.put("name", name);
        boolean success = false;
        try{
            success = (Boolean)httpClientConnector.put(api_base, null, jsonBody,token);
        } catch(AcoServerClientException acoe){
            logger.error(" There was an error sending remove entry to speed dial {}  to ACO Server: " +
                    acoe.getMessage(), speedDialId);
        } catch(Exception e) {
            logger.error(" There was an error sending remove entry to speed dial {}  to ACO Server: " +
                    e.getMessage(), speedDialId);
        }
        return success;
    }

    /**
     * Updates an entry by sending its new fields together with the old entry's name and number.
     * Only those two old fields are read from spOldEntry, so its other fields may be left unset.
     */
    public boolean updateEntryIntoSpeedDial(String speedDialId, SpeedDialEntry spEntry, SpeedDialEntry spOldEntry, String token){
        logger.debug("updating speed dial entry into speed dial id: " + speedDialId);
        String api_base = acoServerUrl + "/api/speedDial/updateEntry/" + speedDialId;
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("email", spEntry.getEmail());
        jsonBody.put("department", spEntry.getDepartment());
        jsonBody.put("partition", spEntry.getPartition());
        jsonBody.put("number", spEntry.getNumber());
        jsonBody.put("numberView", spEntry.getNumber_view());
        jsonBody.put("name", spEntry.getName());
        jsonBody.put("oldName", spOldEntry.getName());
        jsonBody.put("oldNumber", spOldEntry.getNumber());
        boolean  success = false;
        try{
            success = (Boolean)httpClientConnector.put(api_base, null, jsonBody,token);
        } catch(AcoServerClientException acoe){
            logger.error(" There was an error sending update entry to speed dial {} to ACO Server: " +
                    acoe.getMessage(), speedDialId);
        } catch(Exception e) {
            logger.error(" There was an error sending update entry to speed dial {} to ACO Server: " +
                    e.getMessage(), speedDialId);
        }
        return success;
    }

    //Private methods ---------------------------------------------------------
    private List<SpeedDial> convertExternalArraySpeedDialToListSpeedDial(String userExternalId,
                                                                         JSONArray speedDialsJsonList,
                                                                         Long providerId,
                                                                         Long groupId) {
        List<SpeedDial> speedDialList = new ArrayList<>();
        if (speedDialsJsonList == null) {
            return speedDialList;
        }

        JSONObject jsonObject = null;
        // Kept outside the try so the error log can name the item being processed.
        String id = "";
        for (Object speedDialsJson : speedDialsJsonList) {
            jsonObject = (JSONObject) speedDialsJson;
            id = (String) jsonObject.get("Id");
            try {
                SpeedDial speedDial = new SpeedDial();
                // Missing Description or Name become empty strings, so the replace calls below
                // never see null.
                String description = jsonObject.get("Description")!=null ? (String) jsonObject.get("Description") : "";
                String speedDialName = jsonObject.get("Name") != null ? (String) jsonObject.get("Name") : "";
                speedDial.setExternalId((String) jsonObject.get("Id"));
                speedDial.setPrivate((Boolean) jsonObject.get("IsPrivate"));
                // Each apostrophe is doubled; for example, a name of O'Neil is stored as O''Neil.
                speedDial.setDescription(description.replace("'", "''"));
                speedDial.setName(speedDialName.replace("'", "''"));
                speedDial.setOwner(userExternalId);
                speedDial.setProviderId(providerId);
                speedDial.setGroupId(groupId);

                JSONArray speedDialDirectoryUsers = (JSONArray) jsonObject.get("SpeedDialDirectoryUsers");
                // Entries are collected in a HashSet, so whether two entries with the same data
                // collapse into one depends on SpeedDialEntry's equals and hashCode.
                Set<SpeedDialEntry> speedDialEntries = new HashSet<>();
                for (Object object : speedDialDirectoryUsers) {
                    JSONObject json = (JSONObject) object;
                    SpeedDialEntry speedDialEntry = new SpeedDialEntry();
                    String number = json.get("Number")!=null ? (String)json.get("Number") : "";
                    // NumberView falls back to the number; for example, Number "1001" with no
                    // NumberView gives a number_view of "1001".
                    String number_view = json.get("NumberView")!=null ? (String)json.get("NumberView") : number;
                    String name = json.get("Name")!=null ? (String)json.get("Name") : "";
                    String partition = json.get("Partition")!=null ? (String)json.get("Partition"): "";
                    String department = json.get("Department")!=null ? (String)json.get("Department"): "";
                    String email = json.get("Email")!=null ? (String)json.get("Email") : "";

                    speedDialEntry.setNumber(number);
                    speedDialEntry.setNumber_view(number_view);
                    speedDialEntry.setName(name.replaceAll("'", "''") );
                    // The tab name is taken from the speed dial's name, which already has its
                    // apostrophes doubled, so this replaceAll doubles them again. For example,
                    // O'Neil is set as O''Neil on the speed dial and becomes O''''Neil as the tab
                    // name.
                    speedDialEntry.setSpeedDialTabName(speedDial.getName().replaceAll("'", "''"));
                    speedDialEntry.setSpeedDialId(speedDial.getExternalId());
                    speedDialEntry.setOwnerId(userExternalId);
                    speedDialEntry.setProviderId(providerId);
                    speedDialEntry.setGroupId(groupId);
                    speedDialEntry.setPartition(partition.replaceAll("'", "''"));
                    speedDialEntry.setDepartment(department.replaceAll("'", "''"));
                    speedDialEntry.setEmail(email.replaceAll("'", "''"));
                    speedDialEntries.add(speedDialEntry);
                }
                speedDial.setEntries(speedDialEntries);
                speedDialList.add(speedDial);
            } catch(Exception e){
                logger.error(" There was an error processing speed dial " + id + " - " + jsonObject.toString());
            }
        }
        return speedDialList;
    }

    /**
     * Performs the same field mapping as the array converter for a single object, but any
     * exception makes the whole result null instead of skipping one item. This includes a null
     * reply, where the first get throws.
     */
    private SpeedDial convertExternalSpeedDialToSpeedDial(String userExternalId, JSONObject jsonObject,
                                                          Long providerId, Long groupId) {
        SpeedDial speedDial = new SpeedDial();
        String id = "";
        try {
            // Assigned inside the try because jsonObject may be null; the log below then prints
            // "null" through String.valueOf rather than failing a second time.
            id = (String) jsonObject.get("Id");
            String description = jsonObject.get("Description")!=null ? (String) jsonObject.get("Description") : "";
            String speedDialName = jsonObject.get("Name")!=null ? (String) jsonObject.get("Name") : "";
            speedDial.setExternalId((String) jsonObject.get("Id"));
            speedDial.setPrivate((Boolean) jsonObject.get("IsPrivate"));
            speedDial.setDescription(description.replace("'", "''"));
            speedDial.setName(speedDialName.replace("'", "''"));
            speedDial.setOwner(userExternalId);
            speedDial.setProviderId(providerId);
            speedDial.setGroupId(groupId);

            JSONArray speedDialDirectoryUsers = (JSONArray) jsonObject.get("SpeedDialDirectoryUsers");
            Set<SpeedDialEntry> speedDialEntries = new HashSet<>();
            for (Object object : speedDialDirectoryUsers) {
                JSONObject json = (JSONObject) object;
                SpeedDialEntry speedDialEntry = new SpeedDialEntry();
                // this validations done to prevent null pointer exception
                String number = json.get("Number")!=null ? (String)json.get("Number") : "";
                String number_view = json.get("NumberView")!=null ? (String)json.get("NumberView") : number;
                String name = json.get("Name")!=null ? (String)json.get("Name") : "";
                String partition = json.get("Partition")!=null ? (String)json.get("Partition"): "";
                String department = json.get("Department")!=null ? (String)json.get("Department"): "";
                String email = json.get("Email")!=null ? (String)json.get("Email") : "";

                speedDialEntry.setNumber(number);
                speedDialEntry.setNumber_view(number_view);
                speedDialEntry.setName(name.replaceAll("'", "''") );
                speedDialEntry.setSpeedDialTabName(speedDial.getName().replaceAll("'", "''"));
                speedDialEntry.setSpeedDialId(speedDial.getExternalId());
                speedDialEntry.setOwnerId(userExternalId);
                speedDialEntry.setProviderId(providerId);
                speedDialEntry.setGroupId(groupId);
                speedDialEntry.setPartition(partition.replaceAll("'", "''"));
                speedDialEntry.setDepartment(department.replaceAll("'", "''"));
                speedDialEntry.setEmail(email.replaceAll("'", "''"));
                speedDialEntries.add(speedDialEntry);
            }
            speedDial.setEntries(speedDialEntries);

        } catch(Exception e){
            logger.error(" There was an error processing speed dial " + id + " - " + String.valueOf(jsonObject));
            speedDial = null;
        }

        return speedDial;
    }

    /**
     * Builds the outgoing entry array with capitalized keys, the same names the converters read
     * from replies. Values are copied as they stand, so doubled apostrophes from an earlier
     * conversion are sent doubled.
     */
    private JSONArray convertSpeedDial2ExternalSpeedDial(Collection<SpeedDialEntry> speedDialList) {
        JSONArray jsonArray = new JSONArray();
        for (SpeedDialEntry speedDial : speedDialList) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Email", speedDial.getEmail());
            jsonObject.put("Department", speedDial.getDepartment());
            jsonObject.put("Partition", speedDial.getPartition());
            jsonObject.put("Number", speedDial.getNumber());
            jsonObject.put("NumberView", speedDial.getNumber_view());
            jsonObject.put("Name", speedDial.getName());
            jsonArray.add(jsonObject);
        }
        return jsonArray;
    }

    /**
     * Builds the result of a create from the caller's arguments, taking only the Id from the
     * reply. Private is forced to true to match the IsPrivate flag in the create request. With a
     * null json the returned SpeedDial is empty rather than null, though addSpeedDial only calls
     * this after checking for a non-null reply that has an Id.
     */
    private SpeedDial convertSingleJsonToSpeedDial(JSONObject json, String name, String description, Long providerId,
                                                   Long groupId, String ownerExternalId) {
        SpeedDial speedDial = new SpeedDial();
        String id = "";
        try{
            if(json!=null){
                id = (String)json.get("Id");
                speedDial.setName(name);
                speedDial.setOwner(ownerExternalId);
                speedDial.setDescription(description);
                speedDial.setPrivate(true);
                speedDial.setProviderId(providerId);
                speedDial.setGroupId(groupId);
                speedDial.setExternalId((String)json.get("Id"));
            }
        } catch(Exception e){
            // The json reference is non-null in this path because the null case skips the try body
            // entirely.
            logger.error(" There was an error processing speed dial added " + id + " - " + json.toString());
        }
        return speedDial;
    }

    /**
     * Casts the principal from the Spring Security context to User. This requires an authenticated
     * User principal to be present; otherwise getAuthentication or the cast throws.
     */
    private User getCurrentUser() {
        return (User) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
    }

}
