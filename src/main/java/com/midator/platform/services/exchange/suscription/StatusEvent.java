/*
 * Parses a status event, which carries only a watermark, from a StAX reader into the inherited
 * watermark field.
 */
package com.midator.platform.services.exchange.suscription;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class StatusEvent extends Event {

	public StatusEvent() {}

	/**
	 * Reads forward until the StatusEvent end tag in the types namespace, keeping the text of the
	 * last Watermark element seen; each named start or end element is also printed to standard
	 * output.
	 */
	StatusEvent(XMLStreamReader reader) throws XMLStreamException {
		StatusEvent event = this;
		XMLStreamReader responseReader = reader;

		
		while (responseReader.hasNext()) {
			responseReader.next();
			if (responseReader.getLocalName() == null
					|| responseReader.getNamespaceURI() == null)
				continue;
			System.out.println((responseReader.isStartElement()?"INI:":"END:")+responseReader.getLocalName());
			if (responseReader.isStartElement()) {

				if ((responseReader.getLocalName().equals("Watermark") && responseReader
						.getNamespaceURI().equals("http://schemas.microsoft.com/exchange/services/2006/types"))) {
					event.watermark = responseReader.getElementText();
				}
				
			} else if (responseReader.isEndElement()
					&& responseReader.getNamespaceURI().equals("http://schemas.microsoft.com/exchange/services/2006/types")
					&& responseReader.getLocalName().equals("StatusEvent"))
				break;

		}


	}
}
