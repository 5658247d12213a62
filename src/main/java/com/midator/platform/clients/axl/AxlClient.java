/*
 * Contract for sending SOAP request text to a remote service and getting the reply back as a
 * parsed DOM Document, with every failure reported as AxlClientException.
 */
package com.midator.platform.clients.axl;

import org.w3c.dom.Document;

public interface AxlClient {
    Document executeSqlQuery(String sql) throws AxlClientException;

    Document sendRequest(String request) throws AxlClientException;

    Document sendQueueCallsServiceRequest(String request, String perfmonRequestTemplate, String httpHeader, String huntPilotNumber) throws AxlClientException;
}
