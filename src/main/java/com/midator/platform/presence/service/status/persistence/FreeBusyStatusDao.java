/*
 * Contract for free/busy response wrappers keyed by email: single and bulk saves, overwriting
 * updates, listing emails flagged as not found, clearing every entry and reporting size counts.
 */
package com.midator.platform.presence.service.status.persistence;

import com.midator.platform.services.exchange.FreeBusyResponseWrapper;

import java.util.List;
import java.util.Map;

import net.sf.ehcache.Element;

public interface FreeBusyStatusDao {

	FreeBusyResponseWrapper findByEmail(String email);

	Boolean save(FreeBusyResponseWrapper arw, String pos);

	void     update(FreeBusyResponseWrapper arw);

	void deleteAll();
	Map getSize();

    List<String> findByMailRecipientNotFound();

    Boolean saveAll(List<Element> lstElement, String pos);
}
