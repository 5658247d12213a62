/*
 * Declares the Spring beans that the telephony service's components share: one JTAPI peer, a set
 * of empty registries (mostly Hashtables, three commons-collections MultiKeyMaps and one defaulted
 * handler map), a prototype factory for AXL web-service clients, and a token holder. Every bean
 * except axlClient is a singleton. Each component that injects a registry therefore sees the same
 * instance, and the registries act as the shared state for looking up providers, terminals,
 * addresses, devices and handlers. Nothing here fills them; they start empty.
 */
package com.midator.platform.services.telephony.spring;

import com.midator.platform.clients.axl.AxlClient;
import com.midator.platform.clients.axl.AxlClientImpl;
import com.midator.platform.services.telephony.model.AxlSchemaVersion;
import com.midator.platform.presence.service.DirectoryEntryChangePresenceEventHandler;
import com.midator.platform.services.axl_query.model.Device;
import com.midator.platform.services.common.util.AcoToken;
import com.midator.platform.services.telephony.jtapi.event_handlers.DefaultEventHandler;
import com.midator.platform.services.telephony.jtapi.event_handlers.EventHandler;
import com.midator.platform.services.telephony.model.ConnectionInfo;
import com.midator.platform.services.telephony.model.HuntsPilot;
import com.midator.platform.services.telephony.model.ParkedCall;
import com.midator.platform.services.telephony.model.RuleProcessor;
import com.cisco.jtapi.extensions.CiscoAddress;
import com.cisco.jtapi.extensions.CiscoJtapiPeer;
import com.cisco.jtapi.extensions.CiscoProvider;
import com.cisco.jtapi.extensions.CiscoTerminal;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Map;

import javax.telephony.JtapiPeer;
import javax.telephony.JtapiPeerFactory;
import javax.telephony.JtapiPeerUnavailableException;
import javax.telephony.events.Ev;

import org.apache.commons.collections.map.DefaultedMap;
import org.apache.commons.collections.map.MultiKeyMap;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.conn.ssl.TrustAllStrategy;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContexts;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;

@Configuration
public class TelephonyServiceConfiguration {
	
	@Bean
	@Scope
	public JtapiPeer jtapiPeer() throws JtapiPeerUnavailableException {
		CiscoJtapiPeer jtapiPeer = (CiscoJtapiPeer) JtapiPeerFactory.getJtapiPeer(null);
		return jtapiPeer;
	}
	
	/**
	 * Hashtable's methods are synchronized and it rejects null keys and values, so a put with a
	 * null id or provider throws NullPointerException.
	 */
	@Bean
	public Hashtable<Long, CiscoProvider> providerRegistry() {
		return new Hashtable<Long, CiscoProvider>();
	}
	
	@Bean
	public Hashtable<String, CiscoProvider> multiProviderRegistry() {
		return new Hashtable<String, CiscoProvider>();
	}
	
	@Bean
	public Hashtable<String, Long> groupProviderRegistry() {
		return new Hashtable<String, Long>();
	}
	
	@Bean
	public Hashtable<Long, Hashtable<String, Device>> presenceListenerAdderRegistry() {
		return new Hashtable<Long, Hashtable<String, Device>>();
	}
	
	/**
	 * This bean and jtapiLineListenerRegistry have the same generic type, as do directoryMap and
	 * huntPilotServicesActive, so an injection point of that type must be named after the bean, or
	 * qualified, for Spring to pick one.
	 */
	@Bean
	public Hashtable<String, Boolean> jtapiDirectoryListenerRegistry() {
		return new Hashtable<String, Boolean>();
	}

	@Bean
	public Hashtable<String, Boolean> jtapiLineListenerRegistry() {
		return new Hashtable<String, Boolean>();
	}
	
	@Bean
	public Hashtable<Long, ArrayList<String>> voiceMailNumbersRegistry() {
		return new Hashtable<Long, ArrayList<String>>();
	}
	
	@Bean
	public Hashtable<Long, CiscoTerminal> terminalRegistry() {
		return new Hashtable<Long, CiscoTerminal>();
	}
	
	@Bean
	public Hashtable<Long, CiscoAddress> addressRegistry() {
		return new Hashtable<Long, CiscoAddress>();
	}
	
	@Bean
	public Hashtable<String, ArrayList<HuntsPilot>> huntRegistry() {
		return new Hashtable<String, ArrayList<HuntsPilot>>();
	}
	
	@Bean
	public Hashtable<String, String> huntPilotServicesActive() {
		return new Hashtable<String, String>();
	}
	
	@Bean
	public Hashtable<Long, AxlClient> axlClientRegistry() {
		return new Hashtable<Long, AxlClient>();
	}

	/** Devices of the call managers by "providerId-ePkid". */
	@Bean
	public Hashtable<String, Device> deviceMap() {
		return new Hashtable<String, Device>();
	}

	/** End users' ePkid by "providerId-number". */
	@Bean
	public Hashtable<String, String> directoryMap() {
		return new Hashtable<String, String>();
	}

	@Bean
	public Hashtable<String, DirectoryEntryChangePresenceEventHandler> directoryEntryEventHandlerRegistry() {
		return new Hashtable<String, DirectoryEntryChangePresenceEventHandler>();
	}

	@Bean
	public Hashtable<String, ConnectionInfo> connectionRegistry() {
		return new Hashtable<String, ConnectionInfo>();
	}
	
	@Bean
	public Hashtable<String, ParkedCall> parkedCallRegistry() {
		return new Hashtable<String, ParkedCall>();
	}
	
	/**
	 * MultiKeyMap keys each entry by a combination of several objects rather than one; separate
	 * instances are made for providers, terminals and addresses.
	 */
	@Bean
	public MultiKeyMap knownCiscoProviders() {
		return new MultiKeyMap();
	}
	
	@Bean
	public MultiKeyMap knownCiscoTerminals() {
		return new MultiKeyMap();
	}
	
	@Bean
	public MultiKeyMap knownCiscoAddresses() {
		return new MultiKeyMap();
	}
	
	/**
	 * With DefaultedMap, get for an integer that has no registered handler returns the one
	 * DefaultEventHandler created here instead of null, without storing it under that key.
	 * synchronizedMap serializes each call, but iterating its views still needs a lock on the map.
	 */
	@Bean
	public Map<Integer,EventHandler<Long,Ev>> eventHandlerRegistry() {
		return Collections.synchronizedMap(new DefaultedMap(new DefaultEventHandler()));
	}
	
	/**
	 * Two levels of Long keys: the outer table maps to an inner table of rule processors.
	 */
	@Bean
	public Hashtable<Long, Hashtable<Long, RuleProcessor>> dialRuleRegistry() {
		return new Hashtable<Long, Hashtable<Long, RuleProcessor>>();
	}
	
	/**
	 * A client of a call manager's AXL (or Perfmon) web service, asked for with its URL, the
	 * user and decrypted password, and the schema version (null for Perfmon). Call managers
	 * answer with certificates of their own, so the client trusts the one the server shows.
	 */
	@Bean
	@Scope("prototype")
	public AxlClient axlClient(URI uri, String username, String password, AxlSchemaVersion axlSchemaVersion) throws Exception {
		// Prototype scope builds a new client, with its own HTTP client and credentials, on each
		// request, taking the four values from the caller's getBean arguments rather than from
		// autowiring. AuthScope.ANY offers the user and password to any host or realm that
		// challenges. Building the SSL context can throw, hence the declared Exception.
		BasicCredentialsProvider credentialsProvider = new BasicCredentialsProvider();
		credentialsProvider.setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(username, password));
		return new AxlClientImpl(HttpClients.custom().setDefaultCredentialsProvider(credentialsProvider)
				.setSSLContext(SSLContexts.custom().loadTrustMaterial(TrustAllStrategy.INSTANCE).build())
				.setSSLHostnameVerifier(NoopHostnameVerifier.INSTANCE).build(), uri, axlSchemaVersion);
	}

	/**
	 * One AcoToken instance, shared by every component that injects it.
	 */
	@Bean
	public AcoToken acoServerToken() {
		return new AcoToken();

	}
	
	
}
