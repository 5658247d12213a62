package com.midator.platform.mongo.model;

/**
 * The names of these constants are what directorySourceType holds as text, so renaming one breaks
 * matching against strings already stored.
 */
public enum DirectorySourceType {

    /**
     * This refers to a Cisco Unified Communications Manager Directory Source
     */
    CUCM,
    /**
     * This refers to an LDAP Directory Source
     */
    LDAP,
    /**
     * This refers to a CSV Directory Source
     */
    CSV,
    /**
     * This refers to a MYSQL Directory Source
     */
    MYSQL,
    /**
     * This refers to a MSSQL Directory Source
     */
    MSSQL,

    /**
     * This refers to a UDS Directory Source
     */
    UDS

}
