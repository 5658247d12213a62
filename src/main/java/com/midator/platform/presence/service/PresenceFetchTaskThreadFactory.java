/*
 * Creates plain threads for the Runnables it is given, each carrying the injected
 * PresenceFetchTaskUncaughtExceptionHandler so an exception escaping the thread's work gets
 * recorded.
 */
package com.midator.platform.presence.service;

import java.util.concurrent.ThreadFactory;

import org.springframework.beans.factory.annotation.Autowired;

public class PresenceFetchTaskThreadFactory implements ThreadFactory {

	@Autowired
	PresenceFetchTaskUncaughtExceptionHandler presenceFetchTaskUncaughtExceptionHandler;

	@Override
	public Thread newThread(Runnable r) {
		Thread t = new Thread(r);
		t.setUncaughtExceptionHandler(presenceFetchTaskUncaughtExceptionHandler);
		return t;
	}
}
