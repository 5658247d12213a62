/*
 * Sends marked logback events as JSON over HTTP POST to a log endpoint and can follow each one
 * with a system-health report. start() reads URLs from properties files and system properties,
 * builds HTTP client builders that share one pooled connection manager, fetches license data, and
 * loads provider lists through BashUtil. The license data fills the hwd, version and licenseType
 * fields that go into every JSON body. append() puts events on a shared queue and submits this
 * Runnable to the logback context's executor when no dispatch task is pending. run() drains that
 * queue, posting each event and then, when logSystemError is set, the JSON printed by a shell
 * script.
 */
package com.midator.platform.log;

import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.AppenderBase;
import ch.qos.logback.core.spi.PreSerializationTransformer;
import ch.qos.logback.core.util.CloseUtil;

import com.midator.platform.services.common.util.BashUtil;
import com.midator.platform.services.common.util.MongoProvider;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Authenticator;
import java.net.InetAddress;
import java.net.PasswordAuthentication;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.NTCredentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.HttpClientConnectionManager;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLContexts;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

public abstract class AbstractHttpAppender<E> extends AppenderBase<E> implements Runnable {
	
    public static final int DEFAULT_PORT = 8080;
    public static final int DEFAULT_RECONNECTION_DELAY = 30000;
    public static final int DEFAULT_QUEUE_SIZE = 10;
    private static final int DEFAULT_ACCEPT_CONNECTION_DELAY = 5000;
    
    /**
     * Resolved from uriLog's host in start(); if the host cannot be resolved, start() ends with an
     * error and the appender stays stopped.
     */
    private InetAddress address;

    private int reconnectionDelay = DEFAULT_RECONNECTION_DELAY;
    private int acceptConnectionTimeout = DEFAULT_ACCEPT_CONNECTION_DELAY;
    
    /**
     * Unbounded queue created in start(). Logging threads add to it through append() and the
     * executor thread removes from it in dispatchEvents(), so it must stay a thread-safe queue.
     */
    private ConcurrentLinkedQueue<E> queue;
    /**
     * Prefix for the error messages that dispatchEvents() reports.
     */
    private String peerId;
    /**
     * Future of the current drain run; append() submits a new run only when this is null or done.
     */
    private Future<?> task;
    private Future<?> taskHealthSystem;
    /**
     * Both timeouts are in milliseconds and are read only when loadHttpBuilder() builds the
     * request configs, so changing them after start() has no effect.
     */
    private int socketTimeout = 60000;
    private int connectTimeout = 60000;

    private URI uriLog   = null;
    private URI uriSystem		= null;
    private URI uriLicenseACO    	= null;
    private URI uriSystemACO     	= null;
    
    private String urlLogData	 = null;
    private String urlSystemData	 = null;
    private String urlLicenseAcoServer 	 = null;
    private String urlSystemAcoServer 	 = null;
    
    /**
     * Used as the NT domain in NTCredentials; an empty string is passed when this is null.
     */
    private String domain = null;
    private String username = "test";
    private String password = "test";
    /**
     * When not empty, this is sent unchanged as the Authorization header on every request.
     */
    private String token = null;
    
    /**
     * Applied after the fixed headers in sendLogRequest(). HttpClient's setHeaders clears the
     * existing headers first, so a non-null array replaces User-Agent, the cache headers and
     * Authorization.
     */
    private Header[] customHeaders = null;
    
    /**
     * Filled from the license response in loadLicenseData(); stays empty if that request fails.
     * hwd and version are also passed to the health script.
     */
    private String licenseType = "";
    private String hwd = "";
    private String version = "";
    private String maxversion = "";
    private String volumelicensekey = "";

    /**
     * Define el Nombre del Productor
     */
    private String producName		= "ACS";

    /**
     * Reassigned on every send, so stop() closes only the most recent client and response.
     */
    private CloseableHttpClient closeableHttpClient;
    private CloseableHttpResponse closeableHttpResponse;
    /**
     * Added to the credentials provider for the proxy host only when both proxy and credentials
     * are non-null.
     */
    private Credentials credentials;
    private HttpHost proxy;
    private HttpClientConnectionManager connectionManager;
    private RequestConfig requestConfig;
    /**
     * Same as requestConfig, but waits at most 500 ms for a connection from the pool.
     */
    private RequestConfig requestConfigWhitoutWaitResponse;
    private SSLConnectionSocketFactory sslConnectionSocketFactory;
    protected boolean printConsole			= false;
    /**
     * When true, each dispatched event is followed by a system-health post.
     */
    private boolean logSystemError			= true;
    private boolean usePoll					= false;

    /**
     * Events whose logger name makes exist() return true are dropped before queuing.
     */
    private Exclude exclude;
    
    private static String USER_AGENT = "Midator HTTP Apender";
    /**
     * Both builders are kept and rebuilt into new clients on every send. Calls such as
     * setDefaultCredentialsProvider change the builder itself, so later builds keep the last
     * provider that was set.
     */
    private HttpClientBuilder httpClientBuilder;
    private HttpClientBuilder httpClientBuilderWhitoutWaitResponse;

    /**
     * append() compares an event's marker to these three with equals. Events with any other
     * marker, or with no marker, are ignored.
     */
    public static Marker HTTP_CRITICAL = MarkerFactory.getMarker("CRITICAL");
    public static Marker HTTP_SEVERE = MarkerFactory.getMarker("SEVERE");
    public static Marker HTTP_NORMAL = MarkerFactory.getMarker("NORMAL");

	/**
     * Variables de Informacion del Sistema
     */

	private JSONObject lastJsonSytemData = new JSONObject();
	/**
	 * Provider list from BashUtil. It is the input that loadValidatedProviders() checks.
	 */
	private ArrayList<MongoProvider> listMongoProvider = null;
	private ArrayList<MongoProvider> listMongoValidatedProvider = null;
	/**
	 * The first two entries are copied into the health JSON as CUCMStatus and AXLStatus.
	 */
	private String[] stValidatedProviders = null;

	/**
	 * Zero means never loaded, which makes the matching expiry check return true.
	 */
	private long lastTimeOfProviderLoaded = 0L;
	private long lastTimeOfValidatedProviderLoaded = 0L;

	/**
	 * Lower bounds enforced by the cache setters. Example: setCacheProviderTime(60000) stores
	 * 1800000, because 60000 is below 30 * 60 * 1000.
	 */
	private static long CACHE_PROVIDER_MIN_TIME  = 30 * 60 * 1000;           // 30 Minutos
	private static long CACHE_VALIDATED_PROVIDER_MIN_TIME = 10 * 60 * 1000;      // 10 Minutos
	private static long CACHE_SYSTEM_MIN_TIME  = 30 * 1000;            	     // 30 Segundos

	private long cacheProviderTime = CACHE_PROVIDER_MIN_TIME;
	private long cacheValidatedProviderTime = CACHE_VALIDATED_PROVIDER_MIN_TIME;
	private long cacheSystemTime = CACHE_SYSTEM_MIN_TIME;

	private Runtime runTime = null;
	private static final String MYSQL_USER	= "root";
	private static final String MYSQL_PWD	= "";
	private static final String PATH_SCRIPT	= "/home/akkadianuser/scripts/";
	/**
	 * Runtime.exec(String) splits the command on whitespace and drops empty tokens. The double
	 * space adds no argument, and an empty hwd or version adds none either, so the later values
	 * move up one position.
	 */
	private static final String CMD_ALL = "sh "+PATH_SCRIPT+"get_health_system_info.sh";

    protected AbstractHttpAppender() {
    }

    // Validates the configured URLs and loads properties, HTTP clients,
    // license and provider data before starting the appender.
    @Override
    public void start() {
        // A repeated start() returns here without reloading anything.
        if (isStarted()) {
            return;
        }
        // Each step below runs only while no error has been counted, so the first failure skips
        // every later step and super.start() is never reached.
        int errorCount = 0;
        // Runs first because non-empty URLs from the properties replace any urlLogData or
        // urlSystemData set through the setters.
        loadMidatorProperties();

        // A log URL is required; without one the appender cannot start.
        if (urlLogData == null) {
            errorCount++;
            addError("No url was configured for appender " + name);
        }

        if (errorCount == 0) {
            try {
                uriLog = new URI(urlLogData);
            }catch (URISyntaxException e) {
	    		addError("URI Log Syntax error:"+urlLogData);
	    		errorCount++;
	    	}
        }
        // The system URL is optional; when it is null, uriSystem is left as loaded.
        if (errorCount == 0 && urlSystemData != null) {
            try {
                uriSystem = new URI(urlSystemData);
            }catch (URISyntaxException e) {
	    		addError("URI System Syntax error:"+urlSystemData);
	    		errorCount++;
	    	}
        }
        
        if (errorCount == 0) {
            try {
                address = InetAddress.getByName(uriLog.getHost());
            } catch (UnknownHostException ex) {
            	addError("unknown host: " + uriLog.getHost());
            	errorCount++;
            }
        }
        if (errorCount == 0) {
        	// The queue exists only once validation passes. append() checks isStarted(), so it
        	// never reaches a null queue.
        	queue = newConcurrentQueue();
        	peerId = "remote peer " + urlLogData;
        }
        // Order matters. loadHttpBuilder() creates the builder that loadLicenseData() uses, and
        // loadProviders() fills the list that loadValidatedProviders() checks. super.start() comes
        // last so that append() ignores events until all of this is loaded.
        if(errorCount==0) {
        	loadRuntime();
    		loadHttpBuilder();
    		loadLicenseData();
    		loadProviders();
    		loadValidatedProviders();
        	super.start();
        }
    }

    /**
     * Stop this appender instance. The HTTP client, response and connection
     * manager will be closed. This method has no effect if the appender is
     * already closed.
     */
    @Override
    public void stop() {
        // Stopping an appender that is not started does nothing.
        if (!isStarted()){
        	return;
        }
        // Closes the client and response from the last send; earlier clients were already replaced
        // in the field.
        CloseUtil.closeQuietly(closeableHttpClient);
        CloseUtil.closeQuietly(closeableHttpResponse);
        ((PoolingHttpClientConnectionManager) connectionManager).close();
        httpClientBuilder = null;
        // cancel(true) interrupts a drain run in progress; events still in the queue are not sent.
        if (task != null) {
            task.cancel(true);
        }
        if (taskHealthSystem != null) {
            taskHealthSystem.cancel(true);
        }
        super.stop();
    }

    protected void append(E event) {
    	// Events that arrive before start() or after stop() are dropped.
    	if (event == null || !isStarted()) {
			return;
		}
		// Only events marked with one of the three HTTP markers go on.
		if (((ILoggingEvent) event).getMarker() != null
				&& (((ILoggingEvent) event).getMarker() == null || ((ILoggingEvent) event).getMarker().equals(HTTP_CRITICAL) 
						|| ((ILoggingEvent) event).getMarker().equals(HTTP_SEVERE) 
						|| ((ILoggingEvent) event).getMarker().equals(HTTP_NORMAL))) {
			if (exclude != null && exclude.exist(((ILoggingEvent) event).getLoggerName())) {
					return;
			} else {
	        	// offer() on an unbounded ConcurrentLinkedQueue always returns true, so no event
	        	// is refused here.
	        	queue.offer(event);
	            // If a drain run is already pending or running, it picks up this event, so only
	            // one new task is submitted.
	            if (task == null || task.isDone()) {
	                task = getContext().getExecutorService().submit(this);
	            }
			}
		}
    }

    @Override
    public final void run() {
    	// One run empties the queue and then returns; the next append() submits a new run.
    	dispatchEvents();
    }

    /**
     * Hostname check that returns true for every host and session.
     */
    final class HostnameVerifierImpl implements HostnameVerifier {
        public final boolean verify(String hostname, SSLSession session) {
			return true;
		}
    }

    /**
     * Trust manager whose checks return without throwing for any chain and which reports no
     * accepted issuers.
     */
    final class X509TrustManagerImpl implements X509TrustManager {
        public final void checkClientTrusted(X509Certificate[] chain,
                String authType) throws CertificateException {
        }

        public final void checkServerTrusted(X509Certificate[] chain,
                String authType) throws CertificateException {
        }

        public final X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }

    /**
     * Supplies a PasswordAuthentication for the stored account. With domain "CORP" and username
     * "svc", the user name becomes "CORP\svc". A null password makes toCharArray() throw
     * NullPointerException.
     */
    final class CustomAuthenticator extends Authenticator {
    	private String domain = null;
    	private String username = null;
    	private String password = null;
    	
        CustomAuthenticator(String domain,String username,String password) {
        	this.domain = domain;
        	this.username = username;
        	this.password = password;
        }

        protected final PasswordAuthentication getPasswordAuthentication() {
            return domain!=null ? new PasswordAuthentication(domain+"\\"+username,password.toCharArray()) :new PasswordAuthentication(username, password.toCharArray());
        }
    }

    /**
     * Loops until the queue is empty. The null check after poll() covers the queue being emptied
     * between isEmpty() and poll().
     */
    private void dispatchEvents() {
		try {
			while (true) {
				if(queue.isEmpty()){
					break;
				}
				E event = queue.poll();
				if (event == null) {
					break;
				}
				// Each event sends one log post and, when enabled, one health post, so the health
				// script runs once per event.
				sendLogRequest((ILoggingEvent) event);
				if (logSystemError) {
					sendSystemRequest();
				}
			}
		}catch(Exception ex){
			// Any exception that reaches here ends the drain. Events still queued wait until the
			// next append() submits a new run.
			addError(peerId + "processing failed: " + ex);
		}
    }

    private void sendLogRequest(ILoggingEvent event){
    	try{
    	// Builds the body from the event and posts it with the shared headers, the credentials and
    	// the no-wait request config.
    	JSONObject jsonBody	= getLogJson(event);
        HttpPost httppost 	= new HttpPost(uriLog);
        httppost.setHeader("User-Agent", USER_AGENT);
  		httppost.setHeader("Cache-Control","no-cache");
        httppost.setHeader("Pragma","no-cache");
        httppost.setHeader("X-Requested-With","XMLHttpRequest");
        if(StringUtils.isNotEmpty(token)){
        	httppost.setHeader("Authorization",token);
        }
        if(jsonBody!=null){
          	// The JSON is sent as a UTF-8 string entity with a JSON content type.
          	StringEntity strEntity = new StringEntity(jsonBody.toString(), "UTF-8");
   			strEntity.setContentType("application/json; charset=UTF-8");
   			httppost.setEntity(strEntity);
        }
        if(customHeaders!=null)
        	httppost.setHeaders(customHeaders);
        
        // A new credentials provider is built for each request.
        BasicCredentialsProvider credentialProvider = new BasicCredentialsProvider();
        if ((username != null) && (password != null)) {
        	// Both calls use the same AuthScope key, so the NTCredentials replace the
        	// UsernamePasswordCredentials. A URI without an explicit port gives -1, which
        	// AuthScope treats as any port.
        	credentialProvider.setCredentials(new AuthScope(uriLog.getHost(), uriLog.getPort(), AuthScope.ANY_REALM), new UsernamePasswordCredentials(username, password));
        	credentialProvider.setCredentials(new AuthScope(uriLog.getHost(), uriLog.getPort(), AuthScope.ANY_REALM),new NTCredentials(username, password,uriLog.getHost(), (domain != null) ? domain: ""));
        }
        if ((proxy != null) && (credentials != null)) {
        	credentialProvider.setCredentials(new AuthScope(proxy.getHostName(), proxy.getPort(), AuthScope.ANY_REALM), credentials);
        }
		if ((username != null) && (password != null)) {
			// A fresh client is built from the shared builder for each post; all of them use the
			// one pooled connection manager.
			closeableHttpClient = httpClientBuilderWhitoutWaitResponse.setDefaultCredentialsProvider(credentialProvider).build();
		} else {
			closeableHttpClient = httpClientBuilderWhitoutWaitResponse.build();
		}
		// The response is kept in a field so that stop() can close the latest one.
		closeableHttpResponse = closeableHttpClient.execute(httppost);
		try {
            // Reads the whole body so the pooled connection can be released. EntityUtils.toString
            // rejects a null entity, so a response without a body, such as a bare 204, ends in the
            // outer catch and is logged as a send error.
            EntityUtils.toString(closeableHttpResponse.getEntity());
            if(closeableHttpResponse.getStatusLine().getStatusCode()==200 
            		|| closeableHttpResponse.getStatusLine().getStatusCode()==204
            				|| closeableHttpResponse.getStatusLine().getStatusCode()==202
            						|| closeableHttpResponse.getStatusLine().getStatusCode()==201){

            }else if(closeableHttpResponse.getStatusLine().getStatusCode()==408){
	    		
        	}
        } finally {
    		// Closes the content stream and consumes the entity whatever the status, freeing the
    		// connection for reuse.
    		IOUtils.closeQuietly(closeableHttpResponse.getEntity().getContent());
    		EntityUtils.consumeQuietly(closeableHttpResponse.getEntity());
        }
        } catch (Exception e) {
        	addError("Error sending log: "+e);
        }
    }
    
    /**
     * Runs the health script and keeps the first output line that starts with {"ProducName" as the
     * parsed JSON. It then overwrites two status keys with the validated provider results. If the
     * script fails or prints no such line, the previous JSON object is reused; on the first call
     * that is an empty object.
     */
    private JSONObject getSystemData(){
    	String line = "";
		JSONParser parser = new JSONParser();
		BufferedReader reader = null;
		Process process = null;
    	try {
			// waitFor() blocks until the script exits, and only then is its standard output read.
			process = runTime.exec(CMD_ALL+" "+MYSQL_USER+"  "+hwd+" "+version+" "+urlSystemData);
			// Esperar a que se ejecute el comando
			process.waitFor();

			// Leer respuesta del comando
			reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

			while ((line = reader.readLine()) != null) {
				if(line.startsWith("{\"ProducName\"")){
					lastJsonSytemData = (JSONObject) parser.parse(line);
					break;
				}
			}
		}catch (Exception e) {
			addError("Error sending Health System Info:"+e.getMessage());
		}
    	
    	/* Se valida la fecha de los proveedores*/	
    	if (isCacheValidatedProviderTimeExpired()) {
    		loadValidatedProviders();
    	}
    	// Needs at least two entries. Map.replace updates CUCMStatus and AXLStatus only if the
    	// script's JSON already has those keys; otherwise nothing is added.
    	if (null != stValidatedProviders && stValidatedProviders.length > 1) {
    		lastJsonSytemData.replace("CUCMStatus", stValidatedProviders[0]);
    		lastJsonSytemData.replace("AXLStatus", stValidatedProviders[1]);
    	} else {
    		addError("Error Array Validated Providers:" + ((null == stValidatedProviders) ? "null" : stValidatedProviders.length));
    	}
    	// Returns the shared field itself, which the next call changes again.
    	return lastJsonSytemData;
    }
    
    /**
     * Posts the health JSON to uriSystem. It follows the log post, except that customHeaders are
     * not applied.
     */
    private void sendSystemRequest(){
    	try{
    	JSONObject jsonBody	= getSystemData();
        HttpPost httppost 	= new HttpPost(uriSystem);
        httppost.setHeader("User-Agent", USER_AGENT);
  		httppost.setHeader("Cache-Control","no-cache");
        httppost.setHeader("Pragma","no-cache");
        httppost.setHeader("X-Requested-With","XMLHttpRequest");
        if(StringUtils.isNotEmpty(token)){
        	httppost.setHeader("Authorization",token);
        }
        if(jsonBody!=null){
          	StringEntity strEntity = new StringEntity(jsonBody.toString(), "UTF-8");
   			strEntity.setContentType("application/json; charset=UTF-8");
   			httppost.setEntity(strEntity);
        }
        BasicCredentialsProvider credentialProvider = new BasicCredentialsProvider();
        if ((username != null) && (password != null)) {
        	credentialProvider.setCredentials(new AuthScope(uriSystem.getHost(), uriSystem.getPort(), AuthScope.ANY_REALM), new UsernamePasswordCredentials(username, password));
        	credentialProvider.setCredentials(new AuthScope(uriSystem.getHost(), uriSystem.getPort(), AuthScope.ANY_REALM),new NTCredentials(username, password,uriSystem.getHost(), (domain != null) ? domain: ""));
        }
        if ((proxy != null) && (credentials != null)) {
        	credentialProvider.setCredentials(new AuthScope(proxy.getHostName(), proxy.getPort(), AuthScope.ANY_REALM), credentials);
        }
        // Sets the no-wait config on the shared builder again before building, so a change made
        // elsewhere cannot carry over.
        httpClientBuilderWhitoutWaitResponse.setDefaultRequestConfig(requestConfigWhitoutWaitResponse);
		if ((username != null) && (password != null)) {
			closeableHttpClient = httpClientBuilderWhitoutWaitResponse.setDefaultCredentialsProvider(credentialProvider).build();
		} else {
			closeableHttpClient = httpClientBuilderWhitoutWaitResponse.build();
		}
		// Replaces the client and response fields set by the log post just before, so stop()
		// closes only these.
		closeableHttpResponse = closeableHttpClient.execute(httppost);
		try {
            EntityUtils.toString(closeableHttpResponse.getEntity());
            if(closeableHttpResponse.getStatusLine().getStatusCode()==200 
            		|| closeableHttpResponse.getStatusLine().getStatusCode()==204
            				|| closeableHttpResponse.getStatusLine().getStatusCode()==202
            						|| closeableHttpResponse.getStatusLine().getStatusCode()==201){

            }else if(closeableHttpResponse.getStatusLine().getStatusCode()==408){
	    		
        	}
        } finally {
    		IOUtils.closeQuietly(closeableHttpResponse.getEntity().getContent());
    		EntityUtils.consumeQuietly(closeableHttpResponse.getEntity());
        }
        } catch (Exception e) {
        	addError("Error sendinf system info: "+e);
        }
    }

    /**
     * Turns an event into the flat JSON record. The defaults below are used only when the event is
     * null.
     */
    private JSONObject getLogJson(ILoggingEvent event){
    	String errorCode = "000";
    	String errorMessage = "error";
    	String stackTrace = "";
    	String moduleName = "";
    	String customData = "";
    	String severity = "";
    	if(event!=null){
    		// This raw message is replaced two lines later by the formatted message, which has its
    		// placeholders filled in.
    		errorMessage 	= event.getMessage()!=null ? event.getMessage(): "none";
    		// The first caller frame's text becomes ModuleName and the whole caller array becomes
    		// StackTrace; both are "none" without caller data.
    		moduleName 		= event.hasCallerData()!=true? "none": event.getCallerData()[0]+"";
    		stackTrace 		= event.hasCallerData()!=true? "none": Arrays.toString(event.getCallerData());
    		// Concatenating the argument array gives the array's default toString, not its
    		// elements; a null array gives "null".
    		customData 		= event.getArgumentArray()+" "+event.getLoggerContextVO().toString();
    		errorMessage 	= event.getFormattedMessage()!=null ? event.getFormattedMessage(): "none";
    		errorCode		= "000";
    		// The marker name is used if it contains CRITICAL, SEVERE or NORMAL, otherwise
    		// "NORMAL". Since contains is used, a marker named "NOT_SEVERE" would also be used as
    		// is.
    		severity		= event.getMarker()!=null && (event.getMarker().getName().contains("CRITICAL")
    				                            || event.getMarker().getName().contains("SEVERE")
    				                            || event.getMarker().getName().contains("NORMAL"))?
    									event.getMarker().getName(): "NORMAL";

    	}
    	JSONObject jsonBody = new JSONObject();
    	jsonBody.put("ProducName", producName);
    	jsonBody.put("Hwd", hwd);
    	jsonBody.put("Version", version);
    	jsonBody.put("LicenseType", licenseType);
    	jsonBody.put("ErrorCode", errorCode);
    	// Removes every single and double quote from the text fields. Example: He said "hi"
    	// becomes He said hi.
    	jsonBody.put("ErrorMessage", errorMessage.replaceAll("'", "").replaceAll("\"", ""));
    	jsonBody.put("StackTrace", stackTrace.replaceAll("'", "").replaceAll("\"", ""));
    	jsonBody.put("ModuleName", moduleName.replaceAll("'", "").replaceAll("\"", ""));
    	jsonBody.put("CustomData", customData.replaceAll("'", "").replaceAll("\"", ""));
    	jsonBody.put("Severity", severity);
    	return jsonBody;
    }
    
    /**
     * Builds the URLs from three layers of properties. A non-empty value here replaces the value
     * given through the setters and sets the matching URI at once.
     */
    private void loadMidatorProperties(){
    	FileReader reader = null;
    	String urlAcoServer = null;
    	String tempUrlLogData = null;
    	String tempUrlSystemData = null;
    	
    	try {
    		// If the deployment's file is missing, an error is logged and only the class-path file
    		// and system properties are used.
    		reader = new FileReader("/opt/tomcat/conf/fp-midator-platform.properties");
		} catch (FileNotFoundException e) {
			addError("Error to open fp-midator-platform.properties: "+e.getMessage());
		}
		
		// The settings on the class path, the deployment's file over them, system properties over both
		Properties p = new Properties();
		try {
			p.load(AbstractHttpAppender.class.getResourceAsStream("/fp-midator-platform.properties"));
			if(reader!=null) {
				p.load(reader);
			}
			// Any JVM system property with the same key replaces the values loaded from the files.
			p.putAll(System.getProperties());
			urlAcoServer = p.getProperty("aco.server.url");
			tempUrlLogData = p.getProperty("remote.log.data.url");
			tempUrlSystemData = p.getProperty("remote.system.data.url");
			if(tempUrlLogData!=null && !tempUrlLogData.equals("")) {
				// Fills in the {aco.server.url} placeholder. Example: with aco.server.url X, the
				// value "{aco.server.url}/log" becomes "X/log".
				tempUrlLogData = tempUrlLogData.replace("{aco.server.url}", urlAcoServer);
			}
			if(tempUrlSystemData!=null && !tempUrlSystemData.equals("")) {
				tempUrlSystemData = tempUrlSystemData.replace("{aco.server.url}", urlAcoServer);
			}
		} catch (IOException e) {
			addError("Error to read fp-midator-platform.properties: "+e.getMessage());
		}
		
		// The license and health endpoints come from appending fixed paths to aco.server.url. If
		// it is unset, uriLicenseACO stays null and loadLicenseData() fails and logs an error.
		if(urlAcoServer!=null && !urlAcoServer.equals("")) {
			urlLicenseAcoServer = urlAcoServer+"/api/license";
			urlSystemAcoServer = urlAcoServer+"/api/report/health/appender";
	        try {
	        	uriLicenseACO = new URI(urlLicenseAcoServer);
	        }catch (URISyntaxException e) {
	    		addError("URI LICENSE ACO Syntax error:"+urlLicenseAcoServer);
	    	}
	        
	        try {
	        	uriSystemACO = new URI(urlSystemAcoServer);
	        }catch (URISyntaxException e) {
	    		addError("URI SYSTEM ACO Syntax error:"+urlSystemAcoServer);
	    	}
		}
		
		// An empty or missing property leaves urlLogData as the setter left it.
		if(tempUrlLogData!=null && !tempUrlLogData.equals("")) {
			urlLogData = tempUrlLogData;
			try {
				uriLog = new URI(urlLogData);
			}catch (URISyntaxException e) {
	    		addError("URI Log Syntax error:"+urlLogData);
	    	}
		}
		
		if(tempUrlSystemData!=null && !tempUrlSystemData.equals("")) {
			urlSystemData = tempUrlSystemData;
			try {
				uriSystem = new URI(urlSystemData);
			}catch (URISyntaxException e) {
	    		addError("URI System Syntax error:"+urlSystemData);
	    	}
		}
    }
    
    /**
     * Prepares both client builders. They share one pooling connection manager with plain HTTP and
     * TLS socket factories and differ only in their default request config.
     */
    private void loadHttpBuilder(){
    	httpClientBuilder 		= HttpClientBuilder.create();
    	try {
        	// TLS context built from the JVM's default key and trust material.
        	final SSLContext sslContext = SSLContexts.custom().useTLS().build();	 
    	    sslConnectionSocketFactory = new SSLConnectionSocketFactory(sslContext);
    	    final Registry<ConnectionSocketFactory> reg = RegistryBuilder.<ConnectionSocketFactory>create().register("http", PlainConnectionSocketFactory.INSTANCE).register("https", sslConnectionSocketFactory).build();    
    		connectionManager = new PoolingHttpClientConnectionManager(reg);
    		// Changes the JVM-wide default socket factory for HttpsURLConnection, not just this
    		// appender's clients.
    		HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());

    		// Both configs list the same auth schemes in the same order of preference, for the
    		// target and for the proxy.
    		requestConfig = RequestConfig.custom().setSocketTimeout(socketTimeout).setConnectTimeout(connectTimeout).setProxyPreferredAuthSchemes(Arrays.asList("Digest", "NTLM", "Negotiate","Kerberos", "Basic")).setTargetPreferredAuthSchemes(Arrays.asList("Digest", "NTLM", "Negotiate","Kerberos", "Basic")).build();
 
    		requestConfigWhitoutWaitResponse = RequestConfig.custom().setSocketTimeout(socketTimeout).setConnectTimeout(connectTimeout).setConnectionRequestTimeout(500).setProxyPreferredAuthSchemes(Arrays.asList("Digest", "NTLM", "Negotiate","Kerberos", "Basic")).setTargetPreferredAuthSchemes(Arrays.asList("Digest", "NTLM", "Negotiate","Kerberos", "Basic")).build();
    		
    	} catch (Exception e) {
    		// On failure the fields assigned after the error stay null, and the null checks below
    		// skip them.
    		e.printStackTrace();
    	}

    	// The builders are replaced here, so the builder created at the start of this method is
    	// not used.
    	httpClientBuilder 		= HttpClients.custom();
    	httpClientBuilderWhitoutWaitResponse = HttpClients.custom();
    	// The proxy must be set before start(), because it is copied onto the builders only here.
    	if (proxy != null) {
			httpClientBuilder.setProxy(proxy);
			httpClientBuilderWhitoutWaitResponse.setProxy(proxy);
	}
	if (requestConfig != null) {
		httpClientBuilder.setDefaultRequestConfig(requestConfig);
	}
	if (requestConfigWhitoutWaitResponse != null) {
		httpClientBuilderWhitoutWaitResponse.setDefaultRequestConfig(requestConfigWhitoutWaitResponse);
	}
	if (connectionManager != null) {
		httpClientBuilder.setConnectionManager(connectionManager);
		httpClientBuilderWhitoutWaitResponse.setConnectionManager(connectionManager);
	}
	if ((username != null) && (password != null)) {
	}
    }
    
    /**
     * getRuntime() returns the JVM's single Runtime, which is used to launch the health script.
     */
    private void loadRuntime(){
    	runTime = Runtime.getRuntime(); 
    }

    private void loadProviders(){
		// The load time is recorded even if the returned list is null or empty.
		listMongoProvider = BashUtil.getProviders();
		lastTimeOfProviderLoaded = System.currentTimeMillis();
    }
    
    /**
     * Calls BashUtil only when the provider list is non-empty. Otherwise it logs an error and
     * leaves the timestamp alone, so the next health report tries again.
     */
    private void loadValidatedProviders(){
    	//validar lista de proveedores
    	if (null != listMongoProvider && listMongoProvider.size() > 0) {
        	stValidatedProviders = BashUtil.getValidateProviders(listMongoProvider);
            lastTimeOfValidatedProviderLoaded = System.currentTimeMillis();
    	} else {
    		addError("Error List Mongo Provider:" + ((null == listMongoProvider) ? "null" : listMongoProvider.size()));
    	}
    }
    
	/**
	 * Same rule as the validated check below, using the full provider list's timestamp and cache
	 * time.
	 */
	private boolean isCacheProviderTimeExpired() {
		long current = System.currentTimeMillis();
		return (lastTimeOfProviderLoaded==0 || current - lastTimeOfProviderLoaded > cacheProviderTime);
	}
	
	private boolean isCacheValidatedProviderTimeExpired() {
		long current = System.currentTimeMillis();
		return (lastTimeOfValidatedProviderLoaded==0 || current - lastTimeOfValidatedProviderLoaded > cacheValidatedProviderTime);
	}
    
    /**
     * Fetches the license record with a GET through the main builder and copies its fields into
     * the values sent with every log and health post. Any failure is logged, and the fields keep
     * whatever they held before.
     */
    private void loadLicenseData(){
    	try{
    	    HttpGet httpGet 	= new HttpGet(uriLicenseACO);
    	    httpGet.setHeader("User-Agent", USER_AGENT);
    	    httpGet.setHeader("Cache-Control","no-cache");
			httpGet.setHeader("Pragma","no-cache");
			httpGet.setHeader("X-Requested-With","XMLHttpRequest");
	        if(StringUtils.isNotEmpty(token)){
	        	httpGet.setHeader("Authorization",token);
	        }
	        BasicCredentialsProvider credentialProvider = new BasicCredentialsProvider();
	        if ((username != null) && (password != null)) {
	        	credentialProvider.setCredentials(new AuthScope(uriLicenseACO.getHost(), uriLicenseACO.getPort(), AuthScope.ANY_REALM), new UsernamePasswordCredentials(username, password));
	        	credentialProvider.setCredentials(new AuthScope(uriLicenseACO.getHost(), uriLicenseACO.getPort(), AuthScope.ANY_REALM),new NTCredentials(username, password,uriLicenseACO.getHost(), (domain != null) ? domain: ""));
	        }
	        if ((proxy != null) && (credentials != null)) {
	        	credentialProvider.setCredentials(new AuthScope(proxy.getHostName(), proxy.getPort(), AuthScope.ANY_REALM), credentials);
	        }
			if ((username != null) && (password != null)) {
				// Sets the credentials provider on the shared main builder, and it stays there for
				// later builds.
				httpClientBuilder = httpClientBuilder.setDefaultCredentialsProvider(credentialProvider);
			}
			closeableHttpResponse = httpClientBuilder.build().execute(httpGet);
			try {
	            String jsonResponse = EntityUtils.toString(closeableHttpResponse.getEntity());
	            if(closeableHttpResponse.getStatusLine().getStatusCode()==200 
	            		|| closeableHttpResponse.getStatusLine().getStatusCode()==204
	            				|| closeableHttpResponse.getStatusLine().getStatusCode()==202
	            						|| closeableHttpResponse.getStatusLine().getStatusCode()==201){
	            	// Expects a LicenseInformation object holding LicenseType, MaxVersion and
	            	// Version, plus top-level Hid and VolumeLicenseKey. Fields are set in that
	            	// order, so a missing key stops the copying partway and keeps the values
	            	// already set.
	            	JSONParser noteJsonParser 	= new JSONParser();
					JSONObject jsonLicense 	= (JSONObject)noteJsonParser.parse(jsonResponse);
					licenseType = (String)((JSONObject)jsonLicense.get("LicenseInformation")).get("LicenseType");
					maxversion = (String)((JSONObject)jsonLicense.get("LicenseInformation")).get("MaxVersion");
					version = (String)((JSONObject)jsonLicense.get("LicenseInformation")).get("Version");
					hwd = (String)jsonLicense.get("Hid");
					volumelicensekey = (String)jsonLicense.get("VolumeLicenseKey");
	            }
	        } finally {
	    		IOUtils.closeQuietly(closeableHttpResponse.getEntity().getContent());
	    		EntityUtils.consumeQuietly(closeableHttpResponse.getEntity());
	        }
	        } catch (Exception e) {
	        	addError("Error sending License: "+e);
	        }
    }

    /**
     * A size of zero or less gives a SynchronousQueue, which holds no elements and passes each one
     * straight to a waiting taker. A size of 10 gives an ArrayBlockingQueue that holds at most 10.
     */
    BlockingQueue<E> newBlockingQueue(int queueSize) {
        return queueSize <= 0 ? new SynchronousQueue<E>() : new ArrayBlockingQueue<E>(queueSize);
    }

    /**
     * Called by start() to create the unbounded event queue.
     */
    ConcurrentLinkedQueue<E> newConcurrentQueue() {
        return new ConcurrentLinkedQueue<E>();
    }

    protected abstract void postProcessEvent(E event);
    protected abstract PreSerializationTransformer<E> getPST();

	/**
	 * Timeouts take effect only if set before start() builds the request configs.
	 */
	public int getSocketTimeout() {
		return socketTimeout;
	}

	public void setSocketTimeout(int socketTimeout) {
		this.socketTimeout = socketTimeout;
	}

	public int getConnectTimeout() {
		return connectTimeout;
	}

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public String getUrlLogData() {
		return urlLogData;
	}

	/**
	 * A non-empty remote.log.data.url in the properties replaces this value when start() runs.
	 */
	public void setUrlLogData(String urlLogData) {
		this.urlLogData = urlLogData;
	}

	public String getUrlSystemData() {
		return urlSystemData;
	}

	public void setUrlSystemData(String urlSystemData) {
		this.urlSystemData = urlSystemData;
	}
	
	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getUsername() {
		return username;
	}

	/**
	 * A null username or password turns off the target credentials for every request.
	 */
	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public Exclude getExclude() {
		return exclude;
	}

	public void setExclude(Exclude exclude) {
		this.exclude = exclude;
	}

	public Header[] getCustomHeaders() {
		return customHeaders;
	}

	public void setCustomHeaders(Header[] customHeaders) {
		this.customHeaders = customHeaders;
	}

	public HttpHost getProxy() {
		return proxy;
	}

	public void setProxy(HttpHost proxy) {
		this.proxy = proxy;
	}

	public boolean isPrintConsole() {
		return printConsole;
	}

	public void setPrintConsole(boolean printConsole) {
		this.printConsole = printConsole;
	}

	public boolean isLogSystemError() {
		return logSystemError;
	}

	public void setLogSystemError(boolean logSystemError) {
		this.logSystemError = logSystemError;
	}

	public boolean isUsePoll() {
		return usePoll;
	}

	public void setUsePoll(boolean usePoll) {
		this.usePoll = usePoll;
	}

	public long getCacheProviderTime() {
		return cacheProviderTime;
	}

	/**
	 * Values below thirty minutes are raised to thirty minutes.
	 */
	public void setCacheProviderTime(long cacheProviderTime) {
		this.cacheProviderTime = (cacheProviderTime < CACHE_PROVIDER_MIN_TIME) ? CACHE_PROVIDER_MIN_TIME : cacheProviderTime;
	}

	public long getCacheValidatedProviderTime() {
		return cacheValidatedProviderTime;
	}

	/**
	 * Values below ten minutes are raised to ten minutes. This is the cache time that
	 * getSystemData() checks.
	 */
	public void setCacheValidatedProviderTime(long cacheValidatedProviderTime) {
		this.cacheValidatedProviderTime = (cacheValidatedProviderTime < CACHE_VALIDATED_PROVIDER_MIN_TIME) ? CACHE_VALIDATED_PROVIDER_MIN_TIME : cacheValidatedProviderTime;
	}

	public long getCacheSystemTime() {
		return cacheSystemTime;
	}

	/**
	 * Values below thirty seconds are raised to thirty seconds.
	 */
	public void setCacheSystemTime(long cacheSystemTime) {
		this.cacheSystemTime = (cacheSystemTime < CACHE_SYSTEM_MIN_TIME) ? CACHE_SYSTEM_MIN_TIME : cacheSystemTime;
	}
	
	/**
	 * Stored and returned by its getter; no timing in this class reads it.
	 */
	public void setReconnectionDelay(int delay) {
        this.reconnectionDelay = delay;
    }
	
	public int getReconnectionDelay() {
        return reconnectionDelay;
    }
	
	/**
	 * Package-private, so only code in this package can set it.
	 */
	void setAcceptConnectionTimeout(int acceptConnectionTimeout) {
        this.acceptConnectionTimeout = acceptConnectionTimeout;
    }
	
}
