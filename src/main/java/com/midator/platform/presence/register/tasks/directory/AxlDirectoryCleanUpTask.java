/*
 * When forceReload is true, hands a new device fetch task for the provider to the shared executor
 * and returns without waiting for it. Otherwise it only writes the log line.
 */
package com.midator.platform.presence.register.tasks.directory;

import java.util.concurrent.ExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component ("axlDirectoryCleanUpTask")
@Scope ("prototype")
public class AxlDirectoryCleanUpTask
{
	private final Logger logger = LoggerFactory.getLogger(AxlDirectoryCleanUpTask.class);

	@Autowired
	private ExecutorService executorService;

	@Autowired
	private BeanFactory beanFactory;

	private Long providerId;
	private Boolean forceReload;

	public AxlDirectoryCleanUpTask(Long providerId, Boolean forceReload)
	{
		this.providerId = providerId;
		this.forceReload = forceReload;
	}

	public void run()
	{
		logger.info("Removing entries on AXL directory. providerId = {}, forceReload = {}", providerId, forceReload);
		try
		{
			// A null forceReload throws on unboxing; the catch below logs it like any other
			// failure.
			if (forceReload)
			{
				Runnable task = (Runnable) beanFactory.getBean("devicesFetchTask",new Object[] { providerId, null, null, null});
				// Fire-and-forget: failures inside the fetch task are not seen by this catch.
				executorService.execute(task);
			}
		}
		catch (Exception e)
		{
			logger.error(" Exception caught removing entries on AXL directory. providerId = {}, forceReload = {}", new Object[] { providerId, forceReload, e });
		} 
	}
}
