/*
 * Stores the settings of one directory source in the Mongo collection DirectorySource. These cover
 * the authentication method and credentials, a connection string, a search filter and field
 * mapping, a remote CSV path, three cUCM_Server entries, nat, uDSUrl, several LDAP values and a
 * flag to reuse configuration settings. Every field except directorySourceType carries
 * @JsonIgnore, so Jackson leaves those values out of JSON. Spring Data mapping does not read that
 * annotation, so Mongo still stores them. Instances sort by name through compareTo.
 */
package com.midator.platform.mongo.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection = "DirectorySource")
public class DirectorySource extends BaseEntity implements Comparable<DirectorySource>{

    @JsonIgnore
    public String authenticationMethod;

    @JsonIgnore
    public String connectionString;

    @JsonIgnore
    public String username;

    @JsonIgnore
    public String password;

    @JsonIgnore
    public String searchFilter;

    @JsonIgnore
    public String fieldMapping;

    @JsonIgnore
    public String remoteCSVPath;

    /**
     * Starts as false on a new instance, and nothing in this class changes it except the setter.
     */
    @JsonIgnore
    public boolean useSameSettingsAsConfig;

    @JsonIgnore
    public String cUCM_Server_1;

    @JsonIgnore
    public String cUCM_Server_2;

    @JsonIgnore
    public String cUCM_Server_3;

    @JsonIgnore
    public String nat;

    @JsonIgnore
    public String uDSUrl;

    @JsonIgnore
    public String ldapbasedn;

    @JsonIgnore
    public String ldapprotocol;

    @JsonIgnore
    public String ldapserver;

    @JsonIgnore
    public String ldapport;

    @JsonIgnore
    public String ldaproot;

    /**
     * This is the only field Jackson serializes. It is a String, not the DirectorySourceType enum,
     * so nothing here limits it to the constants CUCM, LDAP, CSV, MYSQL, MSSQL or UDS.
     */
    public String directorySourceType;

    public String getDirectorySourceType() {
        return directorySourceType;
    }

    public void setDirectorySourceType(String directorySourceType) {
        this.directorySourceType = directorySourceType;
    }

    public String getAuthenticationMethod() {
        return authenticationMethod;
    }

    public void setAuthenticationMethod(String authenticationMethod) { this.authenticationMethod = authenticationMethod; }

    public String getConnectionString() { return connectionString; }

    public void setConnectionString(String connectionString) { this.connectionString = connectionString; }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSearchFilter() {
        return searchFilter;
    }

    public void setSearchFilter(String searchFilter) {
        this.searchFilter = searchFilter;
    }

    public String getFieldMapping() {
        return fieldMapping;
    }

    public void setFieldMapping(String fieldMapping) {
        this.fieldMapping = fieldMapping;
    }

    public String getRemoteCSVPath() {
        return remoteCSVPath;
    }

    public void setRemoteCSVPath(String remoteCSVPath) {
        this.remoteCSVPath = remoteCSVPath;
    }

    public boolean isUseSameSettingsAsConfig() {
        return useSameSettingsAsConfig;
    }

    public void setUseSameSettingsAsConfig(boolean useSameSettingsAsConfig) {
        this.useSameSettingsAsConfig = useSameSettingsAsConfig;
    }

    public String getcUCM_Server_1() {
        return cUCM_Server_1;
    }

    public void setcUCM_Server_1(String cUCM_Server_1) {
        this.cUCM_Server_1 = cUCM_Server_1;
    }

    public String getcUCM_Server_2() {
        return cUCM_Server_2;
    }

    public void setcUCM_Server_2(String cUCM_Server_2) {
        this.cUCM_Server_2 = cUCM_Server_2;
    }

    public String getcUCM_Server_3() {
        return cUCM_Server_3;
    }

    public void setcUCM_Server_3(String cUCM_Server_3) {
        this.cUCM_Server_3 = cUCM_Server_3;
    }

    public String getNat() {
        return nat;
    }

    public void setNat(String nat) {
        this.nat = nat;
    }

    public String getuDSUrl() {
        return uDSUrl;
    }

    public void setuDSUrl(String uDSUrl) {
        this.uDSUrl = uDSUrl;
    }

    public String getLdapbasedn() {
        return ldapbasedn;
    }

    public void setLdapbasedn(String ldapbasedn) {
        this.ldapbasedn = ldapbasedn;
    }

    public String getLdapprotocol() {
        return ldapprotocol;
    }

    public void setLdapprotocol(String ldapprotocol) {
        this.ldapprotocol = ldapprotocol;
    }

    public String getLdapserver() {
        return ldapserver;
    }

    public void setLdapserver(String ldapserver) {
        this.ldapserver = ldapserver;
    }

    public String getLdapport() {
        return ldapport;
    }

    public void setLdapport(String ldapport) {
        this.ldapport = ldapport;
    }

    public String getLdaproot() {
        return ldaproot;
    }

    public void setLdaproot(String ldaproot) {
        this.ldaproot = ldaproot;
    }

    @Override
    public int compareTo(DirectorySource o) {
        // Orders sources by the value getName returns, comparing this instance's name against the
        // other's, which sorted lists of sources rely on. A null on the receiving side throws
        // NullPointerException. Because the order depends only on the name, two different sources
        // with the same name compare as 0.
        return this.getName().compareTo(o.getName());
    }
}
