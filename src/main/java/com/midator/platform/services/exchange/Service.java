/*
 * Builds GetUserAvailability SOAP requests as strings, posts them through EwsTransport with the
 * account's URL and credentials, and turns the DOM reply into availability wrappers.
 * getAvailability writes the window as local times of the given zone and hands the body to call.
 * call wraps the body in an envelope with the version header and an optional TimeZoneContext, then
 * checks fault, HTTP status and parse result, in that order. readFreeBusyResponse, time and
 * busyType map each FreeBusyResponse to a wrapper, and replies are paired with the requested
 * mailboxes by position. The only mutable state is timeZoneContext, which every call reads.
 */
package com.midator.platform.services.exchange;

import com.midator.platform.services.exchange.entities.MailboxData;
import com.midator.platform.services.exchange.enums.LegacyFreeBusy;
import com.midator.platform.services.exchange.exceptions.ServiceException;
import com.midator.platform.services.exchange.responses.AvailabilityResponse;
import com.midator.platform.services.exchange.responses.AvailabilityResponseWrapper;
import com.midator.platform.services.exchange.responses.ErrorResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Client of an Exchange web service endpoint (the EwsUrl); it asks for free/busy information
 * through GetUserAvailability (SOAP 1.1).
 */
public class Service {

	/**
	 * The three namespaces are bound in every envelope to the soap, t and m prefixes that the body
	 * strings use; MESSAGES_NS also forms the SOAPAction.
	 */
	static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
	static final String TYPES_NS = "http://schemas.microsoft.com/exchange/services/2006/types";
	static final String MESSAGES_NS = "http://schemas.microsoft.com/exchange/services/2006/messages";
	/**
	 * Sent as the Version attribute of the RequestServerVersion header of every request.
	 */
	static final String REQUEST_SERVER_VERSION = "Exchange2010";

	/**
	 * The pattern has no offset, so window times go out as bare local times that the server reads
	 * in the request's t:TimeZone.
	 */
	private static final DateTimeFormatter LOCAL_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

	private final Logger logger = LoggerFactory.getLogger(Service.class);

	private final String url;
	private final String user;
	private final String password;
	/**
	 * Read on each call, so setting it affects later requests only.
	 */
	private String timeZoneContext;

	public Service(String url, String user, String password) {
		this.url = url;
		this.user = user;
		this.password = password;
	}

	/**
	 * The Windows time zone id sent in the TimeZoneContext header (e.g. "UTC"); null sends none.
	 */
	public void setTimeZoneContext(String timeZoneContext) {
		this.timeZoneContext = timeZoneContext;
	}

	/**
	 * Asks the free/busy view of the mailboxes. The answers come back in request order; each
	 * carries the requested address. A mailbox the server cannot resolve comes back with
	 * emailNotFound set, not as an exception.
	 *
	 * @throws ServiceException on a SOAP fault (code and message from the fault), an HTTP error
	 *                          without one ("HTTP_401", "HTTP_503", ...), an unreadable reply
	 *                          (ErrorInvalidResponse) or a connection failure (ErrorConnectionFailed)
	 */
	public AvailabilityResponse getAvailability(List<MailboxData> mailboxes, SerializableTimeZone timeZone, FreeBusyViewOptions options)
			throws ServiceException {
		// With bias 0 (UTC) the offset is +00:00 and instants are written unchanged; a bias of 60
		// would give -01:00 and write each time an hour earlier.
		ZoneOffset offset = timeZone.getOffset();
		StringBuilder body = new StringBuilder();
		body.append("<m:GetUserAvailabilityRequest>").append(timeZone.toXml()).append("<m:MailboxDataArray>");
		for (MailboxData mailbox : mailboxes) {
			// Addresses are escaped so that characters such as & or < cannot break the request
			// XML.
			body.append("<t:MailboxData><t:Email><t:Address>").append(EwsTransport.escape(mailbox.getEmailAddress().getAddress()))
					.append("</t:Address></t:Email><t:AttendeeType>Required</t:AttendeeType>")
					.append("<t:ExcludeConflicts>false</t:ExcludeConflicts></t:MailboxData>");
		}
		body.append("</m:MailboxDataArray><t:FreeBusyViewOptions><t:TimeWindow>")
				.append("<t:StartTime>").append(LOCAL_TIME.format(LocalDateTime.ofInstant(options.getStartTime().toInstant(), offset))).append("</t:StartTime>")
				.append("<t:EndTime>").append(LOCAL_TIME.format(LocalDateTime.ofInstant(options.getEndTime().toInstant(), offset))).append("</t:EndTime>")
				.append("</t:TimeWindow><t:MergedFreeBusyIntervalInMinutes>").append(FreeBusyViewOptions.MERGED_INTERVAL_MINUTES)
				.append("</t:MergedFreeBusyIntervalInMinutes><t:RequestedView>").append(options.getRequestedView().getWireName())
				.append("</t:RequestedView></t:FreeBusyViewOptions></m:GetUserAvailabilityRequest>");

		Document document = call(body.toString(), MESSAGES_NS + "/GetUserAvailability");
		// A reply without this array is rejected as a whole rather than read as zero mailboxes.
		Element array = EwsTransport.find(document, "FreeBusyResponseArray");
		if (array == null) {
			throw new ServiceException("GetUserAvailability reply without FreeBusyResponseArray", "ErrorInvalidResponse", null, null);
		}
		AvailabilityResponseWrapper wrapper = new AvailabilityResponseWrapper();
		List<Element> responses = EwsTransport.children(array, "FreeBusyResponse");
		try {
			// Pairing is by index: a reply beyond the requested count gets a null address, and
			// fewer replies give a shorter list.
			for (int i = 0; i < responses.size(); i++) {
				String email = i < mailboxes.size() ? mailboxes.get(i).getEmailAddress().getAddress() : null;
				wrapper.getFreeBusyResponse().add(readFreeBusyResponse(responses.get(i), email, offset));
			}
		} catch (DateTimeParseException e) {
			throw new ServiceException("Unreadable event time in GetUserAvailability reply: " + e.getParsedString(), "ErrorInvalidResponse", null, e);
		}
		return new AvailabilityResponse(wrapper);
	}

	/**
	 * Sends one SOAP request (body content given, t and m prefixes bound) and returns the parsed
	 * reply, or throws for a fault or an HTTP error.
	 */
	private Document call(String bodyContent, String soapAction) throws ServiceException {
		StringBuilder envelope = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		envelope.append("<soap:Envelope xmlns:soap=\"").append(SOAP_NS).append("\" xmlns:t=\"").append(TYPES_NS)
				.append("\" xmlns:m=\"").append(MESSAGES_NS).append("\"><soap:Header>")
				.append("<t:RequestServerVersion Version=\"").append(REQUEST_SERVER_VERSION).append("\"/>");
		// The Id is escaped as an attribute value; when it is null, no TimeZoneContext element is
		// written.
		if (timeZoneContext != null) {
			envelope.append("<t:TimeZoneContext><t:TimeZoneDefinition Id=\"").append(EwsTransport.escape(timeZoneContext))
					.append("\"/></t:TimeZoneContext>");
		}
		envelope.append("</soap:Header><soap:Body>").append(bodyContent).append("</soap:Body></soap:Envelope>");

		EwsTransport.Reply reply;
		try {
			// Only an IOException lands here; an HTTP error status comes back as a Reply and is
			// checked below.
			reply = EwsTransport.post(url, user, password, envelope.toString(), soapAction);
		} catch (IOException e) {
			throw new ServiceException("Exchange web service at " + url + " failed: " + e.getMessage(), "ErrorConnectionFailed", null, e);
		}
		logger.debug("{} to {}: HTTP {}", soapAction, url, reply.status);
		Document document = EwsTransport.parse(reply.body);
		// A null document counts as a reply that did not parse, and the fault is searched for only
		// when there is a document.
		Element fault = document == null ? null : EwsTransport.find(document, "Fault");
		// The fault is checked before the status, so a fault sent with a non-200 status reports
		// its own code instead of HTTP_500.
		if (fault != null) {
			throw fault(fault, reply.text());
		}
		if (reply.status != 200) {
			throw new ServiceException("Exchange web service at " + url + " answered HTTP " + reply.status, "HTTP_" + reply.status, reply.text(), null);
		}
		// Reached only with status 200: a 200 reply that gave no document is ErrorInvalidResponse.
		if (document == null) {
			throw new ServiceException("Exchange web service at " + url + " answered no XML", "ErrorInvalidResponse", reply.text(), null);
		}
		return document;
	}

	/**
	 * Reads a SOAP fault through ErrorResponse (faultcode/faultstring, overridden by the detail's
	 * ResponseCode/Message). ErrorResponse asks every parse event for its name, which fails on
	 * text between elements, so it is given only those four elements, without whitespace.
	 */
	private static ServiceException fault(Element fault, String xml) {
		StringBuilder reduced = new StringBuilder("<Envelope xmlns=\"").append(SOAP_NS).append("\"><Body><Fault>");
		// Walks all descendant elements in document order, whatever their namespace, so the
		// detail's ResponseCode and Message come after faultcode and faultstring; a name found
		// twice is written twice.
		NodeList elements = fault.getElementsByTagNameNS("*", "*");
		for (int i = 0; i < elements.getLength(); i++) {
			String name = elements.item(i).getLocalName();
			if ("faultcode".equals(name) || "faultstring".equals(name) || "ResponseCode".equals(name) || "Message".equals(name)) {
				// The text is trimmed and escaped again because the reduced document is parsed
				// anew from bytes.
				reduced.append('<').append(name).append('>').append(EwsTransport.escape(elements.item(i).getTextContent().trim()))
						.append("</").append(name).append('>');
			}
		}
		reduced.append("</Fault></Body></Envelope>");
		try {
			ErrorResponse error = new ErrorResponse(new ByteArrayInputStream(reduced.toString().getBytes(StandardCharsets.UTF_8)));
			return new ServiceException(error.getFaultmessagge(), error.getFaultcode(), xml, null);
		} catch (Exception e) {
			return new ServiceException("Unreadable SOAP fault", "ErrorInvalidResponse", xml, e);
		}
	}

	/**
	 * Takes ResponseClass and ResponseCode from the ResponseMessage, with a null class when that
	 * element is absent, and builds each CalendarEvent of the view from its start, end, busy type
	 * and the Subject of its details.
	 */
	private static FreeBusyResponseWrapper readFreeBusyResponse(Element response, String email, ZoneOffset offset) {
		Element message = EwsTransport.child(response, "ResponseMessage");
		String responseClass = message == null ? null : message.getAttribute("ResponseClass");
		String responseCode = EwsTransport.text(message, "ResponseCode");
		Element view = EwsTransport.child(response, "FreeBusyView");
		List<CalendarEventWrapper> events = new ArrayList<CalendarEventWrapper>();
		for (Element event : EwsTransport.children(EwsTransport.child(view, "CalendarEventArray"), "CalendarEvent")) {
			events.add(new CalendarEventWrapper(time(EwsTransport.text(event, "StartTime"), offset), time(EwsTransport.text(event, "EndTime"), offset),
					busyType(EwsTransport.text(event, "BusyType")), EwsTransport.text(EwsTransport.child(event, "CalendarEventDetails"), "Subject")));
		}
		return new FreeBusyResponseWrapper(email, responseClass, responseCode, new FreeBusyViewWrapper(events));
	}

	/**
	 * An event time: local to the request's zone, unless it carries its own offset or Z.
	 */
	private static Date time(String value, ZoneOffset offset) {
		// A missing time stays null in the event instead of failing the reply.
		if (value == null) {
			return null;
		}
		// An offset is detected by a trailing Z, a + after index 0, or a - past the date part: in
		// yyyy-MM-ddTHH:mm:ss the last - is at index 7, while in yyyy-MM-ddTHH:mm:ss-05:00 it is
		// at index 19.
		if (value.endsWith("Z") || value.lastIndexOf('+') > 0 || value.lastIndexOf('-') > 9) {
			return Date.from(OffsetDateTime.parse(value).toInstant());
		}
		// Without an offset, the time is read as local to the same offset the window was written
		// in.
		return Date.from(LocalDateTime.parse(value).toInstant(offset));
	}

	private static LegacyFreeBusy busyType(String value) {
		if ("Free".equals(value)) {
			return LegacyFreeBusy.FREE;
		} else if ("Tentative".equals(value)) {
			return LegacyFreeBusy.TENTATIVE;
		} else if ("Busy".equals(value)) {
			return LegacyFreeBusy.BUSY;
		} else if ("OOF".equals(value)) {
			return LegacyFreeBusy.OUT_OF_OFFICE;
		} else if ("NoData".equals(value)) {
			return LegacyFreeBusy.NO_DATA;
		} else if ("WorkingElsewhere".equals(value)) {
			return LegacyFreeBusy.WORKING_ELSEWHERE;
		}
		// Names are matched exactly, case included; any other value, null included, maps to NONE.
		return LegacyFreeBusy.NONE;
	}
}
