/*
 * Holds the terms of a directory search and matches single DirectoryEntry objects against them
 * case-insensitively. Each setter stores the term as given and also a lower-cased copy, and
 * isQuery and isMatch read only the lower-cased copies. Matching uses just one term, chosen by a
 * fixed order of precedence, and tests it as a substring. The wildcard is stored and returned but
 * not read by either check.
 */
package com.midator.platform.services.axl_query;

import com.midator.platform.services.axl_query.model.DirectoryEntry;

import java.io.Serializable;

public class SearchQuery implements Serializable {

	private static final long serialVersionUID = 1L;

	private String query;
	private String queryFirstName;
	private String queryLastName;
	private String queryNumber;

	private String wildCard;
	
	/**
	 * Lower-cased copies are kept in step by the setters, so the query is lowered once and not
	 * once per entry; a null term stays null.
	 */
	private String queryl;
	private String queryFirstNamel;
	private String queryLastNamel;
	private String queryNumberl;

	public SearchQuery() {

	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
		this.queryl = query != null ? query.toLowerCase() : null;
	}

	public String getQueryFirstName() {
		return queryFirstName;
	}

	public void setQueryFirstName(String queryFirstName) {
		this.queryFirstName = queryFirstName;
		this.queryFirstNamel = queryFirstName != null ? queryFirstName.toLowerCase() : null;
	}

	public String getQueryLastName() {
		return queryLastName;
	}

	public void setQueryLastName(String queryLastName) {
		this.queryLastName = queryLastName;
		this.queryLastNamel = queryLastName != null ? queryLastName.toLowerCase() : null;
	}

	public String getQueryNumber() {
		return queryNumber;
	}

	public void setQueryNumber(String queryNumber) {
		this.queryNumber = queryNumber;
		this.queryNumberl = queryNumber !=null ? queryNumber.toLowerCase() : null;
	}

	public String getWildCard() {
		return wildCard;
	}

	public void setWildCard(String wildCard) {
		this.wildCard = wildCard;
	}

	/**
	 * True when at least one of the four lowered terms is non-null and non-empty; && binds tighter
	 * than ||, so each null check pairs with its own empty check.
	 */
	public boolean isQuery() {
		return (this.queryl != null && !"".equals(this.queryl) || this.queryFirstNamel != null
				&& !"".equals(this.queryFirstNamel) || this.queryLastNamel != null
				&& !"".equals(this.queryLastNamel) || this.queryNumberl != null && !"".equals(this.queryNumberl));
	}
	
	/**
	 * Precedence is query, then first name, then last name, then number, and only the first
	 * non-empty term is tested. Example: with the first name "ann" and the last name "lee", only
	 * the first name is checked, so "Anna Smith" matches. With a query of "55", the last name,
	 * first name and telephone number are each searched for "55".
	 */
	public boolean isMatch(DirectoryEntry directoryEntry) {
        if (directoryEntry == null) {
            return false;
        } else if (queryl != null && !"".equals(queryl)) {
            return (directoryEntry.getLastName() != null && directoryEntry.getLastName().toLowerCase().contains(queryl)) ||
                    (directoryEntry.getFirstName() != null && directoryEntry.getFirstName().toLowerCase().contains(queryl)) ||
                    (directoryEntry.getTelephoneNumber() != null && directoryEntry.getTelephoneNumber().toLowerCase().contains(queryl));
        } else if (queryFirstNamel != null && !"".equals(queryFirstNamel)) {
            return directoryEntry.getFirstName() != null && directoryEntry.getFirstName().toLowerCase().contains(queryFirstNamel);
        } else if (queryLastNamel != null && !"".equals(queryLastNamel)) {
            return directoryEntry.getLastName() != null && directoryEntry.getLastName().toLowerCase().contains(queryLastNamel);
        } else if (queryNumberl != null && !"".equals(queryNumberl)) {
            return directoryEntry.getTelephoneNumber() != null && directoryEntry.getTelephoneNumber().toLowerCase().contains(queryNumberl);
        } else {
            return false;
        }
    }
}
