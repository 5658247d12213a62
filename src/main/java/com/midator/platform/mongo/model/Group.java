/*
 * Defines the stored settings record for one group, mapped by Spring Data MongoDB to the "groups"
 * collection. It holds queue connection settings, exchange connection settings, directory source
 * ids, HL7 facility names, voicemail and partition strings, display limits and feature flags. Most
 * members are plain get/set pairs over fields that callers may also reach directly when the field
 * is public. The logic is in a few methods. getExchangeAvailabilityFrequency turns an unset 0 into
 * 30. isQueueFilled and isExchangeServerConfigurated check that every credential string is
 * present. isQueueEquals and isExchangeEquals compare those same strings against another group.
 */
package com.midator.platform.mongo.model;

import java.util.List;

import com.midator.platform.services.common.util.DateTimeXmlAdapter;

import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.joda.time.DateTime;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * Spring Data MongoDB uses field names as document keys unless told otherwise. Renaming any field
 * here therefore changes the stored key, and documents already saved under the old key no longer
 * fill that field when read.
 */
@Document(collection = "groups")
public class Group extends BaseEntity{

    /**
     * Held as a bare string with no reference resolution. Nothing in this class checks that it
     * points at an existing record.
     */
    private String configurationId;
    /**
     * The accessors keep this exact all-lowercase spelling, isDevicepoolfilter and
     * setDevicepoolfilter, so the bean property is devicepoolfilter. A missing value reads as
     * false.
     */
    private boolean devicepoolfilter;

    /**
     * These four queue strings form one unit. isQueueFilled needs all four to be non-empty, and
     * isQueueEquals needs all four to match, so adding a fifth queue setting means updating both
     * methods.
     */
    private String  queueServerURL;
    private String  queueUsername;
    private String  queuePassword;
    private String  queueHuntPilotNumbers;

    /**
     * Kept raw, with 0 meaning "not set". Both a never-assigned field and a document without this
     * key leave it at the int default 0, which the getter then replaces.
     */
    private int exchangeAvailabilityFrequency;


    public String getConfigurationId() {
        return configurationId;
    }

    public void setConfigurationId(String configurationId) {
        this.configurationId = configurationId;
    }

    public boolean isDevicepoolfilter() { return devicepoolfilter; }

    public void setDevicepoolfilter(boolean devicepoolfilter) { this.devicepoolfilter = devicepoolfilter; }

    public String getQueueServerURL() {
        return queueServerURL;
    }

    public void setQueueServerURL(String queueServerURL) {
        this.queueServerURL = queueServerURL;
    }

    public String getQueueUsername() {
        return queueUsername;
    }

    public void setQueueUsername(String queueUsername) {
        this.queueUsername = queueUsername;
    }

    public String getQueuePassword() {
        return queuePassword;
    }

    public void setQueuePassword(String queuePassword) {
        this.queuePassword = queuePassword;
    }

    public String getQueueHuntPilotNumbers() {
        return queueHuntPilotNumbers;
    }

    public void setQueueHuntPilotNumbers(String queueHuntPilotNumbers) {
        this.queueHuntPilotNumbers = queueHuntPilotNumbers;
    }

    /**
     * Replaces only 0, with 30: a new Group reports 30, a stored 45 reports 45, and a stored -5
     * passes through as -5 because only exact zero is swapped. The unit of the value is not fixed
     * here.
     */
    public int getExchangeAvailabilityFrequency() {return exchangeAvailabilityFrequency==0? 30:exchangeAvailabilityFrequency; }

    /**
     * Stores the value verbatim. Passing 0 does not record a real zero, because the getter will
     * report 30 again.
     */
    public void setExchangeAvailabilityFrequency(int exchangeAvailabilityFrequency) {
        this.exchangeAvailabilityFrequency = exchangeAvailabilityFrequency;}




    /**
     * Returns true only when URL, hunt pilot numbers, username and password are all non-null and
     * not "". Whitespace is not trimmed, so a password of " " counts as filled. It reads through
     * the getters rather than the fields, so an override of a getter changes the result.
     */
    public boolean isQueueFilled() {
        return getQueueServerURL()!=null
                && !getQueueServerURL().equals("")
                && getQueueHuntPilotNumbers()!=null
                && !getQueueHuntPilotNumbers().equals("")
                && getQueueUsername()!=null
                && !getQueueUsername().equals("")
                && getQueuePassword()!=null
                && !getQueuePassword().equals("");
    }

    /**
     * Field-by-field comparison of the four queue strings, using exact, case-sensitive
     * String.equals. A null on either side for any field makes the result false, so two groups
     * that both lack a URL are not queue-equal. For example, with the same URL "a", numbers "1"
     * and user "u" but different passwords, the result is false.
     */
    public boolean isQueueEquals(Group g) {
        // Starting at false makes a null argument return false without dereferencing g.
        boolean eq=false;

        if (g != null)
        {
            // Within each field, the two null checks come before equals, and && short-circuits
            // left to right. This ordering is what keeps a null field from throwing
            // NullPointerException.
            eq = g.getQueueServerURL()!=null && getQueueServerURL()!=null && g.getQueueServerURL().equals(getQueueServerURL()) &&
                    g.getQueueHuntPilotNumbers()!=null && getQueueHuntPilotNumbers()!=null&& g.getQueueHuntPilotNumbers().equals(getQueueHuntPilotNumbers())&&
                    g.getQueueUsername()!=null && getQueueUsername()!=null && g.getQueueUsername().equals(getQueueUsername())&&
                    g.getQueuePassword()!=null && getQueuePassword()!=null&& g.getQueuePassword().equals(getQueuePassword());
        }

        return eq;
    }

    /**
     * A single directory source id, kept apart from listDirectorySourceId further down. Nothing in
     * this class keeps the two in step.
     */
    private String directorySourceId;
    /**
     * The accessors follow the field's odd casing, gethL7DirectorySourceId and
     * sethL7DirectorySourceId, so the derived bean property name keeps the lowercase h.
     */
    private String hL7DirectorySourceId;
    /**
     * The getter returns the stored list itself and the setter keeps the caller's list, so changes
     * made through either reference show up in this group. The value stays null until something is
     * set.
     */
    private List<String> hL7Facilities;

    public String getDirectorySourceId() {
        return directorySourceId;
    }

    public void setDirectorySourceId(String directorySourceId) {
        this.directorySourceId = directorySourceId;
    }

    public String gethL7DirectorySourceId() {
        return hL7DirectorySourceId;
    }

    public void sethL7DirectorySourceId(String hL7DirectorySourceId) {
        this.hL7DirectorySourceId = hL7DirectorySourceId;
    }

    public List<String> gethL7Facilities() {
        return hL7Facilities;
    }

    public void sethL7Facilities(List<String> hL7Facilities) {
        this.hL7Facilities = hL7Facilities;
    }

    /**
     * The adapter annotation tells JAXB to convert this Joda DateTime through DateTimeXmlAdapter
     * when the object is bound to or from XML. It has no effect on how MongoDB stores the value.
     */
    @XmlJavaTypeAdapter(DateTimeXmlAdapter.class)
    public DateTime      lastModified;
    /**
     * Public fields from here on can be read and written directly, as well as through the matching
     * accessors. A direct write skips any logic that an accessor might gain later.
     */
    public String        availableVersion;
    /**
     * Returned and stored by reference, the same as the other list fields.
     */
    public List<String>  speedDials;
    public String        licenseKey;
    /**
     * The start and end of work are kept as free strings. No time format is parsed or checked in
     * this class, so a malformed value is only caught, if at all, by whatever code reads it.
     */
    public String        startTimeWork;
    public String        endTimeWork;
    /**
     * Uses the same XML adapter as lastModified, for the same Joda DateTime conversion.
     */
    @XmlJavaTypeAdapter(DateTimeXmlAdapter.class)
    public DateTime      lastSync;
    /**
     * A free string with no allowed values defined here.
     */
    public String        syncStatus;

    public String   voicemailTransferPrefix;
    public String   voicemailPilotNumber;
    public String   voicemailAllowedParkingPartition;
    /**
     * A single string, even though the name is plural. Any splitting into separate partitions
     * happens outside this class.
     */
    public String   partitionConfigurationAllowedPartitions;
    /**
     * A list of strings, paired with the single string departmentFilterFrom below. The pairing
     * between the two is not enforced here.
     */
    public List<String> departmentFilter;
    public String   departmentFilterFrom;
    /**
     * Holds DialDirRule objects by reference. The getter hands out the same list the setter
     * received.
     */
    public List<DialDirRule> dirRules;

    public DateTime getLastModified() {
        return lastModified;
    }

    public void setLastModified(DateTime lastModified) {
        this.lastModified = lastModified;
    }

    public String getAvailableVersion() {
        return availableVersion;
    }

    public void setAvailableVersion(String availableVersion) {
        this.availableVersion = availableVersion;
    }

    public List<String> getSpeedDials() {
        return speedDials;
    }

    public void setSpeedDials(List<String> speedDials) {
        this.speedDials = speedDials;
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    public void setLicenseKey(String licenseKey) {
        this.licenseKey = licenseKey;
    }

    public String getStartTimeWork() {
        return startTimeWork;
    }

    public void setStartTimeWork(String startTimeWork) {
        this.startTimeWork = startTimeWork;
    }

    public String getEndTimeWork() {
        return endTimeWork;
    }

    public void setEndTimeWork(String endTimeWork) {
        this.endTimeWork = endTimeWork;
    }

    public DateTime getLastSync() {
        return lastSync;
    }

    public void setLastSync(DateTime lastSync) {
        this.lastSync = lastSync;
    }

    public String getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(String syncStatus) {
        this.syncStatus = syncStatus;
    }

    public String getVoicemailTransferPrefix() {
        return voicemailTransferPrefix;
    }

    public void setVoicemailTransferPrefix(String voicemailTransferPrefix) {
        this.voicemailTransferPrefix = voicemailTransferPrefix;
    }

    public String getVoicemailPilotNumber() {
        return voicemailPilotNumber;
    }

    public void setVoicemailPilotNumber(String voicemailPilotNumber) {
        this.voicemailPilotNumber = voicemailPilotNumber;
    }

    public String getVoicemailAllowedParkingPartition() {
        return voicemailAllowedParkingPartition;
    }

    public void setVoicemailAllowedParkingPartition(String voicemailAllowedParkingPartition) {
        this.voicemailAllowedParkingPartition = voicemailAllowedParkingPartition;
    }

    public String getPartitionConfigurationAllowedPartitions() {
        return partitionConfigurationAllowedPartitions;
    }

    public void setPartitionConfigurationAllowedPartitions(String partitionConfigurationAllowedPartitions) {
        this.partitionConfigurationAllowedPartitions = partitionConfigurationAllowedPartitions;
    }

    public List<String> getDepartmentFilter() {
        return departmentFilter;
    }

    public void setDepartmentFilter(List<String> departmentFilter) {
        this.departmentFilter = departmentFilter;
    }

    public String getDepartmentFilterFrom() {return departmentFilterFrom;}

    public void setDepartmentFilterFrom(String departmentFilterFrom) { this.departmentFilterFrom = departmentFilterFrom; }

    public List<DialDirRule> getDirRules() { return dirRules; }

    public void setDirRules(List<DialDirRule> dirRules) { this.dirRules = dirRules; }

    /**
     * Of the exchange settings, only URL, user ID and password take part in
     * isExchangeServerConfigurated and isExchangeEquals. exchangeVersion is ignored by both.
     */
    public String   exchangeURL;
    public String   exchangeUserID;
    public String   exchangePassword;
    public String   exchangeVersion;
    /**
     * A list form of directory source ids, stored independently of the single directorySourceId.
     */
    public List<String> listDirectorySourceId;

    public String getExchangeURL() {
        return exchangeURL;
    }

    public void setExchangeURL(String exchangeURL) {
        this.exchangeURL = exchangeURL;
    }

    public String getExchangeUserID() {
        return exchangeUserID;
    }

    public void setExchangeUserID(String exchangeUserID) {
        this.exchangeUserID = exchangeUserID;
    }

    public String getExchangePassword() {
        return exchangePassword;
    }

    public void setExchangePassword(String exchangePassword) {
        this.exchangePassword = exchangePassword;
    }

    public String getExchangeVersion() {
        return exchangeVersion;
    }

    public void setExchangeVersion(String exchangeVersion) {
        this.exchangeVersion = exchangeVersion;
    }

    public List<String> getListDirectorySourceId() {
        return listDirectorySourceId;
    }

    public void setListDirectorySourceId(List<String> listDirectorySourceId) {
        this.listDirectorySourceId = listDirectorySourceId;
    }

    /**
     * True only when URL, user ID and password are each non-null and not "". exchangeVersion plays
     * no part: for example, URL "u", user "x", password "p" and version null still give true.
     */
    public boolean isExchangeServerConfigurated() {
        return
                getExchangeURL()!=null
                        && !getExchangeURL().equals("")
                        && getExchangeUserID()!=null
                        && !getExchangeUserID().equals("")
                        && getExchangePassword()!=null
                        && !getExchangePassword().equals("");
    }

    /**
     * Follows the same pattern as isQueueEquals, over three fields: a null g, or a null on either
     * side of any field, gives false. Groups that differ only in exchangeVersion compare equal.
     */
    public boolean isExchangeEquals(Group g){
        boolean eq=false;
        if (g != null)
        {
            eq = g.getExchangeURL()!=null && getExchangeURL()!=null && g.getExchangeURL().equals(getExchangeURL()) &&
                    g.getExchangeUserID()!=null && getExchangeUserID()!=null&& g.getExchangeUserID().equals(getExchangeUserID())&&
                    g.getExchangePassword()!=null && getExchangePassword()!=null && g.getExchangePassword().equals(getExchangePassword());
        }

        return eq;
    }

    /**
     * The field is named isConsoleManageByServer, while the accessor pair
     * isConsoleManageByServer()/setConsoleManageByServer describes a bean property named
     * consoleManageByServer. As a result, mapping by field and mapping by accessor see different
     * names.
     */
    public boolean isConsoleManageByServer;

    public boolean isConsoleManageByServer() {
        return isConsoleManageByServer;
    }

    public void setConsoleManageByServer(boolean consoleManageByServer) {
        isConsoleManageByServer = consoleManageByServer;
    }

    /**
     * These int settings default to 0 when unset or absent from the stored document. Unlike
     * exchangeAvailabilityFrequency, no getter substitutes a fallback, so callers receive 0 as-is.
     */
    public int     userParamAxlRequestChunkSize;
    public int     userParamDisplayedSpeedDialsLimit;
    public int     userParamDisplayedDirectoriesLimit;
    public int     userParamDisplayedCallHistoryLimit;
    public int     userParamParkedCallWarningAfter;
    public int     userParamParkedCallErrorAfter;
    public int     userParamNotesRetentionTime;
    public int     userParamCallHoldTimeWarningAfter;
    public int     userParamCallHoldTimeErrorAfter;
    /**
     * The accessors keep the odd casing of this field, gethLogInterval and sethLogInterval.
     */
    public int     hLogInterval;
    /**
     * These boolean flags default to false when unset or absent from the stored document.
     */
    public boolean userParamApplicationAutoFocus;
    public boolean userParamEnableDebugLogging;
    public boolean enableReporting;
    public boolean disableHLOGButton;
    public boolean deviceSelection;
    public boolean blindTransfer;
    public boolean cacheDirectory;
    public boolean deviceList;

    public int getUserParamAxlRequestChunkSize() {
        return userParamAxlRequestChunkSize;
    }

    public void setUserParamAxlRequestChunkSize(int userParamAxlRequestChunkSize) {
        this.userParamAxlRequestChunkSize = userParamAxlRequestChunkSize;
    }

    public int getUserParamDisplayedSpeedDialsLimit() {
        return userParamDisplayedSpeedDialsLimit;
    }

    public void setUserParamDisplayedSpeedDialsLimit(int userParamDisplayedSpeedDialsLimit) {
        this.userParamDisplayedSpeedDialsLimit = userParamDisplayedSpeedDialsLimit;
    }

    public int getUserParamDisplayedDirectoriesLimit() {
        return userParamDisplayedDirectoriesLimit;
    }

    public void setUserParamDisplayedDirectoriesLimit(int userParamDisplayedDirectoriesLimit) {
        this.userParamDisplayedDirectoriesLimit = userParamDisplayedDirectoriesLimit;
    }

    public int getUserParamDisplayedCallHistoryLimit() {
        return userParamDisplayedCallHistoryLimit;
    }

    public void setUserParamDisplayedCallHistoryLimit(int userParamDisplayedCallHistoryLimit) {
        this.userParamDisplayedCallHistoryLimit = userParamDisplayedCallHistoryLimit;
    }

    public int getUserParamParkedCallWarningAfter() {
        return userParamParkedCallWarningAfter;
    }

    public void setUserParamParkedCallWarningAfter(int userParamParkedCallWarningAfter) {
        this.userParamParkedCallWarningAfter = userParamParkedCallWarningAfter;
    }

    public int getUserParamParkedCallErrorAfter() {
        return userParamParkedCallErrorAfter;
    }

    public void setUserParamParkedCallErrorAfter(int userParamParkedCallErrorAfter) {
        this.userParamParkedCallErrorAfter = userParamParkedCallErrorAfter;
    }

    public int getUserParamNotesRetentionTime() {
        return userParamNotesRetentionTime;
    }

    public void setUserParamNotesRetentionTime(int userParamNotesRetentionTime) {
        this.userParamNotesRetentionTime = userParamNotesRetentionTime;
    }

    public int getUserParamCallHoldTimeWarningAfter() {
        return userParamCallHoldTimeWarningAfter;
    }

    public void setUserParamCallHoldTimeWarningAfter(int userParamCallHoldTimeWarningAfter) {
        this.userParamCallHoldTimeWarningAfter = userParamCallHoldTimeWarningAfter;
    }

    public int getUserParamCallHoldTimeErrorAfter() {
        return userParamCallHoldTimeErrorAfter;
    }

    public void setUserParamCallHoldTimeErrorAfter(int userParamCallHoldTimeErrorAfter) {
        this.userParamCallHoldTimeErrorAfter = userParamCallHoldTimeErrorAfter;
    }

    public int gethLogInterval() {
        return hLogInterval;
    }

    public void sethLogInterval(int hLogInterval) {
        this.hLogInterval = hLogInterval;
    }

    public boolean isUserParamApplicationAutoFocus() {
        return userParamApplicationAutoFocus;
    }

    public void setUserParamApplicationAutoFocus(boolean userParamApplicationAutoFocus) {
        this.userParamApplicationAutoFocus = userParamApplicationAutoFocus;
    }

    public boolean isUserParamEnableDebugLogging() {
        return userParamEnableDebugLogging;
    }

    public void setUserParamEnableDebugLogging(boolean userParamEnableDebugLogging) {
        this.userParamEnableDebugLogging = userParamEnableDebugLogging;
    }

    public boolean isEnableReporting() {
        return enableReporting;
    }

    public void setEnableReporting(boolean enableReporting) {
        this.enableReporting = enableReporting;
    }

    public boolean isDisableHLOGButton() {
        return disableHLOGButton;
    }

    public void setDisableHLOGButton(boolean disableHLOGButton) {
        this.disableHLOGButton = disableHLOGButton;
    }

    public boolean isDeviceSelection() {
        return deviceSelection;
    }

    public void setDeviceSelection(boolean deviceSelection) {
        this.deviceSelection = deviceSelection;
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
}
