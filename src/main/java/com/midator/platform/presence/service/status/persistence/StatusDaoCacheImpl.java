/*
 * Keeps StatusEntry presence records in an Ehcache cache under the composite key
 * number_deviceName_providerId_type. Expired elements are read from a separate session cache.
 * afterPropertiesSet must run first: it resolves the search attributes, sizes the heap entry limit
 * from physical memory, and stores the TransactionController that every method shares. Each method
 * runs its cache work between begin and commit, and on exception logs, rolls back and returns its
 * default result. findStatusDevice regroups all entries into three status buckets keyed
 * providerId-deviceName. getSessionsExpired reads session elements straight from the store so that
 * entries past their expiry stay visible.
 */
package com.midator.platform.presence.service.status.persistence;

import com.midator.platform.presence.service.status.Status;
import com.midator.platform.presence.service.status.model.StatusEntry;
import com.sun.management.OperatingSystemMXBean;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.CacheStoreHelper;
import net.sf.ehcache.Element;
import net.sf.ehcache.TransactionController;
import net.sf.ehcache.config.CacheConfiguration;
import net.sf.ehcache.search.Attribute;
import net.sf.ehcache.store.Store;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository("statusDao")
public class StatusDaoCacheImpl implements StatusDao{

	@Autowired
	@Qualifier("presenceCache")
	private Cache presenceCache;

	/**
	 * Read only by getSessionsExpired; presence entries live in presenceCache.
	 */
	@Autowired
	@Qualifier("sessionCache")
	private Cache sessionCache;

	@Autowired
	private CacheManager cacheManager;

	private Attribute<String> searchTypeAttribute;
	private Attribute<String> searchNumberAttribute;
	private Attribute<String> searchDeviceNameAttribute;
	private Attribute<Long>   searchProviderIdAttribute;

	TransactionController transacionController;

	private final Logger logger = LoggerFactory.getLogger(StatusDaoCacheImpl.class);

	@PostConstruct
	public void afterPropertiesSet() {
		searchTypeAttribute = presenceCache.getSearchAttribute("type");
		searchNumberAttribute = presenceCache.getSearchAttribute("number");
		searchDeviceNameAttribute = presenceCache.getSearchAttribute("deviceName");
		searchProviderIdAttribute = presenceCache.getSearchAttribute("providerId");
		CacheConfiguration config = this.presenceCache.getCacheConfiguration();

		// Heap entry limit is sized by the physical memory in GB
		OperatingSystemMXBean mxbean = (OperatingSystemMXBean)ManagementFactory.getOperatingSystemMXBean();
		// Bytes are divided down to whole gigabytes with truncation, so 15.9 GB counts as 15 and
		// 16.99 GB counts as 16.
		int total_memory= (int) (mxbean.getTotalPhysicalMemorySize()/1024/1024/1024);
		// Up to 8 GB gives 30000 entries, 9 to 16 GB gives 60000, and 17 GB or more gives 120000;
		// for example, 12 GB lands in the middle band.
		if (total_memory <= 8) {
			logger.debug("Based on the Physical memory the system is = {}", "small");
			// Set on the running cache's configuration object, so the limit applies to a cache
			// that already exists.
			config.setMaxEntriesLocalHeap(30000L);
		}
		else if (8 < total_memory && total_memory <=16 ) {
			logger.debug("Based on the Physical memory the system is = {}", "medium");
			config.setMaxEntriesLocalHeap(60000L);
		}else {
			logger.debug("Based on the Physical memory the system is = {}", "big");
			config.setMaxEntriesLocalHeap(120000L);
		}
		transacionController = cacheManager.getTransactionController();
	}


	@Transactional
	public StatusEntry findByNumberAndDeviceNameAndProviderIdAndType(String number,String deviceName,Long providerId, String type){
		StatusEntry statusEntry = null;
		try {
			transacionController.begin();
			logger.debug("findByNumberAndProviderId invoked. providerId = {}", providerId);

			// Built the same way as in save and update, so a lookup hits only when all four parts
			// are equal. Null parts become the text null: number 100, deviceName null, providerId
			// 7 and type t give 100_null_7_t.
			String statusEntryKey = number + "_" + deviceName + "_" + providerId + "_" + type;
			Element element = this.presenceCache.get(statusEntryKey);

			if (element != null ) {
				statusEntry = (StatusEntry) (element.getObjectValue());
			}

			transacionController.commit();
		} catch (Exception e) {
			logger.error(" Error get StatusDao findByNumberAndDeviceNameAndProviderIdAndType number = {}, device = {}, provider = {}, type = {}, error = {}, cause = {} ", new Object[]{number, deviceName, providerId, type,e.getMessage(),e.getCause()});
			transacionController.rollback();
		}
		// Null means either no entry under that key or a failed lookup.
		return statusEntry;
	}

	@Transactional
	public void deleteAll() {
		logger.debug("deleteAll invoked.");
		try {
			transacionController.begin();
			this.presenceCache.removeAll();
			transacionController.commit();
		} catch (Exception e) {
			logger.error(" Error deleteAll StatusDao , error = {}, cause = {}  ",e.getMessage(),e.getCause());
			transacionController.rollback();
		}
	}

	@Transactional
	public void deleteByProviderId(String providerId) {
		logger.debug("delete by provider invoked.");
		try {
			// Only opens and commits a transaction; no entries are removed
			transacionController.begin();
			transacionController.commit();
		} catch (Exception e) {
			logger.error(" Error deleteAll StatusDao , error = {}, cause = {}  ", e.getMessage(), e.getCause());
			transacionController.rollback();
		}
	}

	@Transactional
	public void save(StatusEntry statusEntry) {
		logger.debug("save invoked. statusEntry = {}", statusEntry);
		try {
			transacionController.begin();

			// Uses the same key format as the finder. A null statusEntry throws here, is logged as
			// null, and nothing is stored.
			String statusEntryKey = statusEntry.getNumber()+ "_"+ statusEntry.getDeviceName()+"_"+ statusEntry.getProviderId() + "_"+ statusEntry.getType();
			Element element = new Element(statusEntryKey, statusEntry);
			presenceCache.put(element);
			transacionController.commit();
		}
		catch (Exception e) {
			logger.error(" Error save StatusDao {} , error = {}, cause = {}  ",statusEntry!= null ?statusEntry.toString() : "null", e.getMessage(), e.getCause());
			transacionController.rollback();
		}
	}


	@Transactional
	public void update(StatusEntry statusEntry) {
		logger.debug("update invoked. statusEntry = {}", statusEntry);
		try {
			transacionController.begin();

			String statusEntryKey = statusEntry.getNumber()+ "_"+ statusEntry.getDeviceName()+"_"+ statusEntry.getProviderId() + "_"+ statusEntry.getType();
			// Same key and same put as save, so both replace any existing entry under that key.
			this.presenceCache.put(new Element(statusEntryKey, statusEntry));
			transacionController.commit();
		}
		catch (Exception e) {
			logger.error(" Error update StatusDao {} , error = {}, cause = {}  ",statusEntry!= null ?statusEntry.toString() : "null", e.getMessage(), e.getCause());
			transacionController.rollback();
		}
	}

	@Transactional
	public Map getSize() {
		logger.debug("statusDao.getSize()");
		Map<String, Long> cacheInfo = new HashMap<String, Long>();
		try {
			transacionController.begin();
			// Size, KeysWithExpiryCheck (keys of unexpired elements) and MemoryStoreSize are read
			// in turn; if one throws, the map keeps only the counts put before it.
			cacheInfo.put("Size",               new Long(this.presenceCache.getSize()));
			cacheInfo.put("KeysWithExpiryCheck",new Long(this.presenceCache.getKeysWithExpiryCheck().size()));
			cacheInfo.put("MemoryStoreSize",    new Long(this.presenceCache.getMemoryStoreSize()));
			transacionController.commit();
		}
		catch (Exception e) {
			logger.error(" Error StatusDao getSize {}, error = {}, cause = {} ",e.getMessage(),e.getCause());
			transacionController.rollback();
		}
		return cacheInfo;
	}

    public HashMap<String, HashMap<String, StatusEntry>> findStatusDevice() {

    	// The result always holds the three keys AVAILABLE, UNAVAILABLE and NOTREGISTERED, because
    	// they are put after the try block, even if the scan stops part way.
    	HashMap<String, HashMap<String, StatusEntry>> m = new HashMap<String,HashMap<String, StatusEntry>>();
        HashMap<String, StatusEntry> listStatusUnavaible = new HashMap<String, StatusEntry>();
        HashMap<String, StatusEntry> listStatusAvaible = new HashMap<String, StatusEntry>();
        HashMap<String, StatusEntry> listStatusUndefined = new HashMap<String, StatusEntry>();
        StatusEntry statusEntry = null;
        try {
            transacionController.begin();
            presenceCache.getKeys();
            for (Object  key : presenceCache.getKeys()) {
                Element element = this.presenceCache.get(key);
                // Skips keys whose element is no longer returned by get, for example because it
                // expired after getKeys.
                if(element != null && element.getObjectValue() != null) {
                	statusEntry = (StatusEntry) (element.getObjectValue());
                	if (statusEntry != null) {
                		// Entries are keyed providerId-deviceName, so entries that differ only in
                		// number or type collide and the one visited last wins. Provider 7, device
                		// d1 with numbers 100 and 101 both map to 7-d1.
                		String newkey =statusEntry.getProviderId()+"-"+statusEntry.getDeviceName();
	                    if (statusEntry.getStatus() != null) {
	                        if (statusEntry.getStatus().equals(Status.AVAILABLE)) {
	                            listStatusAvaible.put(newkey, statusEntry);
	                        }
	                        if (statusEntry.getStatus().equals(Status.UNAVAILABLE)) {
	                            listStatusUnavaible.put(newkey, statusEntry);
	                        }
	                        // Any status other than AVAILABLE or UNAVAILABLE, such as BUSY or
	                        // NOT_REGISTERED, goes into the NOTREGISTERED bucket, as does a null
	                        // status.
	                        if (!statusEntry.getStatus().equals(Status.AVAILABLE) && !statusEntry.getStatus().equals(Status.UNAVAILABLE))
	                                listStatusUndefined.put(newkey, statusEntry);
	                    } else
	                    listStatusUndefined.put(newkey, statusEntry);
                	}
                }
            }
            transacionController.commit();
        } catch (Exception e) {
            logger.error(" Error get StatusDao findDeviceOffLine, error = {}, cause = {} ",e.getMessage(),e.getCause());
            transacionController.rollback();
        }
        m.put("AVAILABLE", listStatusAvaible);
        m.put("UNAVAILABLE", listStatusUnavaible);
        m.put("NOTREGISTERED", listStatusUndefined);
        return m;
    }

    public List<Element> getSessionsExpired() {
    	List<Element> lstSessionExpired = new ArrayList<Element>();
		try {
		 	transacionController.begin();
            // Reads through the underlying Store because Cache.get treats expired elements as
            // absent and returns null, which would hide the very entries this method looks for.
            Store stCache = new CacheStoreHelper(sessionCache).getStore();
		    for (Object key: sessionCache.getKeys()){
		    	// isKeyInCache does not check expiry, so expired keys pass this test, while keys
		    	// removed since getKeys are skipped.
		    	if(sessionCache.isKeyInCache(key)){
					// If the store no longer holds the element, the null dereference below ends
					// the scan and returns the elements collected so far.
					Element element = stCache.get(key);
				    long now =System.currentTimeMillis();
				    long expirationTime = element.getExpirationTime();
				    // An element counts as expired only when now is strictly past its expiration
				    // time: with expiration 1000 ms, a now of 1000 keeps it out and a now of 1001
				    // adds it.
				    if(now > expirationTime)
				    	lstSessionExpired.add(element);
                }
            }
            transacionController.commit();
       } catch (Exception e) {
           logger.error(" Error get StatusDao getSessionsExpired, error = {}, cause = {} ",e.getMessage(),e.getCause());
           transacionController.rollback();
       }
		return lstSessionExpired;
    }
}
