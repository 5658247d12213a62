/*
 * Expires sessions. It asks the status store for expired session cache elements. For each one it
 * removes the element from the session cache, posts a session-expired event on the event bus and
 * logs the user out through the user proxy. Elements that lack a key or a value are only logged.
 * Prototype scope gives each lookup of the task its own instance.
 */
package com.midator.platform.session.tasks;

import com.midator.platform.acoserver.proxy.user.UserProxy;
import com.midator.platform.presence.service.status.persistence.StatusDao;
import com.midator.platform.services.security.event.SessiontExpiredEvent;
import com.midator.platform.services.security.model.SessionInfo;
import com.google.common.eventbus.EventBus;

import java.util.List;
import java.util.UUID;

import net.sf.ehcache.Cache;
import net.sf.ehcache.Element;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("checkerSessionCacheTask")
@Scope("prototype")
public class CheckerSessionCacheTask implements Runnable{
	@Autowired
	private StatusDao statusDao;
	@Autowired
	@Qualifier("sessionCache")
	private Cache sessionCache;
	@Autowired
	private EventBus eventBus;
	@Autowired
	private UserProxy userProxy;
		private final Logger logger = LoggerFactory.getLogger(CheckerSessionCacheTask.class);
	
	public void run(){
		List<Element> lstSessionExpiredElement = statusDao.getSessionsExpired();
		for(Element element : lstSessionExpiredElement){
			// Locks on the element instance itself, so other code synchronizing on the same
			// element cannot interleave with this removal.
			synchronized (element) {
				boolean isKey = element.getObjectKey() != null;
				boolean isObjectValue = element.getObjectValue() != null;
				if (isKey && isObjectValue) {
					String email = ((SessionInfo)element.getObjectValue()).getEmail();
					String externalToken = ((SessionInfo)element.getObjectValue()).getExternalToken();
					// The cache key must be a UUID in string form; otherwise fromString throws and
					// the loop stops, so later elements are not handled.
					UUID uid =  UUID.fromString(element.getObjectKey().toString());
					// A failed removal is only logged, and the event and logout below still run
					// for that session.
					try{
						sessionCache.removeElement(element);
					}catch(Exception e){

						logger.error(" Error accesing element to remove. uid = "+( uid != null ? uid : "undefined")+
						  ", email = "+( email != null ? email: "undefined")+ 
						  ", error = "+ (e.getMessage() != null ? e.getMessage() : "")+
						  ", cause = "+ (e.getCause() != null ? e.getCause() : "")+ 
						  "");
					}
					SessiontExpiredEvent sessiontExpiredEvent = new SessiontExpiredEvent(uid,"Expiration from Checker Session");
					eventBus.post(sessiontExpiredEvent);
					// Email and external token were read from the session value before removal, so
					// they stay usable after the element leaves the cache.
					userProxy.logoutUser(email,externalToken);
	                logger.debug("Expired Session from Checker "+uid+" - "+email);					
				}else{
					logger.error(" Error accesing element to remove without key or object value");
				}
			}
		}
	}
	
}
