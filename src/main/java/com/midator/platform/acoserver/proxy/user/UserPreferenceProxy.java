/*
 * Reads and writes the current user's display preferences on the ACO server: line colors and
 * labels, theme and font, table column visibility and page size. Each public method takes the user
 * from the Spring security context, builds a JSON body with one of the private builders, sends it
 * through HttpClientConnector with the user's external token, and turns the reply into a boolean,
 * a map or a JSONObject. The bodies built for saving share one shape: OperatorId, a Type string
 * (Lines, ThemeAndFont, ColumnDS, PaginationDS), an Identifier and a nested
 * UserPreferencePropertyMap. Exceptions raised inside the try blocks are logged and become false,
 * null or defaults rather than reaching the caller.
 */
package com.midator.platform.acoserver.proxy.user;

import com.midator.platform.acoserver.base.AcoServerClientException;
import com.midator.platform.acoserver.base.HttpClientConnector;
import com.midator.platform.services.security.model.User;

import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;

@Component("userPreferenceProxy")
public class UserPreferenceProxy {

    private final Logger logger = LoggerFactory.getLogger(UserPreferenceProxy.class);

    /**
     * Every endpoint path below starts with a slash and is appended directly, so a trailing slash
     * in this property yields a double slash in each URL.
     */
    @Value("${aco.server.url}")
    private String acoServerUrl;
    
    @Autowired
    private HttpClientConnector httpClientConnector;

    
    /**
     * To get saving colorLine map
     * 
     * @param line
     * @return
     */
    public HashMap<String, String> getUserPreferenceByTypeAndIdentifier(String line) {
    	// Fetched before the try, so a missing authentication or a principal of another type
    	// throws to the caller instead of being logged.
    	User user = getCurrentUser();
    	logger.debug("getUserPreferenceByTypeAndIdentifier");
    	HashMap<String, String> userPreferenceMap = null;
    	try {
    		String api_base = acoServerUrl + "/api/UserPreference/type";
    		String api = api_base + "/Lines";
    		
    		// Uses lowercase identifier and type keys, unlike the capitalised keys the save bodies
    		// use.
    		JSONObject userPreferencePropertiesJsonObj = new JSONObject();
    		userPreferencePropertiesJsonObj.put("identifier", line);
    		userPreferencePropertiesJsonObj.put("type", "Lines");
    		// The reply is cast to HashMap; a reply of another type throws ClassCastException,
    		// which is caught below and leaves the result null.
    		userPreferenceMap = (HashMap<String, String>) httpClientConnector.getWithEntity(api, userPreferencePropertiesJsonObj, user.getExternalToken());

    	} catch (AcoServerClientException acoe) {
    		logger.error(" There was an error retrieving userPreferenecs {} and line {} from ACO Server: " + acoe.getMessage() , user.getEmail(), line);
        } catch (Exception e) {
        	logger.error(" There was an error retrieving userPreferences {} and line {} from ACO Server: " + e.getMessage() , user.getEmail(), line);
        }
    	// Null whenever the call failed, so callers must handle null as well as an empty map.
    	return userPreferenceMap;
    }
    
    /**
     * To save lines color change between Map
     * @param userPreferenceMap
     * @return
     */
    public boolean saveColorLine(Map<String, String> userPreferenceMap) {
    	// The user supplies the token here and, inside the body builder, the OperatorId.
    	User user = getCurrentUser();
    	logger.debug("saveColorLine");
    	JSONObject userPreferenceJson	   = null;
    	JSONObject userPreferenceResponse  = null;
    	boolean	   isSaved				   = false;
    	
    	// Runs outside the try: a null input map throws to the caller, while missing keys just put
    	// null values for color or label into the body.
    	userPreferenceJson = convertToExternalUserLinePreference(userPreferenceMap.get("line"), userPreferenceMap.get("color"), userPreferenceMap.get("label"));
    	try {
    		String api_base = acoServerUrl + "/api/UserPreference";
    		userPreferenceResponse = (JSONObject) httpClientConnector.post(api_base, null, userPreferenceJson, user.getExternalToken());
    		// Counts as saved only when the reply is an object with a non-null Id; a null reply or
    		// one without Id gives false even though no exception occurred.
    		isSaved = (userPreferenceResponse != null && userPreferenceResponse.get("Id") != null);
    	} catch (AcoServerClientException acoe) {
    		// Both catch blocks log the user's email and the full request body through the
    		// placeholders.
    		logger.error(" There was an error storing userPreferenecs {} and pref {} from ACO Server: " + acoe.getMessage() , user.getEmail(), userPreferenceJson.toString());
        } catch (Exception e) {
        	logger.error(" There was an error storing userPreferenecs {} and pref {} from ACO Server: " + e.getMessage() , user.getEmail(), userPreferenceJson.toString());
        }
    	return isSaved;
    }
    
    /**
     * To update lines color change between Map 
     * @param userPreferenceMap
     * @return
     */
    public boolean updateColorLine(Map<String, String> userPreferenceMap) {
    	User user = getCurrentUser();
    	logger.debug("updateColorLine");
    	JSONObject userPreferenceJson	  = null;
    	JSONObject userPreferenceResponse = null;
    	// Unlike the save path, the update sends the flat body from
    	// convertToExternalUserLinePreferenceMap, with no OperatorId or Type, by PUT to the Lines
    	// type endpoint.
    	userPreferenceJson = convertToExternalUserLinePreferenceMap(userPreferenceMap.get("line"), userPreferenceMap.get("color"), userPreferenceMap.get("label"));
    	boolean isSuccess = false;
    	try {
    		String api_base = acoServerUrl + "/api/UserPreference/type";
    		String api = api_base + "/Lines";
    		userPreferenceResponse = (JSONObject) httpClientConnector.put(api, null, userPreferenceJson, user.getExternalToken());
    		// Same success rule as saveColorLine: the PUT reply must carry a non-null Id.
    		isSuccess = (userPreferenceResponse != null && userPreferenceResponse.get("Id") != null);
    	} catch (AcoServerClientException acoe) {
    		logger.error(" There was an error updating user preferences {} and pref {} from ACO Server: " + acoe.getMessage() , user.getEmail(), userPreferenceJson);
        } catch (Exception e) {
        	logger.error(" There was an error updating user preferences {} and pref {} from ACO Server: " + e.getMessage() , user.getEmail(), userPreferenceJson);
        }
    	return isSuccess;
    }
    

    /**
     * To save lines label change between Map  
     * @param userPreferenceMap
     * @return
     */
    public boolean saveLabelLine(Map<String, String> userPreferenceMap) {
    	User user = getCurrentUser();
    	logger.debug("saveColorLine");
    	JSONObject userPreferenceJson = null;
    	JSONObject userPreferenceResponse = null;
    	boolean issuccess = false;
    	// Builds the same body and posts to the same endpoint as saveColorLine, so a label save
    	// also sends whatever color the map holds, or null if it holds none.
    	userPreferenceJson = convertToExternalUserLinePreference(userPreferenceMap.get("line"), userPreferenceMap.get("color"), userPreferenceMap.get("label"));
    	try {
    		String api_base = acoServerUrl + "/api/UserPreference";
    		userPreferenceResponse = (JSONObject) httpClientConnector.post(api_base, null, userPreferenceJson, user.getExternalToken());
    		issuccess = (userPreferenceResponse != null && userPreferenceResponse.get("Id") != null);
    	} catch (AcoServerClientException acoe) {
    		logger.error(" There was an error storing userPreferenecs {} and pref {} on ACO Server: " + acoe.getMessage() , user.getEmail(), userPreferenceJson.toString());
        } catch (Exception e) {
        	logger.error(" There was an error storing userPreferenecs {} and pref {} on ACO Server: " + e.getMessage() , user.getEmail(), userPreferenceJson.toString());
        }
    	return issuccess;
    }
    

    /**
     * To update lines label change between map   
     * @param userPreferenceMap
     * @return
     */
    public boolean updateLabelLine(Map<String, String> userPreferenceMap) {
    	User user = getCurrentUser();
    	logger.debug("updateColorLine");
    	JSONObject userPreferenceJson = null;
    	userPreferenceJson = convertToExternalUserLinePreferenceMap(userPreferenceMap.get("line"), userPreferenceMap.get("color"), userPreferenceMap.get("label"));
    	boolean	isSuccess = false;
    	try {
    		String api_base = acoServerUrl + "/api/UserPreference/type";
    		String api = api_base + "/Lines";
    		httpClientConnector.put(api, null, userPreferenceJson, user.getExternalToken());
        	// The PUT reply is not inspected: success here means only that no exception was
        	// thrown, whereas updateColorLine also requires an Id in the reply.
        	isSuccess = true;
    	} catch (AcoServerClientException acoe) {
    		logger.error(" There was an error updating user preferences {} and pref {} from ACO Server: " + acoe.getMessage() , user.getEmail(), userPreferenceJson);
        } catch (Exception e) {
        	logger.error(" There was an error updating user preferences {} and pref {} from ACO Server: " + e.getMessage() , user.getEmail(), userPreferenceJson);
        }
    	return isSuccess;
    }
    

    /**
     * To save the theme and line change between Map 
     * 
     * @param externalId
     * @param userPreferenceMap
     * @return
     */
    public boolean saveThemeAndLine(String externalId, Map<String, String> userPreferenceMap) {
    	User user = getCurrentUser();
    	logger.debug("saveThemeAndLine");
    	JSONObject userPreferenceJson = null;
    	JSONObject userPreferenceResponse = null;
    	boolean issuccess = false;
    	// Identifier is the externalId argument while OperatorId stays the logged-in user's id;
    	// theme, fontSize and fontStyle are read from the map and sent as theme, fontsize and
    	// fontstyle.
    	userPreferenceJson = convertToExternalUserThemeAndFontPreference(externalId, userPreferenceMap.get("theme"), userPreferenceMap.get("fontSize"), userPreferenceMap.get("fontStyle"));
    	try {
    		String api_base = acoServerUrl + "/api/UserPreference";
    		userPreferenceResponse = (JSONObject) httpClientConnector.post(api_base, null, userPreferenceJson, user.getExternalToken());
    		issuccess = (userPreferenceResponse != null && userPreferenceResponse.get("Id") != null);
    	} catch (AcoServerClientException acoe) {
    		logger.error(" There was an error storing userPreferenecs {} and pref {} on ACO Server: " + acoe.getMessage() , user.getEmail(), userPreferenceJson.toString());
        } catch (Exception e) {
        	logger.error(" There was an error storing userPreferenecs {} and pref {} on ACO Server: " + e.getMessage() , user.getEmail(), userPreferenceJson.toString());
        }
    	return issuccess;
    }
      
    /**
     * To get the column preferences of the current user
     * @return
     */
    public JSONObject getColumns() {
    	User user = getCurrentUser();
    	JSONObject userPreferenceJson = new JSONObject();
    	// Starts as an empty object, not null, so when the post throws, the check below finds no
    	// property map and an empty object is returned.
    	JSONObject userPreferenceResponse  = new JSONObject();
    	// OperatorId and Identifier both carry the user's external id with Type ColumnDS, the same
    	// keys getColumnShowJson writes when a column is hidden or shown.
    	userPreferenceJson.put("OperatorId", user.getExternalId());
    	userPreferenceJson.put("Type", "ColumnDS");
    	userPreferenceJson.put("Identifier", user.getExternalId());
    	try {
    		 String api_base = acoServerUrl + "/api/UserPreference/columns";
    		 userPreferenceResponse = (JSONObject) httpClientConnector.post(api_base, null, userPreferenceJson, user.getExternalToken());
    	} catch (AcoServerClientException acoe) {
    		logger.error(" There was an error getting user preferences columns DS from ACO Server: "  + acoe.getMessage());
        } catch (Exception e) {
         	logger.error(" There was an error getting user preferences columns DS from ACO Server: " + e.getMessage());
        }
    	JSONObject x = new JSONObject();
    	// Returns only the nested UserPreferencePropertyMap of the reply, or an empty object when
    	// the reply is null, lacks the map or the call failed.
    	if ( userPreferenceResponse != null && userPreferenceResponse.get("UserPreferencePropertyMap") != null) {
    		x = (JSONObject)userPreferenceResponse.get("UserPreferencePropertyMap");
    	}
        return x;
    } 
    
    
    /**
     * To save columnhide change
     * @param columIndex
     * @return
     */
    public boolean columnhide(String columIndex) {
    	User user = getCurrentUser();
    	logger.debug("saveColumnHide");
    	JSONObject userPreferenceJson = null;
    	JSONObject userPreferenceResponse = null;
    	boolean isSuccess = false;
    	// getColumnShowJson stores "true" when its flag is true, and this passes false, so hiding
    	// writes "false" for the column, e.g. columnhide("3") sends {"3":"false"}.
    	userPreferenceJson = getColumnShowJson(columIndex, false);
    	try {
    		 String api_base = acoServerUrl + "/api/UserPreference/column";
    		 userPreferenceResponse = (JSONObject) httpClientConnector.post(api_base, null, userPreferenceJson, user.getExternalToken());
    		 isSuccess = (userPreferenceResponse != null && userPreferenceResponse.get("Id") != null) ;
    	} catch (AcoServerClientException acoe) {
    		logger.error(" There was an error setting user preferences column as hide on ACO Server: "  + acoe.getMessage());
        } catch (Exception e) {
         	logger.error(" There was an error storing user preferences column as hide on ACO Server: " + e.getMessage());
        }
    	return isSuccess;
    } 
    
    
    /**
     * To save columnshow change
     * @param columIndex
     * @return
     */
    public boolean columnshow(String columIndex) {
    	User user = getCurrentUser();
    	logger.debug("saveColumnShow");    	
    	JSONObject userPreferenceJson = null;
    	JSONObject userPreferenceResponse = null;
    	boolean isSuccess = false;
    	// Same body and endpoint as columnhide, with the flag true so the column is stored as
    	// "true".
    	userPreferenceJson = getColumnShowJson(columIndex, true );
    	try {
    		 String api_base = acoServerUrl + "/api/UserPreference/column";
    		 userPreferenceResponse = (JSONObject) httpClientConnector.post(api_base, null, userPreferenceJson, user.getExternalToken());
    		 isSuccess = (userPreferenceResponse != null && userPreferenceResponse.get("Id") != null) ;
    	} catch (AcoServerClientException acoe) {
    		logger.error(" There was an error setting user preferences column as show on ACO Server: "  + acoe.getMessage());
        } catch (Exception e) {
         	logger.error(" There was an error storing user preferences column as show on ACO Server: " + e.getMessage());
        }
    	return isSuccess;
    } 
    
    /**
     * To save pagination change
     * 
     * @param value
     * @return
     */
    public boolean pagination(String value) {
    	User user = getCurrentUser();
    	logger.debug("pagination");
    	JSONObject userPreferenceJson = null;
    	JSONObject userPreferenceResponse = null;
    	boolean isSuccess = false;
    	// Built outside the try, so a failure to read the current user reaches the caller.
    	userPreferenceJson = getPaginationJson(value);
    	try {
    		 String api_base = acoServerUrl + "/api/UserPreference/pagination";
    		 userPreferenceResponse = (JSONObject) httpClientConnector.post(api_base, null, userPreferenceJson, user.getExternalToken());
    		 isSuccess = (userPreferenceResponse != null && userPreferenceResponse.get("Id") != null);
    	} catch (AcoServerClientException acoe) {
    		// The request body fills the {} placeholder; the exception message is concatenated
    		// into the pattern.
    		logger.error(" There was an error storing user preferences of pagination from ACO Server: {} "  + acoe.getMessage() , userPreferenceJson);
        } catch (Exception e) {
        	logger.error(" There was an error storing user preferences of pagination from ACO Server: {} " + e.getMessage() , userPreferenceJson);
        }
    	return isSuccess;
    }
    
    
    /**
     * getColumnShowJson is a helping method
     * @param columIndex
     * @param hide
     * @return
     */
    private JSONObject  getColumnShowJson(String columIndex, boolean hide) {
    	// Reads the security context again, so the builder must run on the same authenticated
    	// thread as its caller.
    	User user = getCurrentUser();
    	JSONObject userPreferenceJsonObj = new JSONObject();
    	userPreferenceJsonObj.put("OperatorId", user.getExternalId());
    	userPreferenceJsonObj.put("Type", "ColumnDS");
    	userPreferenceJsonObj.put("Identifier", user.getExternalId());
    	JSONObject userPreferencePropertiesJsonObj = new JSONObject();
    	// The column index string becomes the single property key; e.g. index "2" with the flag
    	// true gives {"2":"true"}.
    	userPreferencePropertiesJsonObj.put(columIndex, hide ? "true" : "false");
    	userPreferenceJsonObj.put("UserPreferencePropertyMap", userPreferencePropertiesJsonObj);
    	return userPreferenceJsonObj;
    }
    
    
    /**
     * getPaginationJson
     * @param value
     * @return
     */
    private JSONObject  getPaginationJson(String value) {
    	User user = getCurrentUser();
    	JSONObject userPreferenceJsonObj = new JSONObject();
    	userPreferenceJsonObj.put("OperatorId", user.getExternalId());
    	userPreferenceJsonObj.put("Type", "PaginationDS");
    	userPreferenceJsonObj.put("Identifier", user.getExternalId());
    	JSONObject userPreferencePropertiesJsonObj = new JSONObject();
    	// The empty-string concatenation turns a null value into the text "null" instead of a JSON
    	// null.
    	userPreferencePropertiesJsonObj.put("pagination", "" + value);
    	userPreferenceJsonObj.put("UserPreferencePropertyMap", userPreferencePropertiesJsonObj);
    	return userPreferenceJsonObj;
    }
    
    
    /**
     * To get the pagination preferences, defaulting to 100
     * @return
     */
    public JSONObject getPaginations() {
    	User user = getCurrentUser();
    	JSONObject userPreferenceJson = new JSONObject();
    	JSONObject userPreferenceResponse  = new JSONObject();
    	// Lookup keys match those getPaginationJson writes: the user's external id twice and Type
    	// PaginationDS.
    	userPreferenceJson.put("OperatorId", user.getExternalId());
    	userPreferenceJson.put("Type", "PaginationDS");
    	userPreferenceJson.put("Identifier", user.getExternalId());
    	try {
    		 String api_base = acoServerUrl + "/api/UserPreference/paginations";
    		 userPreferenceResponse = (JSONObject) httpClientConnector.post(api_base, null, userPreferenceJson, user.getExternalToken());
    	} catch (AcoServerClientException acoe) {
    		logger.error(" There was an error getting all pagination user preferences from ACO Server: "  + acoe.getMessage());
        } catch (Exception e) {
         	logger.error(" There was an error getting all pagination user preferences from ACO Server: " + e.getMessage());
        }
    	// Default result {"pagination":"100"}, returned as is when the call failed or the reply
    	// has no property map.
    	String value = "100";
    	String key = "pagination";
		JSONObject paginations = new JSONObject();
    	paginations.put(key, value);
    	
    	if ( userPreferenceResponse != null && userPreferenceResponse.get("UserPreferencePropertyMap") != null) {
    		// From here the server's own map object is returned and changed in place, keeping any
    		// other keys it holds.
    		paginations = (JSONObject)userPreferenceResponse.get("UserPreferencePropertyMap");
    		try {
    			// A non-String value throws ClassCastException, caught below; value then stays
    			// "100" and the map is returned unchanged.
    			value = (String)paginations.get(key);
        		// Null, empty or "0" fall back to "100"; e.g. "0" becomes "100" while "25" is
        		// kept.
        		if ( value == null || value.equals("") || value.equals("0")) {
        			value = "100";
        		} 
        		paginations.put(key, value);
    		} catch (Exception e) {
    			logger.error(" There was an error calculating  pagination {} : {} " + e.getMessage(), value, paginations.toString());
    		}
    	} 
        return paginations;
    } 
    
    
    /**
     * getDirectorySourcePreferences to combine column and pagination preferences
     * @return
     */
    public JSONObject getDirectorySourcePreferences() {
    	// Makes two separate server calls, columns then paginations, each with its own error
    	// handling, so one part can be empty or defaulted while the other holds data.
    	JSONObject userPreferenceJson = new JSONObject();
    	userPreferenceJson.put("ColumnOption", getColumns());
    	userPreferenceJson.put("PaginationOption", getPaginations());
    	return userPreferenceJson;
    }
    
    /**
     * Adjust color and line change Map with the user external id
     * for the api call body.
     * @param line
     * @param color
     * @param label
     * @return
     */
    private JSONObject convertToExternalUserLinePreference(String line, String color, String label) {
    	User user = getCurrentUser();
    	JSONObject userPreferenceJsonObj = new JSONObject();
    	userPreferenceJsonObj.put("OperatorId", user.getExternalId());
    	userPreferenceJsonObj.put("Type", "Lines");
    	// Identifier is the line itself and OperatorId is the user; color and label go into the
    	// nested property map, null where the input map had no entry.
    	userPreferenceJsonObj.put("Identifier", line);
    	JSONObject userPreferencePropertiesJsonObj = new JSONObject();
    	userPreferencePropertiesJsonObj.put("color", color);
    	userPreferencePropertiesJsonObj.put("label", label);
    	userPreferenceJsonObj.put("UserPreferencePropertyMap", userPreferencePropertiesJsonObj);
    	return userPreferenceJsonObj;
    }

    
    /**
     * Adjust color and line change Map
     * for the api call body.
     * @param line
     * @param color
     * @param label
     * @return
     */
    private JSONObject convertToExternalUserLinePreferenceMap(String line, String color, String label) {
    	// A flat object with lowercase keys and no OperatorId or Type; the two PUT update methods
    	// are its only callers.
    	JSONObject userPreferencePropertiesJsonObj = new JSONObject();
    	userPreferencePropertiesJsonObj.put("label", label);
    	userPreferencePropertiesJsonObj.put("color", color);
    	userPreferencePropertiesJsonObj.put("identifier", line);
    	return userPreferencePropertiesJsonObj;
    }
    
    /**
     * Adjust theme and line change Map user external id 
     * for the api call body.
     * 
     * @param externalUserId
     * @param theme
     * @param fontSize
     * @param fontStyle
     * @return
     */
    private JSONObject convertToExternalUserThemeAndFontPreference(String externalUserId, String theme, String fontSize, String fontStyle) {
    	User user = getCurrentUser();
    	JSONObject userPreferenceJsonObj = new JSONObject();
    	userPreferenceJsonObj.put("OperatorId", user.getExternalId());
    	userPreferenceJsonObj.put("Type", "ThemeAndFont");
    	// Need externalUser id
    	userPreferenceJsonObj.put("Identifier", externalUserId);
    	JSONObject userPreferencePropertiesJsonObj = new JSONObject();
    	userPreferencePropertiesJsonObj.put("theme", theme);
    	userPreferencePropertiesJsonObj.put("fontsize", fontSize);
    	userPreferencePropertiesJsonObj.put("fontstyle", fontStyle);
    	userPreferenceJsonObj.put("UserPreferencePropertyMap", userPreferencePropertiesJsonObj);
    	return userPreferenceJsonObj;
    }
    
    
    /**
     * 
     * getCurrentUser
     * 
     * @return
     */
    private User getCurrentUser() {
    	 	// Needs an authenticated Spring Security context whose principal is this User class:
    	 	// with no authentication, getAuthentication() returns null and the chain throws
    	 	// NullPointerException, and another principal type throws ClassCastException. Every
    	 	// call site is outside a try, so either exception reaches the public method's caller.
    	 	return (User)SecurityContextHolder.getContext().getAuthentication().getPrincipal();
     }
}
