package com.midator.platform.mongo.repository;

import com.midator.platform.mongo.model.ConsoleEventWeb;

/**
 * The call events kept for reports.
 */
public interface ConsoleEventWebRepository extends PlatformRepository<ConsoleEventWeb, String> {
}
