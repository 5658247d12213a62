/*
 * Fetches the current user's group from the ACO server and maps it into a Group. getGroup reads
 * the authenticated User from the Spring Security context and builds the group URL from the
 * configured base URL and that user's group id. It calls the shared HTTP connector with the user's
 * external token and hands the returned JSON object to the converter. Any failure of the call is
 * logged and rethrown as IllegalStateException.
 */
package com.midator.platform.acoserver.proxy;

import com.midator.platform.acoserver.base.AcoServerClientException;
import com.midator.platform.acoserver.base.HttpClientConnector;
import com.midator.platform.services.group.model.Group;
import com.midator.platform.services.security.model.User;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;

@Component("groupProxy")
public class GroupProxy {

    private final Logger logger = LoggerFactory.getLogger(GroupProxy.class);

    @Value("${aco.server.url}")
    private String acoServerUrl;

    @Autowired
    private HttpClientConnector httpClientConnector;

    /**
     * Must run on a thread whose security context holds an authenticated User principal; for group
     * id 42 the request goes to {aco.server.url}/api/groups/42.
     */
    public Group getGroup(){

        User user = getCurrentUser();

        logger.debug("getGroup");
        JSONObject groupResponse = null;

        try {
            String api_base = acoServerUrl+"/api/groups";
            String api = api_base+"/"+user.getGroupId();
            groupResponse = (JSONObject) httpClientConnector.get(api, user.getExternalToken());
        }  catch (AcoServerClientException acoe){
            // Both catch branches wrap the cause in the same IllegalStateException, so callers see
            // one failure type whatever the connector throws; the group id fills the {}
            // placeholder.
            logger.error(" There was an error retrieving group {} from ACO Server: "+acoe.getMessage(), user.getGroupId());
            throw new IllegalStateException("Unable to retrieve group from ACO Server", acoe);
        }
        catch (Exception e){
            logger.error(" There was an error retrieving group {} from ACO Server: "+e.getMessage(), user.getGroupId());
            throw new IllegalStateException("Unable to retrieve group from ACO Server", e);
        }

        return convertExternalGroupToGroup(groupResponse);
    }

    /**
     * A null response yields a new Group with default values; otherwise the device-pool flag is
     * copied and each DepartmentFilter element is stored through toString, so a numeric entry such
     * as 5 becomes "5". Without a DepartmentFilter key the department filter is left unset.
     */
    private Group convertExternalGroupToGroup(JSONObject jsonObject) {
        Group group = new Group();
        boolean devicePoolFilter;
        JSONArray departmentArray;
        if (jsonObject != null) {

            devicePoolFilter = (boolean) jsonObject.get("Devicepoolfilter");
            departmentArray = (JSONArray) jsonObject.get("DepartmentFilter");
            group.setDevicepoolFilter(devicePoolFilter);

            if (departmentArray != null) {
                List<String> departmentFilter = new ArrayList<>();
                for (int i = 0; i < departmentArray.size(); i++) {
                    departmentFilter.add(departmentArray.get(i).toString());
                }
                group.setDepartmentFilter(departmentFilter);
            }

        }

        return group;

    }


    private User getCurrentUser(){
        return (User) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
    }

}
