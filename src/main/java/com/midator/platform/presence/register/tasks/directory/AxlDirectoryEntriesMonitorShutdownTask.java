/*
 * Detaches presence event handlers from the JTAPI address and terminal objects for one provider's
 * devices, or for all devices when the id is -1. Devices are loaded inside a programmatic
 * transaction. After that, each device's handler is looked up in the shared registry and removed
 * as address observer, call observer and terminal observer. Handlers stay in the registry. The
 * first exception ends the loop and is logged.
 */
package com.midator.platform.presence.register.tasks.directory;

import com.midator.platform.presence.service.DirectoryEntryChangePresenceEventHandler;
import com.midator.platform.services.axl_query.model.Device;
import com.midator.platform.services.axl_query.persistence.DeviceDao;
import com.midator.platform.services.axl_query.persistence.DirectoryEntryDao;
import com.cisco.jtapi.extensions.CiscoAddress;
import com.cisco.jtapi.extensions.CiscoTerminal;

import java.util.Collection;
import java.util.Hashtable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

@Component ("axlDirectoryEntriesMonitorShutdownTask")
@Scope ("prototype")
public class AxlDirectoryEntriesMonitorShutdownTask
	implements Runnable
{
	private final Logger logger = LoggerFactory.getLogger(AxlDirectoryEntriesMonitorShutdownTask.class);;

	@Autowired
	private DirectoryEntryDao directoryEntryDao;

	@Autowired
	private Hashtable<String, DirectoryEntryChangePresenceEventHandler> directoryEntryEventHandlerRegistry;

	@Autowired
	private PlatformTransactionManager platformTransactionManager;

	// The value -1 selects every device regardless of provider.
	private Long providerId;
	
	@Autowired
	private DeviceDao deviceDao;

	public AxlDirectoryEntriesMonitorShutdownTask(Long providerId)
	{
		this.providerId = providerId;
	}
	
	@Override
	public void run()
	{
		try
		{
			logger.info("Shutting down AXL directory entries monitor");
			// Built anew on each run from the current manager, so a manager set through the setter
			// takes effect on the next run.
			TransactionTemplate transactionTemplate = new TransactionTemplate(
				platformTransactionManager
			);

			// The callback's result is returned once the transaction ends; the loop below runs
			// outside it.
			Collection<Device> deviceList = transactionTemplate.execute(
				new TransactionCallback<Collection<Device>>()
				{
					@Override
					public Collection<Device> doInTransaction(TransactionStatus status)
					{
						// Comparing with -1L unboxes providerId, so a null id throws and lands in
						// the outer catch.
						if (providerId == -1L)
						{
							return deviceDao.findAll();
						}
						else
						{
							return deviceDao.findAllByProvider(providerId);
						}
					}
				}
			);

			if (deviceList != null)
			{
				// Declared once and overwritten for each device; a device without a handler leaves
				// them untouched.
				DirectoryEntryChangePresenceEventHandler directoryEntryChangePresenceEventHandler = null;
				CiscoAddress ciscoAddress = null;
				CiscoTerminal ciscoTerminal = null;
				for (Device device : deviceList)
				{
					// The handler registry is keyed by device pkid and line; lines with no
					// registered handler are skipped.
					directoryEntryChangePresenceEventHandler = directoryEntryEventHandlerRegistry.get(device.getDevicePkid() + "-" + device.getLine());
					if (directoryEntryChangePresenceEventHandler != null)
					{
						ciscoAddress = directoryEntryChangePresenceEventHandler.getCiscoAddress();
						ciscoTerminal = directoryEntryChangePresenceEventHandler.getCiscoTerminal();
						// An exception from any removal stops the loop, leaving later devices
						// attached, and only the outer catch reports it.
						ciscoAddress.removeObserver(directoryEntryChangePresenceEventHandler);
						ciscoAddress.removeCallObserver(directoryEntryChangePresenceEventHandler);
						ciscoTerminal.removeObserver(directoryEntryChangePresenceEventHandler);
					}
				}
			}
			logger.info("Done shutting down AXL directory entries monitor.");
		}
		catch (Exception e)
		{
			logger.error(" Exception caught shutting down AXL directory entries monitor. provider = {}. error = {}", providerId, e);
		}
	}

	public void setDirectoryEntryDao(DirectoryEntryDao directoryEntryDao)
	{
		this.directoryEntryDao = directoryEntryDao;
	}

	public void setPlatformTransactionManager(PlatformTransactionManager platformTransactionManager)
	{
		this.platformTransactionManager = platformTransactionManager;
	}

}
