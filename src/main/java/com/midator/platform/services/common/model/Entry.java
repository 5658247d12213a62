package com.midator.platform.services.common.model;

/**
 * Marks the rows of a directory: the entries of the call manager's and the secondary directories.
 */
public interface Entry {
}
