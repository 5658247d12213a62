/*
 * Stores FreeBusyResponseWrapper objects in an Ehcache cache keyed by email address.
 * afterPropertiesSet must run first, because it sets the shared TransactionController that every
 * other method uses. Each method runs its cache work between begin and commit on that controller.
 * On any exception it logs, rolls back and returns a default (null, an empty or partial list,
 * false, or a partial map) instead of throwing. save writes only when the cached wrapper differs
 * from the new one and reports whether it wrote. update always overwrites, and saveAll puts
 * caller-built elements in one batch.
 */
package com.midator.platform.presence.service.status.persistence;

import com.midator.platform.services.exchange.FreeBusyResponseWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;
import net.sf.ehcache.TransactionController;
import net.sf.ehcache.search.Attribute;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository("freeBusyStatusDao")
public class FreeBusyStatusDaoCacheImpl implements FreeBusyStatusDao{

	@Autowired
	@Qualifier("ewsCalendarCache")
	private Cache ewsCalendarCache;

	@Autowired
	private CacheManager cacheManager;

	private Attribute<String> searchEmailAttribute;

	/**
	 * Assigned only in afterPropertiesSet and shared by every method; each call begins and then
	 * commits or rolls back its own transaction on it.
	 */
	TransactionController transacionController;

	private final Logger logger = LoggerFactory.getLogger(FreeBusyStatusDaoCacheImpl.class);

	@PostConstruct
	public void afterPropertiesSet() {
		searchEmailAttribute = ewsCalendarCache.getSearchAttribute("email");
		transacionController = cacheManager.getTransactionController();
		// Transactions begun on this controller time out after 60 seconds unless a timeout is
		// given to begin.
		transacionController.setDefaultTransactionTimeout(60);
	}


	@Transactional
	public FreeBusyResponseWrapper findByEmail(String email) {
		FreeBusyResponseWrapper statusEntry = null;

		try {
			// Returns null both when no element is stored for the email and when the lookup
			// throws, so callers cannot tell those two cases apart.
			transacionController.begin();
			Element element = this.ewsCalendarCache.get(email);
			if (element != null) {
				statusEntry = (FreeBusyResponseWrapper) element.getObjectValue();
			}
			transacionController.commit();
		}catch (Exception e) {
			logger.error(" Error get FreeBusyStatusDao findByEmail email = {}, error = {}, cause = {} ", email,e.getMessage(),e.getCause());
			transacionController.rollback();
		}
		return statusEntry;
	}

	@Transactional
	public List<String> findByMailRecipientNotFound() {
		List<String> lstEmail = new ArrayList<String>();
		try {
			transacionController.begin();
			for (Object  key : ewsCalendarCache.getKeys()) {
				Element element = this.ewsCalendarCache.get(key.toString());
				// Each key is looked up again to read its wrapper. If an element is gone between
				// getKeys and get, getObjectValue on null throws, which ends the scan and returns
				// the emails gathered so far.
				if(((FreeBusyResponseWrapper) element.getObjectValue()).isEmailNotFound()){
					// Quotes each email as an SQL-style string literal with inner quotes doubled,
					// e.g. a'b@x becomes 'a''b@x'.
					lstEmail.add("'"+ key.toString().replace("'","''")+"'");
				}
			}
			transacionController.commit();
		} catch (Exception e) {
			logger.error(" Error finding  ByMailRecipientNotFound  error = {}, cause = {} ",e.getMessage(),e.getCause());
			transacionController.rollback();
		}
		return lstEmail;
	}

	@Transactional
	public void deleteAll() {
		logger.debug("deleteAll invoked.");
		try {
			transacionController.begin();
			this.ewsCalendarCache.removeAll();
			transacionController.commit();
		} catch (Exception e) {
			logger.error(" Error deleteAll FreeBusyStatusDao , error = {}, cause = {}  ",e.getMessage(),e.getCause());
			transacionController.rollback();
		}
	}


	@Transactional
	public Boolean save(FreeBusyResponseWrapper arw, String pos) {
		// pos only labels the log lines and has no effect on what is stored or returned.
		Boolean wasChanged =  false;
		// A null wrapper, or one with no email, returns false without beginning a transaction.
		if(arw != null && arw.getEmail() != null) {
			try {

				transacionController.begin();
				Boolean isEquals = false;
				Element element = this.ewsCalendarCache.get(arw.getEmail());
				if (element != null) {
					// The put is skipped when the cached wrapper is equal to the new one, as
					// judged by FreeBusyResponseWrapper.equals.
					isEquals = ((FreeBusyResponseWrapper) element.getObjectValue()).equals(arw);
				}
				if (!isEquals) {
					this.ewsCalendarCache.put(new Element(arw.getEmail(), arw));
				}

				transacionController.commit();
				logger.debug("FreeBusyStatusDao save invoked. email = {} OK {} {} ", new Object[]{arw.getEmail(), pos, arw.getFreeBusyView()});
				// Evaluates to !isEquals: it is true only when a put happened, so saving a wrapper
				// equal to the cached one returns false.
				wasChanged = Boolean.TRUE && !isEquals;
			} catch (Exception e) {
				transacionController.rollback();
				logger.error("FreeBusyStatusDao save invoked. email = {} FAILED {} ", arw.getEmail(), pos);
				wasChanged = Boolean.FALSE;
			}
		}
		return wasChanged;
	}


	@Transactional
	public Boolean saveAll(List<Element> lstElement, String pos) {
		Boolean isSaved =  false;
		// A null or empty list returns false with no transaction; each Element already carries its
		// own key, so the caller decides the keys.
		if(lstElement != null && lstElement.size() > 0) {
			logger.debug("saveAll invoked.");
			try {
				transacionController.begin();
				// All elements go in through one putAll inside one transaction, so a failure rolls
				// back the batch and the method returns false.
				this.ewsCalendarCache.putAll(lstElement);
				transacionController.commit();
				logger.debug("FreeBusyStatusDao saveAll invoked. OK {} ", pos);
				isSaved = true;
			} catch (Exception e) {
				transacionController.rollback();
				logger.error("FreeBusyStatusDao saveAll invoked. FAILED {} {} {} ",new Object[]{pos,e.getMessage(),e.getCause()});
			}
		}
		return isSaved;
	}


	@Transactional
	public void update(FreeBusyResponseWrapper arw) {
		// Unlike save, this always overwrites the entry for the email with no equality check; a
		// null wrapper or email is ignored without logging.
		if(arw != null && arw.getEmail() != null) {
			logger.debug("update invoked. email = {}", arw.getEmail());
			try {
				transacionController.begin();
				this.ewsCalendarCache.put(new Element(arw.getEmail(), arw));
				transacionController.commit();
			} catch (Exception e) {
				logger.error(" Error update FreeBusyStatusDao {} , error = {}, cause = {}  ", new Object[]{arw.getEmail() != null ? arw.getEmail().toString() : "null", e.getMessage(), e.getCause()});
				transacionController.rollback();
			}
		}
	}

	@Transactional
	public Map getSize() {
		logger.debug("freeBusyStatusDao.getSize()");
		Map<String, Long> cacheInfo = new HashMap<String, Long>();
		try {
			transacionController.begin();
			// Size, KeysWithExpiryCheck (keys of unexpired elements) and MemoryStoreSize are read
			// in turn; if one throws, the returned map holds only the counts put before it.
			cacheInfo.put("Size", new Long(this.ewsCalendarCache.getSize()));
			cacheInfo.put("KeysWithExpiryCheck", new Long(this.ewsCalendarCache.getKeysWithExpiryCheck().size()));
			cacheInfo.put("MemoryStoreSize", new Long(this.ewsCalendarCache.getMemoryStoreSize()));
			transacionController.commit();
		}catch (Exception e) {
			logger.error(" Error FreeBusyStatusDao getSize {}, error = {}, cause = {} ",e.getMessage(),e.getCause());
			transacionController.rollback();
		}
		return cacheInfo;
	}


}
