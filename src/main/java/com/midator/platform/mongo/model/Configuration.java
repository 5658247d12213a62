/*
 * Holds one configuration record that Spring Data MongoDB maps to a document in the configurations
 * collection. The fields are grouped as follows: server slots and NAT addresses, service
 * credentials, voicemail and partition strings, several sets of directory-source settings, mail
 * and queue settings, user display limits and timers, feature flags, and sync bookkeeping. Every
 * accessor reads or writes exactly one field, with no check, conversion or copy. The only
 * behaviour is the defaults, set by field initializers and then by the private constructor, plus
 * toString. No call order is required, and no field depends on another inside the class.
 */
package com.midator.platform.mongo.model;

import java.util.List;

import org.joda.time.DateTime;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * Spring Data MongoDB stores each field under a document key named after the field by default.
 * Renaming a field therefore leaves values saved under the old key unread, and the field falls
 * back to its default.
 */
@Document(collection = "configurations")
public class Configuration extends BaseEntity {

    /**
     * Both rule lists start null, not empty, so readers must handle null until a list is set. The
     * DialDirRule elements are kept exactly as supplied.
     */
    private List<DialDirRule> dialRules;
    /**
     * This has the same element type as dialRules but is a separate list. Nothing in this class
     * merges, compares or synchronises the two.
     */
    private List<DialDirRule> dirRules;
    /**
     * No setter in this class touches lastModified. It changes only through setLastModified, so
     * code that edits other settings must update it explicitly if it relies on it.
     */
    private DateTime lastModified;

    /**
     * This flag starts true on a new instance, while every other boolean here starts false. The
     * field keeps its is prefix, but the accessors are named isConsoleManageByServer and
     * setConsoleManageByServer.
     */
    private boolean isConsoleManageByServer = true;

    private String acoServerIp;
    /**
     * The three server slots are separate strings, not a list. Unused slots stay null, and nothing
     * here validates, orders or deduplicates them.
     */
    private String cucmServer1;
    private String cucmServer2;
    private String cucmServer3;

    /**
     * These are numbered like the cucmServer slots, but nothing in this class links slot n here to
     * slot n there.
     */
    private String jtapiNatAddress1;
    private String jtapiNatAddress2;
    private String jtapiNatAddress3;

    /**
     * Credentials are plain String fields passed through unchanged. Whatever is set is what gets
     * stored in the document and returned by the getter.
     */
    private String cucmApplicationUsername;
    private String cucmApplicationPassword;
    private String axlServer1;
    private String axlServer2;
    private String axlServer3;

    private String axlServiceUsername;
    private String axlServicePassword;

    /**
     * The voicemail and partition values are single free-form strings.
     * partitionConfigurationAllowedPartitions holds one String even though its name is plural, so
     * any multi-value format is up to the callers.
     */
    private String voicemailTransferPrefix;
    private String voicemailPilotNumber;
    private String voicemailAllowedParkingPartition;
    private String partitionConfigurationAllowedPartitions;

    /**
     * The directory type is a free String. Every directory group below is kept whatever the type
     * is, and changing the type does not clear the settings of the other groups.
     */
    private String directorySourceType;
    private String directorySourceRemoteCSVPath;

    /**
     * The LDAP group holds both a whole connection string and its parts (protocol, server, port,
     * root). Each part is stored independently, so changing one never updates another.
     */
    private String directorySourceLDAPAuthMethod;
    private String directorySourceLDAPConnectionString;
    private String directorySourceLDAPBasedn;
    private String directorySourceLDAPProtocol;
    private String directorySourceLDAPServer;
    private String directorySourceLDAPPort;
    private String directorySourceLDAPRoot;
    private String directorySourceLDAPUsername;
    private String directorySourceLDAPPassword;
    private String directorySourceLDAPSearchFilter;
    private String directorySourceLDAPFieldMapping;

    /**
     * This starts false. The directory CUCM fields below are kept whatever the flag says, and
     * nothing here copies the main cucmServer or credential values into them when it is true.
     */
    private boolean directorySourceUseSameSettingsAsConfig;
    private String directorySourceCUCM_Server_1;
    private String directorySourceCUCM_Server_2;
    private String directorySourceCUCM_Server_3;
    private String directorySourceCUCM_Username;
    private String directorySourceCUCM_Password;

    /**
     * This is a second, unprefixed set of directory fields alongside the LDAP-prefixed ones. Each
     * has its own accessor and document key, so a value set in one group is not visible through
     * the other.
     */
    private String directorySourceAuthMethod;
    private String directorySourceConnectionString;
    private String directorySourceUsername;
    private String directorySourcePassword;
    private String directorySourceSearchFilter;
    private String directorySourceFieldMapping;
    private String directorySourceUDSUrl;
    private String directorySourceId;

    /**
     * Mail-server settings are stored as strings. exchangeVersion is not parsed or checked here.
     */
    private String exchangeURL;
    private String exchangeUserID;
    private String exchangePassword;
    private String exchangeVersion;

    /**
     * queueHuntPilotNumbers is a single String, so storing several numbers depends on a format the
     * callers agree on.
     */
    private String queueServerURL;
    private String queueUsername;
    private String queuePassword;
    private String queueHuntPilotNumbers;

    private String settingsNewPassword;

    /**
     * Field initializers run before the constructor body. A new instance therefore starts with
     * chunk size 1, display limits 64, 64 and 200, and thresholds 60 and 120. Values from a stored
     * document replace these when it is read.
     */
    private int userParamAxlRequestChunkSize = 1;
    private int userParamDisplayedSpeedDialsLimit = 64;
    private int userParamDisplayedDirectoriesLimit = 64;
    private int userParamDisplayedCallHistoryLimit = 200;
    /**
     * Each warning and error pair defaults to 60 and 120, so the warning comes first. The setters
     * accept any int, including zero, negatives, or a warning larger than its error.
     */
    private int userParamParkedCallWarningAfter = 60;
    private int userParamParkedCallErrorAfter = 120;
    /**
     * This field has no initializer. The private constructor sets it to 600, so a new instance
     * reads 600 rather than the Java default of 0.
     */
    private int userParamNotesRetentionTime;
    private int userParamCallHoldTimeWarningAfter = 60;
    private int userParamCallHoldTimeErrorAfter = 120;
    /**
     * Both flags start false. The constructor assigns false to debug logging again, which matches
     * the value it already had.
     */
    private boolean userParamApplicationAutoFocus;
    private boolean userParamEnableDebugLogging;

    private boolean enableReporting;
    /**
     * hasGroups is an int, not a boolean, and starts at 0. This class gives no meaning to
     * particular values.
     */
    private int hasGroups;

    private boolean disableHLOGButton;
    
    /**
     * The license key is held as given, with no format or validity check in this class.
     */
    private String licenseKey;
    
    /**
     * This unnumbered address is the first of three slots; cucmNatAddress2 and cucmNatAddress3 are
     * declared further down.
     */
    private String cucmNatAddress;

    /**
     * These accessors for syncStatus come before the field declaration. Java allows members in any
     * order, so the position has no effect.
     */
    public String getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(String syncStatus) {
        this.syncStatus = syncStatus;
    }

    public DateTime getLastSync() {
        return lastSync;
    }

    public void setLastSync(DateTime lastSync) {
        this.lastSync = lastSync;
    }

    /**
     * lastSync starts null, so callers must handle a configuration that has never recorded a sync.
     */
    private DateTime lastSync;
    /**
     * syncStatus is a free String. The constructor seeds it with NEEDED_SYNCUP, and only
     * setSyncStatus changes it afterwards.
     */
    private String syncStatus;

    private String cucmNatAddress2;
    private String cucmNatAddress3;
    /**
     * These addresses are stored separately from the server slots. Setting one does not change
     * cucmServer or axlServer values.
     */
    private String ipToUseForAxlCUCM;
    private String ipToUseForCUCM;
    /**
     * The flags in this block start false. hLogInterval starts at 0, and no unit or range is given
     * here.
     */
    private boolean deviceSelection;
    /**
     * axlVersion is stored as text, and nothing here parses or compares it.
     */
    private String axlVersion;
    private boolean blindTransfer;
    private boolean cacheDirectory;
    private boolean deviceList;
    private int hLogInterval;

    /**
     * The constructor is private, so code outside this class cannot write new Configuration(), but
     * Spring Data MongoDB can still create instances reflectively. Because it runs after the field
     * initializers, its three assignments take effect over any declared default.
     */
    private Configuration() {

        this.userParamNotesRetentionTime = 600;
        this.userParamEnableDebugLogging = false;
        // A new configuration is marked as needing a sync until setSyncStatus records another
        // state.
        this.syncStatus = "NEEDED_SYNCUP";
    }


    /**
     * This returns the stored list itself, not a copy. Adding or removing elements through the
     * result changes this entity, and the result is null until a list is set.
     */
    public List<DialDirRule> getDialRules() {
        return this.dialRules;
    }

    /**
     * This keeps the caller's list reference, so later changes the caller makes to that list
     * appear here. Passing null removes the rules.
     */
    public void setDialRules(List<DialDirRule> dialRules) {
        this.dialRules = dialRules;
    }

    /**
     * Like getDialRules, this exposes the live list, or null if none has been set.
     */
    public List<DialDirRule> getDirRules() {
        return this.dirRules;
    }

    public void setDirRules(List<DialDirRule> dirRules) {
        this.dirRules = dirRules;
    }

    public DateTime getLastModified() {
        return this.lastModified;
    }

    /**
     * Any DateTime, including null, is accepted. No clock is read here.
     */
    public void setLastModified(DateTime lastModified) {
        this.lastModified = lastModified;
    }

    /**
     * The accessor names drop the field's is prefix. JavaBeans introspection therefore sees a
     * property called consoleManageByServer.
     */
    public boolean isConsoleManageByServer() {
        return this.isConsoleManageByServer;
    }

    /**
     * The parameter is named without the prefix, but it writes the same isConsoleManageByServer
     * field.
     */
    public void setConsoleManageByServer(boolean consoleManageByServer) {
        this.isConsoleManageByServer = consoleManageByServer;
    }

    public String getAcoServerIp() {
        return this.acoServerIp;
    }

    public void setAcoServerIp(String acoServerIp) {
        this.acoServerIp = acoServerIp;
    }

    /**
     * Returns null when the slot was never filled. Callers that walk slots 1 to 3 must skip null
     * ones.
     */
    public String getCucmServer1() {
        return this.cucmServer1;
    }

    public void setCucmServer1(String cucmServer1) {
        this.cucmServer1 = cucmServer1;
    }

    public String getCucmServer2() {
        return this.cucmServer2;
    }

    public void setCucmServer2(String cucmServer2) {
        this.cucmServer2 = cucmServer2;
    }

    public String getCucmServer3() {
        return this.cucmServer3;
    }

    public void setCucmServer3(String cucmServer3) {
        this.cucmServer3 = cucmServer3;
    }

    public String getJtapiNatAddress1() {
        return this.jtapiNatAddress1;
    }

    public void setJtapiNatAddress1(String jtapiNatAddress1) {
        this.jtapiNatAddress1 = jtapiNatAddress1;
    }

    public String getJtapiNatAddress2() {
        return this.jtapiNatAddress2;
    }

    public void setJtapiNatAddress2(String jtapiNatAddress2) {
        this.jtapiNatAddress2 = jtapiNatAddress2;
    }

    public String getJtapiNatAddress3() {
        return this.jtapiNatAddress3;
    }

    public void setJtapiNatAddress3(String jtapiNatAddress3) {
        this.jtapiNatAddress3 = jtapiNatAddress3;
    }

    public String getCucmApplicationUsername() {
        return this.cucmApplicationUsername;
    }

    public void setCucmApplicationUsername(String cucmApplicationUsername) {
        this.cucmApplicationUsername = cucmApplicationUsername;
    }

    /**
     * Returns the stored text exactly as set, with no masking.
     */
    public String getCucmApplicationPassword() {
        return this.cucmApplicationPassword;
    }

    public void setCucmApplicationPassword(String cucmApplicationPassword) {
        this.cucmApplicationPassword = cucmApplicationPassword;
    }

    public String getAxlServer1() {
        return this.axlServer1;
    }

    public void setAxlServer1(String axlServer1) {
        this.axlServer1 = axlServer1;
    }

    public String getAxlServer2() {
        return this.axlServer2;
    }

    public void setAxlServer2(String axlServer2) {
        this.axlServer2 = axlServer2;
    }

    public String getAxlServer3() {
        return this.axlServer3;
    }

    public void setAxlServer3(String axlServer3) {
        this.axlServer3 = axlServer3;
    }

    public String getAxlServiceUsername() {
        return this.axlServiceUsername;
    }

    public void setAxlServiceUsername(String axlServiceUsername) {
        this.axlServiceUsername = axlServiceUsername;
    }

    public String getAxlServicePassword() {
        return this.axlServicePassword;
    }

    /**
     * The value is stored unchanged. No trimming or encoding happens before it reaches the
     * document.
     */
    public void setAxlServicePassword(String axlServicePassword) {
        this.axlServicePassword = axlServicePassword;
    }

    public String getVoicemailTransferPrefix() {
        return this.voicemailTransferPrefix;
    }

    public void setVoicemailTransferPrefix(String voicemailTransferPrefix) {
        this.voicemailTransferPrefix = voicemailTransferPrefix;
    }

    public String getVoicemailPilotNumber() {
        return this.voicemailPilotNumber;
    }

    public void setVoicemailPilotNumber(String voicemailPilotNumber) {
        this.voicemailPilotNumber = voicemailPilotNumber;
    }

    public String getVoicemailAllowedParkingPartition() {
        return this.voicemailAllowedParkingPartition;
    }

    public void setVoicemailAllowedParkingPartition(String voicemailAllowedParkingPartition) {
        this.voicemailAllowedParkingPartition = voicemailAllowedParkingPartition;
    }

    public String getPartitionConfigurationAllowedPartitions() {
        return this.partitionConfigurationAllowedPartitions;
    }

    public void setPartitionConfigurationAllowedPartitions(String partitionConfigurationAllowedPartitions) {
        this.partitionConfigurationAllowedPartitions = partitionConfigurationAllowedPartitions;
    }

    public String getDirectorySourceType() {
        return this.directorySourceType;
    }

    /**
     * Any string is accepted, including values that match none of the directory groups.
     */
    public void setDirectorySourceType(String directorySourceType) {
        this.directorySourceType = directorySourceType;
    }

    public String getDirectorySourceRemoteCSVPath() {
        return this.directorySourceRemoteCSVPath;
    }

    public void setDirectorySourceRemoteCSVPath(String directorySourceRemoteCSVPath) {
        this.directorySourceRemoteCSVPath = directorySourceRemoteCSVPath;
    }

    public String getDirectorySourceLDAPAuthMethod() {
        return this.directorySourceLDAPAuthMethod;
    }

    public void setDirectorySourceLDAPAuthMethod(String directorySourceLDAPAuthMethod) {
        this.directorySourceLDAPAuthMethod = directorySourceLDAPAuthMethod;
    }

    public String getDirectorySourceLDAPConnectionString() {
        return this.directorySourceLDAPConnectionString;
    }

    public void setDirectorySourceLDAPConnectionString(String directorySourceLDAPConnectionString) {
        this.directorySourceLDAPConnectionString = directorySourceLDAPConnectionString;
    }

    public String getDirectorySourceLDAPBasedn() {
        return this.directorySourceLDAPBasedn;
    }

    public void setDirectorySourceLDAPBasedn(String directorySourceLDAPBasedn) {
        this.directorySourceLDAPBasedn = directorySourceLDAPBasedn;
    }

    public String getDirectorySourceLDAPProtocol() {
        return this.directorySourceLDAPProtocol;
    }

    public void setDirectorySourceLDAPProtocol(String directorySourceLDAPProtocol) {
        this.directorySourceLDAPProtocol = directorySourceLDAPProtocol;
    }

    public String getDirectorySourceLDAPServer() {
        return this.directorySourceLDAPServer;
    }

    public void setDirectorySourceLDAPServer(String directorySourceLDAPServer) {
        this.directorySourceLDAPServer = directorySourceLDAPServer;
    }

    /**
     * The port comes back as the String it was set to. Callers that need a number must parse it
     * themselves and handle null or non-digit text.
     */
    public String getDirectorySourceLDAPPort() {
        return this.directorySourceLDAPPort;
    }

    public void setDirectorySourceLDAPPort(String directorySourceLDAPPort) {
        this.directorySourceLDAPPort = directorySourceLDAPPort;
    }

    public String getDirectorySourceLDAPRoot() {
        return this.directorySourceLDAPRoot;
    }

    public void setDirectorySourceLDAPRoot(String directorySourceLDAPRoot) {
        this.directorySourceLDAPRoot = directorySourceLDAPRoot;
    }

    public String getDirectorySourceLDAPUsername() {
        return this.directorySourceLDAPUsername;
    }

    public void setDirectorySourceLDAPUsername(String directorySourceLDAPUsername) {
        this.directorySourceLDAPUsername = directorySourceLDAPUsername;
    }

    public String getDirectorySourceLDAPPassword() {
        return this.directorySourceLDAPPassword;
    }

    public void setDirectorySourceLDAPPassword(String directorySourceLDAPPassword) {
        this.directorySourceLDAPPassword = directorySourceLDAPPassword;
    }

    public String getDirectorySourceLDAPSearchFilter() {
        return this.directorySourceLDAPSearchFilter;
    }

    public void setDirectorySourceLDAPSearchFilter(String directorySourceLDAPSearchFilter) {
        this.directorySourceLDAPSearchFilter = directorySourceLDAPSearchFilter;
    }

    public String getDirectorySourceLDAPFieldMapping() {
        return this.directorySourceLDAPFieldMapping;
    }

    public void setDirectorySourceLDAPFieldMapping(String directorySourceLDAPFieldMapping) {
        this.directorySourceLDAPFieldMapping = directorySourceLDAPFieldMapping;
    }

    /**
     * This is a primitive boolean, so a stored document can never yield null here.
     */
    public boolean isDirectorySourceUseSameSettingsAsConfig() {
        return this.directorySourceUseSameSettingsAsConfig;
    }

    public void setDirectorySourceUseSameSettingsAsConfig(boolean directorySourceUseSameSettingsAsConfig) {
        this.directorySourceUseSameSettingsAsConfig = directorySourceUseSameSettingsAsConfig;
    }

    /**
     * The underscored names give accessors such as getDirectorySourceCUCM_Server_1. Any property
     * name derived from them keeps the underscores.
     */
    public String getDirectorySourceCUCM_Server_1() {
        return this.directorySourceCUCM_Server_1;
    }

    public void setDirectorySourceCUCM_Server_1(String directorySourceCUCM_Server_1) {
        this.directorySourceCUCM_Server_1 = directorySourceCUCM_Server_1;
    }

    public String getDirectorySourceCUCM_Server_2() {
        return this.directorySourceCUCM_Server_2;
    }

    public void setDirectorySourceCUCM_Server_2(String directorySourceCUCM_Server_2) {
        this.directorySourceCUCM_Server_2 = directorySourceCUCM_Server_2;
    }

    public String getDirectorySourceCUCM_Server_3() {
        return this.directorySourceCUCM_Server_3;
    }

    public void setDirectorySourceCUCM_Server_3(String directorySourceCUCM_Server_3) {
        this.directorySourceCUCM_Server_3 = directorySourceCUCM_Server_3;
    }

    public String getDirectorySourceCUCM_Username() {
        return this.directorySourceCUCM_Username;
    }

    public void setDirectorySourceCUCM_Username(String directorySourceCUCM_Username) {
        this.directorySourceCUCM_Username = directorySourceCUCM_Username;
    }

    public String getDirectorySourceCUCM_Password() {
        return this.directorySourceCUCM_Password;
    }

    public void setDirectorySourceCUCM_Password(String directorySourceCUCM_Password) {
        this.directorySourceCUCM_Password = directorySourceCUCM_Password;
    }

    public String getDirectorySourceAuthMethod() {
        return this.directorySourceAuthMethod;
    }

    public void setDirectorySourceAuthMethod(String directorySourceAuthMethod) {
        this.directorySourceAuthMethod = directorySourceAuthMethod;
    }

    public String getDirectorySourceConnectionString() {
        return this.directorySourceConnectionString;
    }

    public void setDirectorySourceConnectionString(String directorySourceConnectionString) {
        this.directorySourceConnectionString = directorySourceConnectionString;
    }

    public String getDirectorySourceUsername() {
        return this.directorySourceUsername;
    }

    public void setDirectorySourceUsername(String directorySourceUsername) {
        this.directorySourceUsername = directorySourceUsername;
    }

    public String getDirectorySourcePassword() {
        return this.directorySourcePassword;
    }

    public void setDirectorySourcePassword(String directorySourcePassword) {
        this.directorySourcePassword = directorySourcePassword;
    }

    public String getDirectorySourceSearchFilter() {
        return this.directorySourceSearchFilter;
    }

    public void setDirectorySourceSearchFilter(String directorySourceSearchFilter) {
        this.directorySourceSearchFilter = directorySourceSearchFilter;
    }

    public String getDirectorySourceFieldMapping() {
        return this.directorySourceFieldMapping;
    }

    public void setDirectorySourceFieldMapping(String directorySourceFieldMapping) {
        this.directorySourceFieldMapping = directorySourceFieldMapping;
    }

    /**
     * The URL is held as plain text and is not parsed or checked for form here.
     */
    public String getDirectorySourceUDSUrl() {
        return this.directorySourceUDSUrl;
    }

    public void setDirectorySourceUDSUrl(String directorySourceUDSUrl) {
        this.directorySourceUDSUrl = directorySourceUDSUrl;
    }

    public String getDirectorySourceId() {
        return this.directorySourceId;
    }

    public void setDirectorySourceId(String directorySourceId) {
        this.directorySourceId = directorySourceId;
    }

    public String getExchangeURL() {
        return this.exchangeURL;
    }

    public void setExchangeURL(String exchangeURL) {
        this.exchangeURL = exchangeURL;
    }

    public String getExchangeUserID() {
        return this.exchangeUserID;
    }

    public void setExchangeUserID(String exchangeUserID) {
        this.exchangeUserID = exchangeUserID;
    }

    public String getExchangePassword() {
        return this.exchangePassword;
    }

    public void setExchangePassword(String exchangePassword) {
        this.exchangePassword = exchangePassword;
    }

    public String getExchangeVersion() {
        return this.exchangeVersion;
    }

    public void setExchangeVersion(String exchangeVersion) {
        this.exchangeVersion = exchangeVersion;
    }

    public String getQueueServerURL() {
        return this.queueServerURL;
    }

    public void setQueueServerURL(String queueServerURL) {
        this.queueServerURL = queueServerURL;
    }

    public String getQueueUsername() {
        return this.queueUsername;
    }

    public void setQueueUsername(String queueUsername) {
        this.queueUsername = queueUsername;
    }

    public String getQueuePassword() {
        return this.queuePassword;
    }

    public void setQueuePassword(String queuePassword) {
        this.queuePassword = queuePassword;
    }

    public String getQueueHuntPilotNumbers() {
        return this.queueHuntPilotNumbers;
    }

    /**
     * The whole value is stored as one string, with no splitting or validation of the numbers.
     */
    public void setQueueHuntPilotNumbers(String queueHuntPilotNumbers) {
        this.queueHuntPilotNumbers = queueHuntPilotNumbers;
    }

    public String getSettingsNewPassword() {
        return this.settingsNewPassword;
    }

    public void setSettingsNewPassword(String settingsNewPassword) {
        this.settingsNewPassword = settingsNewPassword;
    }

    public int getUserParamAxlRequestChunkSize() {
        return this.userParamAxlRequestChunkSize;
    }

    /**
     * Any int is stored, including 0 or negatives. No lower bound is applied, even though the
     * default is 1.
     */
    public void setUserParamAxlRequestChunkSize(int userParamAxlRequestChunkSize) {
        this.userParamAxlRequestChunkSize = userParamAxlRequestChunkSize;
    }

    public int getUserParamDisplayedSpeedDialsLimit() {
        return this.userParamDisplayedSpeedDialsLimit;
    }

    public void setUserParamDisplayedSpeedDialsLimit(int userParamDisplayedSpeedDialsLimit) {
        this.userParamDisplayedSpeedDialsLimit = userParamDisplayedSpeedDialsLimit;
    }

    public int getUserParamDisplayedDirectoriesLimit() {
        return this.userParamDisplayedDirectoriesLimit;
    }

    public void setUserParamDisplayedDirectoriesLimit(int userParamDisplayedDirectoriesLimit) {
        this.userParamDisplayedDirectoriesLimit = userParamDisplayedDirectoriesLimit;
    }

    public int getUserParamDisplayedCallHistoryLimit() {
        return this.userParamDisplayedCallHistoryLimit;
    }

    public void setUserParamDisplayedCallHistoryLimit(int userParamDisplayedCallHistoryLimit) {
        this.userParamDisplayedCallHistoryLimit = userParamDisplayedCallHistoryLimit;
    }

    public int getUserParamParkedCallWarningAfter() {
        return this.userParamParkedCallWarningAfter;
    }

    public void setUserParamParkedCallWarningAfter(int userParamParkedCallWarningAfter) {
        this.userParamParkedCallWarningAfter = userParamParkedCallWarningAfter;
    }

    public int getUserParamParkedCallErrorAfter() {
        return this.userParamParkedCallErrorAfter;
    }

    public void setUserParamParkedCallErrorAfter(int userParamParkedCallErrorAfter) {
        this.userParamParkedCallErrorAfter = userParamParkedCallErrorAfter;
    }

    public int getUserParamNotesRetentionTime() {
        return this.userParamNotesRetentionTime;
    }

    /**
     * This overwrites the 600 set by the constructor, and 0 is accepted.
     */
    public void setUserParamNotesRetentionTime(int userParamNotesRetentionTime) {
        this.userParamNotesRetentionTime = userParamNotesRetentionTime;
    }

    public int getUserParamCallHoldTimeWarningAfter() {
        return this.userParamCallHoldTimeWarningAfter;
    }

    public void setUserParamCallHoldTimeWarningAfter(int userParamCallHoldTimeWarningAfter) {
        this.userParamCallHoldTimeWarningAfter = userParamCallHoldTimeWarningAfter;
    }

    public int getUserParamCallHoldTimeErrorAfter() {
        return this.userParamCallHoldTimeErrorAfter;
    }

    /**
     * No check keeps this value above the hold-time warning. For example, setting 30 while the
     * warning stays at 60 is stored as given.
     */
    public void setUserParamCallHoldTimeErrorAfter(int userParamCallHoldTimeErrorAfter) {
        this.userParamCallHoldTimeErrorAfter = userParamCallHoldTimeErrorAfter;
    }

    public boolean isUserParamApplicationAutoFocus() {
        return this.userParamApplicationAutoFocus;
    }

    public void setUserParamApplicationAutoFocus(boolean userParamApplicationAutoFocus) {
        this.userParamApplicationAutoFocus = userParamApplicationAutoFocus;
    }

    public boolean isUserParamEnableDebugLogging() {
        return this.userParamEnableDebugLogging;
    }

    public void setUserParamEnableDebugLogging(boolean userParamEnableDebugLogging) {
        this.userParamEnableDebugLogging = userParamEnableDebugLogging;
    }

    public boolean isEnableReporting() {
        return this.enableReporting;
    }

    public void setEnableReporting(boolean enableReporting) {
        this.enableReporting = enableReporting;
    }

    /**
     * Returns an int even though the name starts with has, so callers compare the number
     * themselves. A new instance returns 0.
     */
    public int getHasGroups() {
        return this.hasGroups;
    }

    public void setHasGroups(int hasGroups) {
        this.hasGroups = hasGroups;
    }

    public boolean isDisableHLOGButton() {
        return this.disableHLOGButton;
    }

    public void setDisableHLOGButton(boolean disableHLOGButton) {
        this.disableHLOGButton = disableHLOGButton;
    }

    /**
     * Returns null until a key has been set.
     */
    public String getLicenseKey() {
		return licenseKey;
	}

	public void setLicenseKey(String licenseKey) {
		this.licenseKey = licenseKey;
	}

	public String getCucmNatAddress() {
		return cucmNatAddress;
	}

	public void setCucmNatAddress(String cucmNatAddress) {
		this.cucmNatAddress = cucmNatAddress;
	}

	/**
	 * Together with cucmNatAddress and cucmNatAddress3, this makes three independent slots, and
	 * any of them may be null.
	 */
	public String getCucmNatAddress2() {
        return cucmNatAddress2;
    }

    public void setCucmNatAddress2(String cucmNatAddress2) {
        this.cucmNatAddress2 = cucmNatAddress2;
    }

    public String getCucmNatAddress3() {
        return cucmNatAddress3;
    }

    public void setCucmNatAddress3(String cucmNatAddress3) {
        this.cucmNatAddress3 = cucmNatAddress3;
    }

    public String getIpToUseForAxlCUCM() {
        return ipToUseForAxlCUCM;
    }

    public void setIpToUseForAxlCUCM(String ipToUseForAxlCUCM) {
        this.ipToUseForAxlCUCM = ipToUseForAxlCUCM;
    }

    public String getIpToUseForCUCM() {
        return ipToUseForCUCM;
    }

    public void setIpToUseForCUCM(String ipToUseForCUCM) {
        this.ipToUseForCUCM = ipToUseForCUCM;
    }

    /**
     * This is a primitive boolean defaulting to false. Reading it before any set returns false,
     * not null.
     */
    public boolean isDeviceSelection() {
        return deviceSelection;
    }

    public void setDeviceSelection(boolean deviceSelection) {
        this.deviceSelection = deviceSelection;
    }

    public String getAxlVersion() {
        return axlVersion;
    }

    public void setAxlVersion(String axlVersion) {
        this.axlVersion = axlVersion;
    }

    public boolean isBlindTransfer() {
        return blindTransfer;
    }

    public void setBlindTransfer(boolean blindTransfer) {
        this.blindTransfer = blindTransfer;
    }

    public boolean isCacheDirectory() {
        return cacheDirectory;
    }

    public void setCacheDirectory(boolean cacheDirectory) {
        this.cacheDirectory = cacheDirectory;
    }

    public boolean isDeviceList() {
        return deviceList;
    }

    public void setDeviceList(boolean deviceList) {
        this.deviceList = deviceList;
    }

    /**
     * The pair gethLogInterval and sethLogInterval yields the bean property name hLogInterval,
     * which matches the field name.
     */
    public int gethLogInterval() {
        return hLogInterval;
    }

    /**
     * Any int is accepted, including 0, which is also the starting value.
     */
    public void sethLogInterval(int hLogInterval) {
        this.hLogInterval = hLogInterval;
    }

    @Override
    public String toString() {
        // Builds a short label from the id and name inherited from BaseEntity and from axlServer1,
        // which is printed under the key url. All other fields, credentials included, are left
        // out. Nulls print as null through string concatenation. For example, id 7, name main and
        // axlServer1 srv1 give configuration : {_id=7, name=main, url=srv1, followed by a line
        // break and ]}.
        return "configuration : {_id=" + super.getId() +
                ", name=" + this.getName() +
                ", url=" + this.getAxlServer1() +
                "\n]}";
    }
}
