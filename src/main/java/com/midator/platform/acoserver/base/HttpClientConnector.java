/*
 * Sends HTTP requests to remote services and returns their responses as parsed JSON, an XML DOM or
 * a raw text reader. Each public method builds a request with a fixed User-Agent and an optional
 * Authorization header, then runs it on a client built from the injected HttpClientBuilder. The
 * JSON-returning methods pass the response to processResponse, which parses success bodies and
 * throws AcoServerClientException for any other status. Connection failures are logged under the
 * HTTP_CRITICAL marker and rethrown unchanged. The only fields are the logger, a constant and the
 * injected builder, so requests keep no state between calls and may be made in any order.
 */
package com.midator.platform.acoserver.base;

import com.midator.platform.log.HttpAppender;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.w3c.dom.Document;

@Component("httpClientConnector")
public class HttpClientConnector {

    private final Logger logger = LoggerFactory.getLogger(HttpClientConnector.class);
	
	/**
	 * Sent as the User-Agent header on every request this class makes.
	 */
	private final String USER_AGENT = "Mozilla/5.0";
	
	/**
	 * Each request calls build() on this, so every call runs on a newly built client instead of a
	 * shared one.
	 */
	@Autowired
	private HttpClientBuilder httpClientBuilder;

	//http get request
	public Object get(String url, String token) throws Exception {
        
		// The token is sent as the Authorization header whenever it is non-null, so an empty
		// string still yields an empty header; post, put, delete, getWithEntity and postFile skip
		// empty tokens instead.
		HttpGet request = new HttpGet(url);
		request.addHeader("User-Agent", USER_AGENT);
		if (token != null){
			request.addHeader("Authorization", token);
		}
		
		HttpResponse response = null;
		// ClientProtocolException is an IOException, so it is caught first; both branches log the
		// URL and message, then rethrow the original exception so the caller still sees the
		// failure.
		try {
			response = httpClientBuilder.build().execute(request);
		} catch (ClientProtocolException e) {
			logger.error(HttpAppender.HTTP_CRITICAL, "Error connecting ACO Server url = {}, error = {} ",
                    url, e.getMessage());
			throw e;
		} catch (IOException e) {
			logger.error(HttpAppender.HTTP_CRITICAL, "Error connecting ACO Server url = {}, error = {} ",
                    url, e.getMessage());
			throw e;
		}
		StatusLine statusLine = response.getStatusLine();

		// Yields the parsed JSON for 200, 201, 202 or 204, an empty JSONObject when there is no
		// body, and throws AcoServerClientException for any other status.
		return processResponse(response, statusLine);
	}
	
	/**
	 * The status code is not checked: whatever body comes back goes to the XML parser, and a parse
	 * failure propagates to the caller.
	 */
	public Document udsGet(String url) throws Exception{
        
		HttpGet request = new HttpGet(url);
		request.addHeader("User-Agent", USER_AGENT);
		
		HttpResponse response = httpClientBuilder.build().execute(request);
		// Get the response
		HttpEntity httpEntity = response.getEntity();
		InputStream content = httpEntity.getContent();
	
		try{
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities in the remote document
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// XInclude and entity-reference expansion are also turned off, so entity references
			// stay as reference nodes instead of being replaced by their text.
			documentBuilderFactory.setXIncludeAware(false);
			documentBuilderFactory.setExpandEntityReferences(false);
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			return documentBuilder.parse(content);
				
		} finally{
	        // Runs after parse returns or throws; the DOM is already built in memory by then, so
	        // releasing the response, stream and entity does not affect the returned Document.
	        HttpClientUtils.closeQuietly(response);
	        IOUtils.closeQuietly(content);
	        EntityUtils.consumeQuietly(httpEntity);
		}
    }
	
	/**
	 * Despite its name this sends a POST; a non-null JSON body goes out as UTF-8 application/json,
	 * and a null or empty token leaves out the Authorization header.
	 */
	public Object getWithEntity(String url, JSONObject jsonBody, String token) throws Exception {
        logger.debug("sendPost:" + url + " json: " + jsonBody);
        
		HttpPost post = new HttpPost(url);
		post.setHeader("User-Agent", USER_AGENT);
		if (StringUtils.isNotEmpty(token))
			post.setHeader("Authorization", token);
		if (jsonBody != null) {
			StringEntity input = new StringEntity(jsonBody.toString(), "UTF-8");
			input.setContentType("application/json; charset=UTF-8");
			post.setEntity(input);
		}
		
		HttpResponse response = null;
		try {
			response = httpClientBuilder.build().execute(post);
		} catch (ClientProtocolException e) {
			logger.error(HttpAppender.HTTP_CRITICAL, "Error connecting ACO Server url = {}, error = {} ",
                    url, e.getMessage());
			throw e;
		} catch (IOException e) {
			logger.error(HttpAppender.HTTP_CRITICAL, "Error connecting ACO Server url = {}, error = {} ",
                    url, e.getMessage());
			throw e;
		}
		StatusLine statusLine = response.getStatusLine();

		return processResponse(response, statusLine);
	}
	
	/**
	 * Produces a result in three cases. With no entity it returns an empty JSONObject whatever the
	 * status. With status 200, 204, 202 or 201 it reads the whole body as a string and returns
	 * json-simple's parse of it, which may be a JSONObject, a JSONArray or a plain value. With any
	 * other status, for example 404, it reads the body as text, falling back to an empty string if
	 * reading fails, and throws an AcoServerClientException whose message is the status line
	 * followed by that text.
	 */
	private Object processResponse(HttpResponse response, StatusLine statusLine)
            throws IOException, ParseException, AcoServerClientException {
        HttpEntity httpEntity = response.getEntity();
        
	    String json = "{}";
	    boolean isReponseOk = true;
	    if (httpEntity != null) {
		    InputStream content = httpEntity.getContent();
		    String textResponse = "";
		    try {
			    if (statusLine.getStatusCode() == HttpStatus.SC_OK ||
			    		statusLine.getStatusCode() == HttpStatus.SC_NO_CONTENT ||
			    		statusLine.getStatusCode() == HttpStatus.SC_ACCEPTED ||
			    		statusLine.getStatusCode() == HttpStatus.SC_CREATED) {
				    // Get the response
				    json = EntityUtils.toString(httpEntity);
				    // The body is fully read into a string before parsing, which matters because
				    // the finally block below releases the connection even on this early return.
				    JSONParser noteJsonParser = new JSONParser();
				    return noteJsonParser.parse(json);
			    }
	        	try{
		    		// Reached only for non-success statuses; the body text is captured only to add
		    		// it to the exception message.
		    		textResponse = EntityUtils.toString(httpEntity);
	        	}
	        	catch( Exception e){
	        		textResponse = "";
	        	}
			    isReponseOk = false;
		    } finally {
	            // Runs on every path, including the success return and a parse exception, so each
	            // response's connection is released here.
	            HttpClientUtils.closeQuietly(response);
	            IOUtils.closeQuietly(content);
	            EntityUtils.consumeQuietly(httpEntity);
		    }
		    if (!isReponseOk) {
		    	// Thrown after the finally block, so the connection is already released when the
		    	// exception leaves.
		    	throw new AcoServerClientException(String.format(
		    			"Unexpected response from service. statusLine = %s ",(statusLine.toString()+textResponse)));
		    }
		    else
		    	return null;
	    }
	    else {
	    	return new JSONObject();
	    }
    }
	
	//http post request
	public Object post(String url, List<NameValuePair> urlParameters, JSONObject jsonBody, String token) 
                throws Exception {
        logger.debug("sendPost:" + url + " json: " + jsonBody);
        
		HttpPost post = new HttpPost(url);
		post.setHeader("User-Agent", USER_AGENT);
		post.setHeader("Cache-Control", "no-cache");
		post.setHeader("Pragma", "no-cache");
		post.setHeader("X-Requested-With", "XMLHttpRequest");
		if (StringUtils.isNotEmpty(token))
			post.setHeader("Authorization", token);
		if (jsonBody != null) {
			StringEntity input = new StringEntity(jsonBody.toString(), "UTF-8");
			input.setContentType("application/json; charset=UTF-8");
			post.setEntity(input);
		}
		
		HttpResponse response = null;
        try {
            response = httpClientBuilder.build().execute(post);
        } catch (ClientProtocolException e) {
            logger.error(HttpAppender.HTTP_CRITICAL, "Error connecting ACO Server url = {}, error = {} ",
                    url, e.getMessage());
            throw e;
        } catch (IOException e) {
            logger.error(HttpAppender.HTTP_CRITICAL, "Error connecting ACO Server url = {}, error = {} ",
                    url, e.getMessage());
            throw e;
        }
        StatusLine statusLine = response.getStatusLine();

        return processResponse(response, statusLine);
	}

	public Object put(String url, List<NameValuePair> urlParameters, JSONObject jsonBody, String token) 
			throws Exception {
		logger.debug("sendPut:" + url + " json: " + jsonBody);

		// Same flow as post, but with PUT and without the cache and X-Requested-With headers; a
		// non-null JSON body is sent as UTF-8.
		HttpPut put = new HttpPut(url);
		put.setHeader("User-Agent", USER_AGENT);
		if (StringUtils.isNotEmpty(token))
			put.setHeader("Authorization", token);
		if (jsonBody != null) {
			StringEntity input = new StringEntity(jsonBody.toString(), "UTF-8");
			input.setContentType("application/json; charset=UTF-8");
			put.setEntity(input);
		}

		HttpResponse response = null;
		try {
			response = httpClientBuilder.build().execute(put);
		} catch (ClientProtocolException e) {
			logger.error(HttpAppender.HTTP_CRITICAL, "Error connecting ACO Server url = {}, error = {} ",
                    url, e.getMessage());
			throw e;
		} catch (IOException e) {
			logger.error(HttpAppender.HTTP_CRITICAL, "Error connecting ACO Server url = {}, error = {} ",
                    url, e.getMessage());
			throw e;
		}
		StatusLine statusLine = response.getStatusLine();

		return processResponse(response, statusLine);
	}
	
	public Object delete(String url, List<NameValuePair> urlParameters, JSONObject jsonBody, String token) 
			throws Exception {
		logger.debug("sendPut:" + url + " json: " + jsonBody);

		// Sends a DELETE with the optional Authorization header and returns processResponse's
		// result for it.
		HttpDelete delete = new HttpDelete(url);
		delete.setHeader("User-Agent", USER_AGENT);
		if (StringUtils.isNotEmpty(token))
			delete.setHeader("Authorization", token);
		if (jsonBody != null) {
			StringEntity input = new StringEntity(jsonBody.toString());
			input.setContentType("application/json");
		}

		HttpResponse response = null;
		try {
			response = httpClientBuilder.build().execute(delete);
		} catch (ClientProtocolException e) {
			logger.error(HttpAppender.HTTP_CRITICAL, "Error connecting ACO Server url = {}, error = {} ",
                    url, e.getMessage());
			throw e;
		} catch (IOException e) {
			logger.error(HttpAppender.HTTP_CRITICAL, "Error connecting ACO Server url = {}, error = {} ",
                    url, e.getMessage());
			throw e;
		}
		StatusLine statusLine = response.getStatusLine();
		return processResponse(response, statusLine);
	}

	
	/**
	 * Returns a reader over the live response stream without checking the status or closing
	 * anything, so the caller owns the reader and must close it to release the connection.
	 * Characters are decoded with the platform default charset, and the Authorization header is
	 * added unconditionally.
	 */
	public BufferedReader getFile(String url, String token) throws Exception {
        
		HttpGet request = new HttpGet(url);
		request.addHeader("User-Agent", USER_AGENT);
		request.addHeader("Authorization", token);
		request.addHeader("Content-Type", "application/json");
		
		HttpResponse response = httpClientBuilder.build().execute(request);

		System.out.println("\nSending 'GET' request to URL : " + url);
		System.out.println("Response Code : " + response.getStatusLine().getStatusCode());

		BufferedReader rd = new BufferedReader(
		        new InputStreamReader(response.getEntity().getContent()));

		return rd;
	}
	
	/**
	 * Uploads the file at filePath as a multipart part named uploadfile; the file is read only
	 * while the request is sent, so a missing file surfaces as an IOException from execute, which
	 * is logged and rethrown.
	 */
	public Object postFile(String url, String token,String filePath) throws Exception {
		logger.debug("sendPost file to:" + url);
		
		HttpPost post = new HttpPost(url);
		
		post.setHeader("User-Agent", USER_AGENT);
		if (StringUtils.isNotEmpty(token))
			post.setHeader("Authorization", token);
		
		File file = new File(filePath);
        
        MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
        multipartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        multipartEntityBuilder.addBinaryBody("uploadfile", file);
        
        HttpEntity entity = multipartEntityBuilder.build();
		
		post.setEntity(entity);
		
		HttpResponse response = null;
        try {
            response = httpClientBuilder.build().execute(post);
        } catch (ClientProtocolException e) {
            logger.error(HttpAppender.HTTP_CRITICAL, "Error connecting ACO Server url = {}, error = {} ",
                    url, e.getMessage());
            throw e;
        } catch (IOException e) {
            logger.error(HttpAppender.HTTP_CRITICAL, "Error connecting ACO Server url = {}, error = {} ",
                    url, e.getMessage());
            throw e;
        }
        StatusLine statusLine = response.getStatusLine();

        // Upload responses go through the same status handling as the JSON methods, so a
        // non-success reply raises AcoServerClientException.
        return processResponse(response, statusLine);
	}
}
