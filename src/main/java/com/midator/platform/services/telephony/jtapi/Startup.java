package com.midator.platform.services.telephony.jtapi;

import java.util.concurrent.ExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("startup")
public class Startup implements InitializingBean {

	private boolean wasJtapiAlreadySetup;

	private final Logger logger = LoggerFactory.getLogger(Startup.class);

	@Autowired
	private BeanFactory beanFactory;

	@Autowired
	private ExecutorService executorService;

	public Startup() {
		wasJtapiAlreadySetup = false;
	}

	/**
	 * Only schedules the initializer on the executor, so bean creation does not wait for JTAPI
	 * setup.
	 */
	@Override
	public void afterPropertiesSet() throws Exception {
		//To Do: Need more care while handling restarts with
		//regard to resetting the earlier wasJtapiAlreadySetup
		//flag
		runJtapiInitializer();
	}

	private void runJtapiInitializer() {
		try {
			// Any failure to get or submit the initializer is logged, and startup carries on
			// without JTAPI.
			Runnable jtapiInitializer = (Runnable)beanFactory.getBean("jtapiInitializer");
			executorService.execute(jtapiInitializer);
		} catch(Exception e) {
			logger.error("Failed to start JTAPI initializer; continuing without telephony", e);
//TODO: Notify wide Error through an email
		}
	}
}
