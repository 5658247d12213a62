/*
 * Reads a SOAP fault or service error body from a stream and keeps one code and one message. The
 * constructor taking a stream copies the whole stream into a UTF-8 string, then walks it with a
 * StAX reader. Both faultcode and ResponseCode write the code field, and both faultstring and
 * Message write the message field, so whichever comes later in the document wins. The no-argument
 * constructor parses nothing and leaves both fields null.
 */
package com.midator.platform.services.exchange.responses;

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

public class ErrorResponse {
    /**
     * Filled from faultcode or ResponseCode text; stays null when neither element appears.
     */
    private String faultcode;
    private String faultmessagge;
    private final Log log = LogFactory.getLog(getClass());
    
    public ErrorResponse()
    {
        
    }
    /**
     * Parses a SOAP fault or error response.
     * 
     * @param response
     * @throws XMLStreamException 
     */
    public ErrorResponse(InputStream response) throws XMLStreamException, ParseException
    {
        this.parse(response);
    }
    
    /**
     * Works on a string copy of the stream rather than the stream itself. If reading fails, the
     * error is only logged and resp is parsed as it stands.
     */
    private void parse(InputStream response) throws XMLStreamException, ParseException
    {
        XMLStreamReader parser;
        String resp = "null";
        
        try {
            resp = IOUtils.toString(response, StandardCharsets.UTF_8.name());
        } catch (IOException ex) {
           log.error("ERROR reading error response InputStream:" + ex.getMessage()  + " " + ex.getCause());
        }
        XMLInputFactory factory = XMLInputFactory.newInstance();
        // Turns off DTD handling and external entity resolution, so a DOCTYPE in the body is not
        // acted on.
        factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        parser = factory.createXMLStreamReader(new StringReader(resp));

        while(parser.hasNext()){
            parser.next();
            
            // Events for which the reader reports no local name are skipped before any name
            // comparison.
            if(parser.getLocalName() == null)
                continue;
            
            if(parser.isStartElement()){
                
                // Wrapper elements carry no values of their own; reading moves on into their
                // children.
                if(parser.getLocalName().equals("Envelope") || 
                        parser.getLocalName().equals("Header") ||
                        parser.getLocalName().equals("Body") ||
                        parser.getLocalName().equals("Fault") ||
                        parser.getLocalName().equals("detail"))
                    continue;
                
                // getElementText leaves the reader on this element's end tag, which the next loop
                // pass steps past. Example: a fault holding faultcode and then a detail with
                // ResponseCode ends with the ResponseCode text in faultcode.
                if(parser.getLocalName().equals("faultcode"))
                    faultcode = parser.getElementText();
                
                if(parser.getLocalName().equals("faultstring"))
                    faultmessagge = parser.getElementText();
                
                if(parser.getLocalName().equals("ResponseCode"))
                    faultcode = parser.getElementText();
                
                if(parser.getLocalName().equals("Message"))
                    faultmessagge = parser.getElementText();
            }
            else{
                // Only the Envelope end tag stops the loop. Any other end tag lets reading go on
                // to the next event.
                if(parser.isEndElement()){
                
                    if(parser.getLocalName().equals("faultstring") ||
                            parser.getLocalName().equals("faultcode") ||
                            parser.getLocalName().equals("ResponseCode") ||
                            parser.getLocalName().equals("Message") ||
                            parser.getLocalName().equals("Fault") ||
                            parser.getLocalName().equals("detail") ||
                            parser.getLocalName().equals("Body") ||
                            parser.getLocalName().equals("Header"))
                        continue;
                    
                    if(parser.getLocalName().equals("Envelope"))
                        break;
                }
            }
        }
    }

    /**
     * Null unless parsing found a faultcode or ResponseCode element.
     */
    public String getFaultcode() {
        return faultcode;
    }

    public String getFaultmessagge() {
        return faultmessagge;
    }
    
}
