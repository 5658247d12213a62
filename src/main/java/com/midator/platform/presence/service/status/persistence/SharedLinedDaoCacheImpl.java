/*
 * Stores SharedLine objects in an Ehcache cache under random UUID keys and finds them through the
 * cache's search API. One query matches line, providerId and type together; another matches
 * entryId. Each method fetches the TransactionController from the CacheManager on every call,
 * wraps its work in begin and commit, and on exception logs and rolls back. Finders then return
 * whatever they had collected, often an empty list, and writers simply return. save assigns the
 * UUID that update later uses as the key. The cache must define the search attributes type, line,
 * providerId and entryId.
 */
package com.midator.platform.presence.service.status.persistence;

import com.midator.platform.services.telephony.model.SharedLine;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;
import net.sf.ehcache.TransactionController;
import net.sf.ehcache.search.Attribute;
import net.sf.ehcache.search.Query;
import net.sf.ehcache.search.Result;
import net.sf.ehcache.search.Results;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

@Deprecated
public class SharedLinedDaoCacheImpl implements SharedLineDao {

	private Cache lineCache;

	@Autowired
	private CacheManager cacheManager;

	private final Logger logger = LoggerFactory.getLogger(SharedLinedDaoCacheImpl.class);

	@Transactional
	public List<SharedLine> findByNumberAndProviderIdAndType(String line, Long providerId, String type) {
		// The controller comes from the CacheManager on each call instead of being kept in a
		// field.
		TransactionController transacionController = cacheManager.getTransactionController();
		List<SharedLine> sharedLines = new ArrayList<SharedLine>();
		try {
			transacionController.begin();
			logger.debug("findByNumberAndProviderId invoked. type = {} , number = {} , providerId = {}.", new Object[]{type, line, providerId});
			Attribute<String> searchTypeAttribute = lineCache.getSearchAttribute("type");
			Attribute<String> searchLineAttribute = lineCache.getSearchAttribute("line");
			Attribute<Long> searchProviderIdAttribute = lineCache.getSearchAttribute("providerId");
			// Criteria added in sequence must all match, so a line is returned only when its line,
			// providerId and type all equal the arguments. includeValues is needed so
			// result.getValue returns the stored SharedLine.
			Query query = lineCache.createQuery().
					includeValues().
					addCriteria(searchLineAttribute.eq(line)).
					addCriteria(searchProviderIdAttribute.eq(providerId)).
					addCriteria(searchTypeAttribute.eq(type)).
					end();
			Results sessionQueryResults = query.execute();

			// With no hits the empty list is returned; if an exception occurs, the list keeps
			// whatever results were added before it.
			if (sessionQueryResults.size() > 0) {
				List<Result> results = sessionQueryResults.all();
				for (Result result : results) {
					sharedLines.add((SharedLine) result.getValue());
				}
			}
			transacionController.commit();
		} catch (Exception e) {
			logger.error(" Error findByNumberAndProviderIdAndType Line = {}, provider = {}, type = {}, error = {} ", new Object[]{line, providerId,type, e});
			transacionController.rollback();
		}
		return sharedLines;
	}

	@Transactional
	public List<SharedLine> findByEntryId(Long entryId) {
		TransactionController transacionController = cacheManager.getTransactionController();
		List<SharedLine> sharedLines = new ArrayList<SharedLine>();
		try {
			transacionController.begin();
			logger.debug("findByEntryId invoked. entryId = {} .", entryId);
			// Matches on entryId alone, so several lines can be returned for one entry.
			Attribute<Long> searchEntryIdAttribute = lineCache.getSearchAttribute("entryId");
			Query query = lineCache.createQuery().
					includeValues().
					addCriteria(searchEntryIdAttribute.eq(entryId)).
					end();
			Results sessionQueryResults = query.execute();

			if (sessionQueryResults.size() > 0) {
				List<Result> results = sessionQueryResults.all();
				for (Result result : results) {
					sharedLines.add((SharedLine) result.getValue());
				}
			}
			transacionController.commit();
		}catch (Exception e) {
			logger.error(" Error get SharedLined findByEntryId {} , error = {}", entryId,e);
			transacionController.rollback();
		}
		return sharedLines;
	}

	@Transactional
	public void deleteAll() {
		logger.debug("deleteAll invoked.");
		TransactionController transacionController = cacheManager.getTransactionController();
		try {
			transacionController.begin();
			this.lineCache.removeAll();
			transacionController.commit();
		} catch (Exception e) {
			logger.error(" Error deleteAll SharedLined {} " ,e);
			transacionController.rollback();
		}
	}


	@Transactional
	public void save(SharedLine sharedLine) {
		TransactionController transacionController = cacheManager.getTransactionController();
		logger.debug("save invoked. statusEntry = {}", sharedLine);
		try {

			transacionController.begin();
			// Every save stores the line under a fresh random UUID and writes that UUID into the
			// line. Saving the same line twice therefore leaves two entries.
			UUID uuid = UUID.randomUUID();
			sharedLine.setUuid(uuid);
			Element element = new Element(uuid, sharedLine);

			this.lineCache.put(element);

			transacionController.commit();
		}catch (Exception e) {
			// A null sharedLine fails at setUuid, is logged as null, and nothing is stored.
			logger.error(" Error save SharedLined {}, error = {}",sharedLine != null ?sharedLine.toString() : "null",e);
			transacionController.rollback();
		}

	}


	@Transactional
	public void update(SharedLine sharedLine) {
		logger.debug("update invoked. sharedLine = {}", sharedLine);
		TransactionController transacionController = cacheManager.getTransactionController();
		try {
			transacionController.begin();
			// Overwrites the entry keyed by the line's existing UUID, so the line must already
			// carry the UUID that save gave it for the stored entry to be replaced.
			this.lineCache.put(new Element(sharedLine.getUuid(), sharedLine));
			transacionController.commit();
		} catch (Exception e) {
			logger.error(" Error update SharedLined {}, error = {}", sharedLine != null ? sharedLine.toString() : "null", e);
			transacionController.rollback();

		}
	}

}
