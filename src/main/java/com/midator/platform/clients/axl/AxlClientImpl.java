/*
 * Sends SOAP requests over a caller-supplied Apache HttpClient and parses each reply into a DOM
 * Document. The constructor primes a basic-auth cache for the target host and builds one
 * DocumentBuilder, and all three request methods reuse that context and builder. Each method
 * formats an envelope, POSTs it to the fixed URI, parses the body and releases the response. Only
 * after that does it reject a non-200 status, and it wraps every failure in AxlClientException.
 * The public Perfmon templates are envelope patterns whose placeholders line up with the arguments
 * that sendQueueCallsServiceRequest formats into them.
 */
package com.midator.platform.clients.axl;

import com.midator.platform.services.telephony.model.AxlSchemaVersion;

import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.URI;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.AuthCache;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.BasicAuthCache;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

public class AxlClientImpl implements AxlClient {

    /**
     * The first %s becomes the schema version's envelope namespace and the second the SQL text,
     * inserted as is. The SQL must therefore already be valid XML character content; for example,
     * a comparison written as < has to arrive as &lt;.
     */
    private static final String EXECUTE_SQL_QUERY_ENVELOPE_PATTERN =
        "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "
        + "xmlns:ns=\"%s\">"
        + "<soapenv:Header/>"
        + "<soapenv:Body>"
        + "<ns:executeSQLQuery>"
        + "<sql>%s</sql>"
        + "</ns:executeSQLQuery>"
        + "</soapenv:Body>"
        + "</soapenv:Envelope>";

    /**
     * The first %s is the namespace. The second is raw XML placed inside ns:listChange, so callers
     * pass only the child elements, not a full envelope.
     */
    private static final String EXECUTE_LIST_CHANGE_ENVELOPE_PATTERN =
        "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "
        + "xmlns:ns=\"%s\">"
        + "<soapenv:Header/>"
        + "<soapenv:Body>"
        + "<ns:listChange>%s</ns:listChange>"
        + "</soapenv:Body>"
        + "</soapenv:Envelope>";

    /**
     * Opens a Perfmon session. It has no placeholders, so the three arguments that
     * sendQueueCallsServiceRequest formats into it are ignored and the text goes out unchanged.
     */
    public static final String MRequestTemplate = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:soap=\"http://schemas.cisco.com/ast/soap/\">" +
            "<soapenv:Header/>" +
            "<soapenv:Body>" +
            "<soap:PerfmonOpenSession soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"/>" +
            "</soapenv:Body>" +
            "</soapenv:Envelope>";

    /**
     * The single %s takes the session handle. The host and hunt pilot arguments that
     * sendQueueCallsServiceRequest also passes are ignored.
     */
    public static final String PerfmonCloseSessionRequestEnvelope = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:soap=\"http://schemas.cisco.com/ast/soap/\">" +
            "<soapenv:Header/>" +
            "<soapenv:Body>" +
            "<soap:PerfmonCloseSession soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><SessionHandle xsi:type=\"ns1:SessionHandleType\">%s</SessionHandle></soap:PerfmonCloseSession>" +
            "</soapenv:Body>" +
            "</soapenv:Envelope>";

    /**
     * Same single-placeholder shape as the close-session envelope: only the session handle is
     * filled in.
     */
    public static final String PerfmonCollectSessionDataRequestEnvelope = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:soap=\"http://schemas.cisco.com/ast/soap/\">" +
            "<soapenv:Header/>" +
            "<soapenv:Body>" +
            "<soap:PerfmonCollectSessionData soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><SessionHandle xsi:type=\"ns1:SessionHandleType\">%s</SessionHandle></soap:PerfmonCollectSessionData>" +
            "</soapenv:Body>" +
            "</soapenv:Envelope>";

    /**
     * Positional placeholders: %1$s is the session handle, %2$s the host and %3$s the hunt pilot
     * number, in the order sendQueueCallsServiceRequest passes them. The doubled escapes yield
     * names such as \\cm1\Cisco Hunt Pilots(5000)\CallsQueued for host cm1 and pilot 5000, one for
     * each of the seven counters.
     */
    public static final String PerfmonAddCounterRequestEnvelope = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:soap=\"http://schemas.cisco.com/ast/soap/\">" +
            "<soapenv:Header/>" +
            "<soapenv:Body>" +
            "<soap:PerfmonAddCounter soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">" +
            "<SessionHandle xsi:type=\"ns1:SessionHandleType\">%1$s</SessionHandle>" +
            "<ArrayOfCounter xsi:type=\"soap:ArrayOfCounterType\">" +
            "<Counter xsi:type=\"soap:CounterType\"><Name xsi:type=\"soap:CounterNameType\">\\\\%2$s\\Cisco Hunt Pilots(%3$s)\\CallsQueued</Name></Counter>" +
            "<Counter xsi:type=\"soap:CounterType\"><Name xsi:type=\"soap:CounterNameType\">\\\\%2$s\\Cisco Hunt Pilots(%3$s)\\LineGroupMembersAvailable</Name></Counter>" +
            "<Counter xsi:type=\"soap:CounterType\"><Name xsi:type=\"soap:CounterNameType\">\\\\%2$s\\Cisco Hunt Pilots(%3$s)\\LongestCallWaitingInQueue</Name></Counter>" +
            "<Counter xsi:type=\"soap:CounterType\"><Name xsi:type=\"soap:CounterNameType\">\\\\%2$s\\Cisco Hunt Pilots(%3$s)\\MaxQueueDepthExceeded</Name></Counter>" +
            "<Counter xsi:type=\"soap:CounterType\"><Name xsi:type=\"soap:CounterNameType\">\\\\%2$s\\Cisco Hunt Pilots(%3$s)\\MaxQueueWaitTimerExceeded</Name></Counter>" +
            "<Counter xsi:type=\"soap:CounterType\"><Name xsi:type=\"soap:CounterNameType\">\\\\%2$s\\Cisco Hunt Pilots(%3$s)\\QueueCallsAbandoned</Name></Counter>" +
            "<Counter xsi:type=\"soap:CounterType\"><Name xsi:type=\"soap:CounterNameType\">\\\\%2$s\\Cisco Hunt Pilots(%3$s)\\QueueCallsRingNoAnswer</Name></Counter>" +
            "</ArrayOfCounter>" +
            "</soap:PerfmonAddCounter>" +
            "</soapenv:Body>" +
            "</soapenv:Envelope>";

    /**
     * Lists the same seven counters with the same placeholder order, so for a given handle, host
     * and pilot it names exactly what the add envelope registered.
     */
    public static final String PerfmonRemoveCounterRequestEnvelope = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:soap=\"http://schemas.cisco.com/ast/soap/\">" +
            "<soapenv:Header/>" +
            "<soapenv:Body>" +
            "<soap:PerfmonRemoveCounter soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">" +
            "<SessionHandle xsi:type=\"ns1:SessionHandleType\">%1$s</SessionHandle>" +
            "<ArrayOfCounter xsi:type=\"soap:ArrayOfCounterType\">" +
            "<Counter xsi:type=\"soap:CounterType\"><Name xsi:type=\"soap:CounterNameType\">\\\\%2$s\\Cisco Hunt Pilots(%3$s)\\CallsQueued</Name></Counter>" +
            "<Counter xsi:type=\"soap:CounterType\"><Name xsi:type=\"soap:CounterNameType\">\\\\%2$s\\Cisco Hunt Pilots(%3$s)\\LineGroupMembersAvailable</Name></Counter>" +
            "<Counter xsi:type=\"soap:CounterType\"><Name xsi:type=\"soap:CounterNameType\">\\\\%2$s\\Cisco Hunt Pilots(%3$s)\\LongestCallWaitingInQueue</Name></Counter>" +
            "<Counter xsi:type=\"soap:CounterType\"><Name xsi:type=\"soap:CounterNameType\">\\\\%2$s\\Cisco Hunt Pilots(%3$s)\\MaxQueueDepthExceeded</Name></Counter>" +
            "<Counter xsi:type=\"soap:CounterType\"><Name xsi:type=\"soap:CounterNameType\">\\\\%2$s\\Cisco Hunt Pilots(%3$s)\\MaxQueueWaitTimerExceeded</Name></Counter>" +
            "<Counter xsi:type=\"soap:CounterType\"><Name xsi:type=\"soap:CounterNameType\">\\\\%2$s\\Cisco Hunt Pilots(%3$s)\\QueueCallsAbandoned</Name></Counter>" +
            "<Counter xsi:type=\"soap:CounterType\"><Name xsi:type=\"soap:CounterNameType\">\\\\%2$s\\Cisco Hunt Pilots(%3$s)\\QueueCallsRingNoAnswer</Name></Counter>" +
            "</ArrayOfCounter>" +
            "</soap:PerfmonRemoveCounter>" +
            "</soapenv:Body>" +
            "</soapenv:Envelope>";


    private final Logger logger = LoggerFactory.getLogger(AxlClientImpl.class);
    /**
     * Supplied by the caller; nothing in this class closes it.
     */
    private CloseableHttpClient httpClient;
    private URI uri;
    /**
     * Supplies the envelope namespace for both AXL patterns and the SOAPAction for
     * executeSqlQuery.
     */
    private AxlSchemaVersion axlSchemaVersion;
    /**
     * Passed to every execute call so each request carries the auth cache built in the
     * constructor.
     */
    private BasicHttpContext basicHttpContext;
    /**
     * One builder is shared by all requests and reset after each successful parse. DocumentBuilder
     * is not thread-safe, so calls on one instance must not overlap.
     */
    private DocumentBuilder documentBuilder;
    private int count = 0;

    public AxlClientImpl(CloseableHttpClient httpClient, URI uri, AxlSchemaVersion axlSchemaVersion) throws ParserConfigurationException {
        this.httpClient = httpClient;
        this.uri = uri;
        this.axlSchemaVersion = axlSchemaVersion;

        // Registering a BasicScheme for the URI's host, port and scheme makes HttpClient send
        // basic credentials on the first request instead of waiting for a 401 challenge. No
        // credentials are set here.
        AuthCache authCache = new BasicAuthCache();
        BasicScheme basicAuth = new BasicScheme();
        authCache.put(new HttpHost(uri.getHost(), uri.getPort(), uri.getScheme()), basicAuth);
        basicHttpContext = new BasicHttpContext();
        basicHttpContext.setAttribute(HttpClientContext.AUTH_CACHE, authCache);

        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        // SOAP responses never carry a DOCTYPE; refusing one blocks external entity resolution
        documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        documentBuilder = documentBuilderFactory.newDocumentBuilder();
    }


    /**
     * Wraps the SQL in an executeSQLQuery envelope and returns the parsed reply. The body is
     * parsed before the status is checked, so a non-200 body that is not well-formed XML surfaces
     * as the parse error rather than the status message.
     */
    @Override
    public Document executeSqlQuery(String sql) throws AxlClientException {

        logger.debug("executeSqlQuery invoked. sql = {}, uri = {}", sql, uri);

        Document document = null;

        try {
            String envelope = String.format(EXECUTE_SQL_QUERY_ENVELOPE_PATTERN, axlSchemaVersion.getEnvelopeNameSpace(), sql);
            logger.debug("envelope = {}", envelope);

            HttpPost httpPost = new HttpPost(uri);
            // The SOAPAction header comes from the schema version, and the body is encoded as
            // UTF-8.
            httpPost.setHeader("SOAPAction", axlSchemaVersion.getExecuteSqlQuerySoapAction());
            httpPost.setEntity(new StringEntity(envelope, "UTF-8"));

            HttpResponse httpResponse = httpClient.execute(httpPost, basicHttpContext);

            logger.debug("httpResponse = {}", httpResponse);

            StatusLine statusLine = httpResponse.getStatusLine();

            logger.debug("statusLine = {}", statusLine);

            HttpEntity httpEntity = httpResponse.getEntity();
            InputStream content = httpEntity.getContent();

            // The default true is never acted on after a failure, because a parse exception skips
            // the status check and goes straight to the outer catch.
            boolean statusCodeOk = true;
            try {
                httpEntity = httpResponse.getEntity();
                content = httpEntity.getContent();
                document = documentBuilder.parse(content);
                // Returns the shared builder to its configured state for the next request. This is
                // skipped when parse throws.
                documentBuilder.reset();
                content.close();
                // Only 200 counts as success; any other code, including other 2xx codes, fails
                // even though the body parsed.
                statusCodeOk = (statusLine.getStatusCode() == HttpStatus.SC_OK);
            } finally {
                // Closing the response releases its connection, and the stream close and entity
                // consume drain whatever is left. All three are quiet, so nothing thrown here can
                // mask an exception from the try.
                HttpClientUtils.closeQuietly(httpResponse);
                IOUtils.closeQuietly(content);
                EntityUtils.consumeQuietly(httpEntity);
            }

            // This is thrown inside the outer try, so the catch below wraps it too; callers find
            // the status text in the cause.
            if (!statusCodeOk) {
                throw new AxlClientException(String.format("Unexpected response from service. statusLine = \"%s\"", statusLine.toString()));
            }
        } catch (Exception e) {
            // On a read or connect timeout only this request fails; the shared client stays open
            // for later calls.
            if (e instanceof InterruptedIOException) {
                logger.warn("AXL request timed out. uri = {}", uri);
            }
            // Every failure, timeout or not, is logged with the SQL and rethrown as a new
            // AxlClientException whose cause is the original exception.
            logger.error(" Exception caught while making AXL request. sql = {}, uri = {}, error = {}, cause = {}", sql, uri, e.getMessage(), e.getCause());
            throw new AxlClientException(e);
        }

        return document;
    }

    /**
     * Same flow as executeSqlQuery, but it wraps the caller's XML in a listChange envelope and
     * sets no SOAPAction header.
     */
    @Override
    public Document sendRequest(String request) throws AxlClientException {
        logger.debug("sendequest invoked. request = {}, uri = {}", request, uri);

        Document document = null;
        try {
            String envelope = String.format(EXECUTE_LIST_CHANGE_ENVELOPE_PATTERN, axlSchemaVersion.getEnvelopeNameSpace(), request);
            logger.debug("envelope = {}", envelope);

            HttpPost httpPost = new HttpPost(uri);
            // The one-argument StringEntity encodes the body as ISO-8859-1 with a text/plain
            // content type.
            httpPost.setEntity(new StringEntity(envelope));

            HttpResponse httpResponse = httpClient.execute(httpPost, basicHttpContext);

            logger.debug("httpResponse = {}", httpResponse);

            StatusLine statusLine = httpResponse.getStatusLine();
            logger.debug("statusLine = {}", statusLine);

            HttpEntity httpEntity = httpResponse.getEntity();
            InputStream content = httpEntity.getContent();

            boolean statusCodeOk = true;
            try {
                httpEntity = httpResponse.getEntity();
                content = httpEntity.getContent();
                document = documentBuilder.parse(content);
                documentBuilder.reset();
                content.close();
                // As in executeSqlQuery, only status 200 passes, and only once parsing has
                // succeeded.
                statusCodeOk = (statusLine.getStatusCode() == HttpStatus.SC_OK);
            } finally {
                HttpClientUtils.closeQuietly(httpResponse);
                IOUtils.closeQuietly(content);
                EntityUtils.consumeQuietly(httpEntity);
            }

            // Caught by the catch below and rethrown wrapped, like every other failure in this
            // method.
            if (!statusCodeOk) {
                throw new AxlClientException(String.format("Unexpected response from service. statusLine = \"%s\"", statusLine.toString()));
            }
        } catch (Exception e) {
            if (e instanceof InterruptedIOException) {
                logger.warn("AXL request timed out. uri = {}", uri);
            }
            logger.error(" Exception caught while making AXL request. request = {}, uri = {}, error = {}, cause = {}", request, uri, e.getMessage(), e.getCause());
            throw new AxlClientException(e);
        }

        return document;
    }

    /**
     * Posts a Perfmon envelope built from a caller-supplied pattern and SOAPAction to the same
     * URI, using the same auth context and builder. The pattern is formatted with three arguments
     * in fixed order: request, which is the session handle for the templates above, then the URI's
     * host, then the hunt pilot number. Patterns with fewer placeholders ignore the extras.
     */
    @Override
    public Document sendQueueCallsServiceRequest(String request, String envelopePattern, String header, String huntPilotNumber) throws AxlClientException {
        logger.debug("sendQueueCallsServiceRequest invoked. request = {}, uri = {}", request, uri);

        Document document = null;
        try {
            // With PerfmonAddCounterRequestEnvelope, request h1, host cm1 and pilot 5000 give
            // SessionHandle h1 and counter names under \\cm1\Cisco Hunt Pilots(5000)\. A pattern
            // that String.format rejects throws here and is wrapped like any other failure.
            String envelope = String.format(envelopePattern, request, uri.getHost(), huntPilotNumber);
            logger.debug("envelope = {}", envelope);

            HttpPost httpPost = new HttpPost(uri);
            // The SOAPAction is whatever the caller passes; nothing checks it against the chosen
            // envelope.
            httpPost.setHeader("SOAPAction", header);
            httpPost.setEntity(new StringEntity(envelope));

            HttpResponse httpResponse = httpClient.execute(httpPost, basicHttpContext);

            logger.info("httpResponse sendQueueCallsServiceRequest = {}", httpResponse);

            StatusLine statusLine = httpResponse.getStatusLine();
            logger.debug("statusLine = {}", statusLine);

            HttpEntity httpEntity = httpResponse.getEntity();
            InputStream content = httpEntity.getContent();

            boolean statusCodeOk = true;
            try {
                httpEntity = httpResponse.getEntity();
                content = httpEntity.getContent();
                document = documentBuilder.parse(content);
                documentBuilder.reset();
                content.close();
                statusCodeOk = (statusLine.getStatusCode() == HttpStatus.SC_OK);
            } finally {
                HttpClientUtils.closeQuietly(httpResponse);
                IOUtils.closeQuietly(content);
                EntityUtils.consumeQuietly(httpEntity);
            }

            if (!statusCodeOk) {
                // The message records the status line, URI, full envelope and response object, so
                // the failed exchange can be read from the exception alone.
                throw new AxlClientException(String.format("Unexpected response from Perform Monitoring Service. \nstatusLine = \"%s\" \nUri = %s \nEnvelop = %s \nResponse = %s\n", statusLine.toString(),uri,envelope,httpResponse));
            }
        } catch (Exception e) {
            if (e instanceof InterruptedIOException) {
                logger.warn("AXL request timed out. uri = {}", uri);
            }
            // Only the non-200 case is logged, and only at debug level. Other failures are logged
            // here only when they are timeouts.
            if(e instanceof AxlClientException){
                logger.debug("Exception caught while making Perform Monitoring request. request = {}, uri = {}, error = {}, cause = {}", new Object[]{request, uri, e.getMessage(), e.getCause()}, e);

            }

            // Every failure, including the non-200 exception above, leaves as a new
            // AxlClientException wrapping the original.
            throw new AxlClientException(e);
        }

        // Reached only after a 200 reply parsed successfully, so the returned Document is not
        // null.
        return document;
    }
}
