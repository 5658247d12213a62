package com.midator.platform.monitor.service;

/**
 * What failed, as stored in SystemError.type.
 */
public enum SystemErrorTypeEnum {
	/**
	 * Stored by name in SystemError.type. Renaming a constant leaves stored rows with the old
	 * name.
	 */
	CUCMNOTIFICATIONCHANGE, DIRECTORY_ADDERPRESENCE, DIRECTORY_TERMINAL, DIRECTORY_ADDRESS, UNCAUGHTEXCEPTION, GENERAL
}
