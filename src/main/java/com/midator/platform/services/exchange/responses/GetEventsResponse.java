/*
 * Builds an object from a GetEvents SOAP response stream, filling the fields inherited from
 * Response (server version, response class, code, message, link key, message XML) plus one
 * Notification. The constructor copies the stream into a UTF-8 string and reads it with a StAX
 * reader in two nested loops. The outer loop finds ServerVersionInfo and GetEventsResponseMessage.
 * The inner loop consumes that message's children until its end tag, then hands control back to
 * the outer loop. ServerVersionInfo and Notification are built from the reader itself, positioned
 * on their start tags.
 */
package com.midator.platform.services.exchange.responses;

import com.midator.platform.services.exchange.ExchangeHelper;
import com.midator.platform.services.exchange.Response;
import com.midator.platform.services.exchange.ServerVersionInfo;
import com.midator.platform.services.exchange.suscription.Notification;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GetEventsResponse extends Response {

    /**
     * Set only from a Notification element in the messages namespace inside
     * GetEventsResponseMessage. If several appear, the last one is kept.
     */
    private Notification notification;
    private final Log log = LogFactory.getLog(getClass());

    /**
     * Being private, this constructor leaves parsing a stream as the only way to get an instance
     * from outside the class.
     */
    private GetEventsResponse() {
    }

    /**
     * Parses a GetEvents SOAP response.
     *
     * @param response
     * @throws javax.xml.stream.XMLStreamException
     */
    public GetEventsResponse(InputStream response) throws XMLStreamException, ParseException {
        
        XMLStreamReader parser;
        String resp = "null";
        
        // If reading the stream fails, the error is logged and the initial value of resp is what
        // gets logged and parsed.
        try {
            resp = IOUtils.toString(response, StandardCharsets.UTF_8.name());
        } catch (IOException ex) {
            log.error("ERROR reading InputStream:" + ex.getMessage() + " " + ex.getCause());
        }
        log.debug("\"Response Availavility from service:\\n\\n\"\n"
                + "\n"
                + resp + "\n\n");

        XMLInputFactory factory = XMLInputFactory.newInstance();
        // DTDs and external entities are disabled before the reader is created.
        factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        parser = factory.createXMLStreamReader(new StringReader(resp));

        while (parser.hasNext()) {
            parser.next();

            // Events without a local name or namespace are skipped, so elements with no namespace
            // are ignored entirely.
            if (parser.getLocalName() == null || parser.getNamespaceURI() == null) {
                continue;
            }

            System.out.println((parser.isStartElement() ? "INI:" : "END:") + parser.getLocalName());

            if (parser.isStartElement()) {

                if (parser.getLocalName().equals("ServerVersionInfo") && parser.getNamespaceURI().equals("http://schemas.microsoft.com/exchange/services/2006/types")) {
                    // The reader is handed over on the ServerVersionInfo start tag; the outer loop
                    // resumes from wherever that constructor leaves it.
                    this.serverVersionInfo = new ServerVersionInfo(parser);
                    continue;
                }

                if (parser.getLocalName().equals("GetEventsResponseMessage") && parser.getNamespaceURI().equals("http://schemas.microsoft.com/exchange/services/2006/messages")) {

                    String value;

                    // The attribute is looked up with no namespace. A missing or empty
                    // ResponseClass leaves the inherited responseClass untouched.
                    if ((value = parser.getAttributeValue(null, "ResponseClass")) != null && value.length() > 0) {
                        this.responseClass = ExchangeHelper.R(value);
                    }

                    // This loop shares the reader with the outer loop, so everything it consumes
                    // is never seen by the outer loop.
                    while (parser.hasNext()) {

                        parser.next();

                        if (parser.getLocalName() == null || parser.getNamespaceURI() == null) {
                            continue;
                        }

                        System.out.println((parser.isStartElement() ? "INI:" : "END:") + parser.getLocalName());

                        if (parser.isStartElement()) {

                            if (parser.getLocalName().equals("MessageText") && parser.getNamespaceURI().equals("http://schemas.microsoft.com/exchange/services/2006/messages")) {
                                this.message = parser.getElementText();
                                continue;
                            }

                            if (parser.getLocalName().equals("ResponseCode") && parser.getNamespaceURI().equals("http://schemas.microsoft.com/exchange/services/2006/messages")) {
                                value = parser.getElementText();
                                // The element text is passed through ExchangeHelper.S before being
                                // stored as responseCode.
                                this.responseCode = ExchangeHelper.S(value);
                                continue;
                            }

                            if (parser.getLocalName().equals("DescriptiveLinkKey") && parser.getNamespaceURI().equals("http://schemas.microsoft.com/exchange/services/2006/messages")) {
                                this.descriptiveLinkKey = parser.getElementText();
                                continue;
                            }

                            if (parser.getLocalName().equals("MessageXml") && parser.getNamespaceURI().equals("http://schemas.microsoft.com/exchange/services/2006/messages")) {
                                // MessageXml is flattened into a string, one child element at a
                                // time. Example: a child Value with text 5 is appended as <Value
                                // xmlns="its namespace">5</Value>.
                                this.xmlMessage = "";
                                // nextTag returns positive event constants, so the loop runs until
                                // the MessageXml end tag breaks it. getElementText needs each
                                // child to hold text only.
                                while (parser.nextTag() > 0) {
                                    if (parser.isStartElement()) {
                                        this.xmlMessage += "<" + parser.getLocalName() + " xmlns=\"" + parser.getNamespaceURI() + "\">";
                                        this.xmlMessage += parser.getElementText();
                                        this.xmlMessage += "</" + parser.getLocalName() + ">";
                                    }

                                    if (parser.isEndElement() && parser.getLocalName() != null && parser.getNamespaceURI() != null && parser.getLocalName().equals("MessageXml") && parser.getNamespaceURI().equals("http://schemas.microsoft.com/exchange/services/2006/messages")) {
                                        break;
                                    }
                                }
                                // Continuing here keeps the MessageXml end tag from being checked
                                // again as a general end tag.
                                continue;
                            }

                            if (parser.getLocalName().equals("Notification") && parser.getNamespaceURI().equals("http://schemas.microsoft.com/exchange/services/2006/messages")) {
                                notification = new Notification(parser);
                            }
                        } else {
                            // The inner loop ends on the GetEventsResponseMessage end tag whatever
                            // its namespace. The outer loop then goes on past it.
                            if (parser.isEndElement() && parser.getLocalName().equals("GetEventsResponseMessage")) {
                                break;
                            }
                        }
                    }
                }
            } else {
                // The outer loop stops at an Envelope or GetEventsResponse end tag, but only when
                // that tag is in the messages namespace.
                if (parser.isEndElement() && (parser.getLocalName().equals("Envelope") || parser.getLocalName().equals("GetEventsResponse")) && parser.getNamespaceURI().equals("http://schemas.microsoft.com/exchange/services/2006/messages")) {
                    break;
                }
            }
        }
    }

    /**
     * Returns null when the response contained no Notification element.
     */
    public Notification getNotification() {
        return notification;
    }

}
