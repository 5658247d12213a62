package com.midator.platform.mongo.repository;

import com.midator.platform.mongo.model.DirectorySource;

/**
 * The secondary directory sources.
 */
public interface DirectorySourceRepository extends PlatformRepository<DirectorySource, String> {
}
