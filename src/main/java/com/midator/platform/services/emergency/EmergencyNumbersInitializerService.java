/*
 * Builds Terminal and Address objects for one provider. For each name in a fixed device-name list,
 * it asks the AXL query service for the matching devices and lines. It turns each result into a
 * Terminal with an Address, then runs a terminal initialization task and after it an address
 * initialization task on the shared monitored-line executor. Each task is waited on before the
 * next one is submitted, so one run works through its devices in sequence.
 */
package com.midator.platform.services.emergency;

import com.midator.platform.services.axl_query.AxlQueryService;
import com.midator.platform.services.axl_query.model.DeviceAndLine;
import com.midator.platform.services.axl_query.model.DeviceAndLines;
import com.midator.platform.services.telephony.jtapi.tasks.CiscoAddressInitializeTask;
import com.midator.platform.services.telephony.jtapi.tasks.CiscoTerminalInitializeTask;
import com.midator.platform.services.telephony.model.Address;
import com.midator.platform.services.telephony.model.Terminal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives a fresh instance for each bean lookup, each bound to the provider id
 * passed to its constructor.
 */
@Scope("prototype")
@Component("emergencyNumbersInitializerService")
public class EmergencyNumbersInitializerService implements Runnable {

	private final Logger logger = LoggerFactory.getLogger(EmergencyNumbersInitializerService.class);
	
	@Autowired
	private BeanFactory beanFactory;
	
	@Autowired
	private ExecutorService monitoredLineExecutorService;
	
	@Autowired
	private AxlQueryService axlQueryService;
	
	private Long providerId;
	
	public EmergencyNumbersInitializerService(Long providerId) {
		this.providerId = providerId;
	}

	@Override
	public void run() {
		
		// Each listed name is queried separately against this provider.
		List<String> deviceNameList = new ArrayList<String>();
		deviceNameList.add("911_RP");
		
		for (String deviceName: deviceNameList){
			DeviceAndLines deviceAndLines = axlQueryService.queryDevicesAndLines(providerId, deviceName);
			Collection<DeviceAndLine> devicesAndLines = deviceAndLines.getDeviceAndLines();
			for (DeviceAndLine deviceAndLine : devicesAndLines) {
					Terminal t = new Terminal();
					Address a = new Address();
					
					t.setName(deviceAndLine.getdName());
					t.setRealProviderId(providerId);
					t.setUserId(Long.parseLong(deviceAndLine.getdName()));
					t.setLabel(deviceAndLine.getdName());
					t.setId(Long.parseLong(deviceAndLine.getdName() + "_" + providerId));
					
					// The address takes its name and label from getnDnorpattern and its partition
					// from getRpName. It points back to the terminal built above.
					a.setName(deviceAndLine.getnDnorpattern());
					a.setLabel(deviceAndLine.getnDnorpattern());
					a.setTerminal(t);
					a.setPartition(deviceAndLine.getRpName());
					
					
					try {
						// The task bean is created with the terminal as its constructor argument.
						// Because get blocks until the task finishes, terminal initialization
						// completes before this device's address task is submitted.
						CiscoTerminalInitializeTask ciscoTerminalInitializeTask = (CiscoTerminalInitializeTask) beanFactory.getBean("ciscoTerminalInitializeTask", t);
						Future<?> futureTask = monitoredLineExecutorService.submit(ciscoTerminalInitializeTask);
						futureTask.get();
					} catch (Throwable e) {
						logger.error(" monitoredLineExecutorService sumbit execution of ciscoTerminalInitializeTask. Terminal = {} , error = {}, cause = {}", t.getName(), e.getMessage(), e.getCause());
					}
					
					// Runs even when the terminal task failed, because the catch above only logs
					// the failure.
					try {
						CiscoAddressInitializeTask ciscoAddressInitializeTask = (CiscoAddressInitializeTask) beanFactory.getBean("ciscoAddressInitializeTask", a);
						Future<?> futureTask = monitoredLineExecutorService.submit(ciscoAddressInitializeTask);
						futureTask.get();
					} catch (Throwable e) {
						logger.error(" monitoredLineExecutorService sumbit execution of ciscoAddressInitializeTask. Address = {} , error = {}, cause = {} ", a.getName(), e.getMessage(), e.getCause());
					}
				}
		}
		
		
	}

}
