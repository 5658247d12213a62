/*
 * Lists supported versions of a SOAP database API. Each constant pairs a SOAP action string for
 * the SQL query call with the namespace used for the request envelope.
 */
package com.midator.platform.services.telephony.model;

public enum AxlSchemaVersion {

	/**
	 * Declaration order is not numeric: 14.0 comes before 11.0 and 10.0, so ordinal or compareTo
	 * does not rank versions. The last two action strings also lack the executeSQLQuery suffix.
	 */
	AXL_7_1("CUCM:DB ver=7.1 executeSQLQuery",
			"http://www.cisco.com/AXL/API/7.1"), AXL_8_0(
			"CUCM:DB ver=8.0 executeSQLQuery",
			"http://www.cisco.com/AXL/API/8.0"), AXL_8_5(
			"CUCM:DB ver=8.5 executeSQLQuery",
			"http://www.cisco.com/AXL/API/8.5"), AXL_9_0(
			"CUCM:DB ver=9.0 executeSQLQuery",
			"http://www.cisco.com/AXL/API/9.0"), AXL_9_1(
			"CUCM:DB ver=9.1 executeSQLQuery",
			"http://www.cisco.com/AXL/API/9.1"), AXL_14_0(
			"CUCM:DB ver=14.0 executeSQLQuery",
			"http://www.cisco.com/AXL/API/14.0"), AXL_11_0(
			"CUCM:DB ver=11.0", "http://www.cisco.com/AXL/API/11.0"), AXL_10_0(
			"CUCM:DB ver=10.0", "http://www.cisco.com/AXL/API/10.0");

	private final String executeSqlQuerySoapAction;
	private final String envelopeNameSpace;

	AxlSchemaVersion(String executeSqlQuerySoapAction, String envelopeNameSpace) {
		this.executeSqlQuerySoapAction = executeSqlQuerySoapAction;
		this.envelopeNameSpace = envelopeNameSpace;
	}

	public String getExecuteSqlQuerySoapAction() {
		return this.executeSqlQuerySoapAction;
	}

	public String getEnvelopeNameSpace() {
		return this.envelopeNameSpace;
	}
}
