/*
 * Parses a SendNotification response message from a StAX reader into the inherited Response fields
 * and an optional Notification. The constructor walks events forward from the reader's current
 * position. It fills the response class, message text, response code, descriptive link key and a
 * rebuilt MessageXml string, and hands the reader to Notification when a Notification element
 * starts. It stops on the end tag of SendNotificationResponseMessage.
 */
package com.midator.platform.services.exchange.suscription;

import com.midator.platform.services.exchange.ExchangeHelper;
import com.midator.platform.services.exchange.Response;

import java.text.ParseException;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class SendNotificationResponse extends Response {

	private Notification notification;

	private SendNotificationResponse() {

	}

	public SendNotificationResponse(XMLStreamReader reader)
			throws XMLStreamException, ParseException {
		SendNotificationResponse local = this;
		XMLStreamReader responseReader = reader;

		String response = null;
		// The attribute is read from whatever element the reader sits on when passed in, so the
		// caller must position it on a start element; a ResponseMessage child met later overwrites
		// this value.
		if ((response = responseReader.getAttributeValue(null, "ResponseClass")) != null && response.length() > 0)
			responseClass = ExchangeHelper.R(response);

		// Without the closing SendNotificationResponseMessage tag in the messages namespace, this
		// loop consumes the rest of the stream.
		while (responseReader.hasNext()) {
			responseReader.next();
			if (responseReader.getLocalName() == null
					|| responseReader.getNamespaceURI() == null)
				continue;
			if (responseReader.isStartElement()) {

				if ((responseReader.getLocalName().equals("ResponseMessage") && responseReader
						.getNamespaceURI().equals("http://schemas.microsoft.com/exchange/services/2006/messages"))) {
					if ((response = responseReader.getAttributeValue(null,
							"ResponseClass")) != null && response.length() > 0)
						local.responseClass = ExchangeHelper.R(response);

				} else if ((responseReader.getLocalName()
						.equals("MessageText") && responseReader
						.getNamespaceURI().equals("http://schemas.microsoft.com/exchange/services/2006/messages")))
					local.message = responseReader.getElementText();
				else if ((responseReader.getLocalName().equals("ResponseCode") && responseReader
						.getNamespaceURI().equals("http://schemas.microsoft.com/exchange/services/2006/messages"))) {
					String code = responseReader.getElementText();
					local.responseCode = ExchangeHelper.S(code);

				} else if ((responseReader.getLocalName().equals(
						"DescriptiveLinkKey") && responseReader
						.getNamespaceURI().equals("http://schemas.microsoft.com/exchange/services/2006/messages")))
					local.descriptiveLinkKey = responseReader.getElementText();
				else if ((responseReader.getLocalName().equals("MessageXml") && responseReader
						.getNamespaceURI().equals("http://schemas.microsoft.com/exchange/services/2006/messages"))) {

					// Rebuild the child elements of MessageXml as an XML string
					local.xmlMessage = "";

					// nextTag skips whitespace and comments and returns START_ELEMENT or
					// END_ELEMENT, both positive, so the loop only ends at the break on the
					// closing MessageXml tag; for example a child <Value>5</Value> becomes <Value
					// xmlns="..."> followed by 5 and </Value>.
					while (responseReader.nextTag() > 0) {
						if (responseReader.isStartElement()) {
							local.xmlMessage += "<"
									+ responseReader.getLocalName() + " "
									+ "xmlns=\""
									+ responseReader.getNamespaceURI() + "\">";
							// getElementText reads up to the child's own end tag, so each
							// MessageXml child must contain only text; a nested element makes it
							// throw.
							local.xmlMessage += responseReader.getElementText();
							local.xmlMessage += "</"
									+ responseReader.getLocalName() + ">";
						}

						if (responseReader.isEndElement()
								&& responseReader.getLocalName() != null
								&& responseReader.getNamespaceURI() != null
								&& responseReader.getLocalName()
										.equals("MessageXml")
								&& responseReader.getNamespaceURI().equals(
										"http://schemas.microsoft.com/exchange/services/2006/messages"))
							break;
					}
				
				} else if (responseReader.getLocalName().equals("Notification") && responseReader
						.getNamespaceURI().equals("http://schemas.microsoft.com/exchange/services/2006/messages"))
					local.notification = new Notification(responseReader);

			} else if (responseReader.isEndElement()
					&& responseReader.getLocalName().equals("SendNotificationResponseMessage")
					&& responseReader.getNamespaceURI().equals("http://schemas.microsoft.com/exchange/services/2006/messages"))
				break;

		}

	}


	/**
	 * Null when no Notification element appeared before the closing response tag.
	 */
	public Notification getNotification() {
		return notification;
	}
}
