package com.midator.stubs;

import com.midator.stubs.acoserver.AcoServerStandIn;
import com.midator.stubs.axl.CallManagerWebStandIn;
import com.midator.stubs.exchange.ExchangeStandIn;
import com.midator.stubs.ldap.LdapStandIn;
import com.midator.stubs.saml.IdpStandIn;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.util.Properties;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

/**
 * Stand-in launcher: starts, on loopback and on the ports the platform's settings name, the
 * stand-ins of the hosts the platform talks to over the network (MongoDB as mongo-java-server, the
 * management server, the LDAP directory, the SAML identity provider, the call manager's web
 * services, Exchange) and runs until stopped. The call manager's telephony API stand-in runs inside the
 * platform itself.
 */
public final class StandIns {

	private StandIns() {
	}

	public static void main(String[] args) throws Exception {
		Properties settings = new Properties();
		try (InputStream in = StandIns.class.getResourceAsStream("/fp-midator-platform.properties")) {
			settings.load(in);
		}
		File override = new File("/opt/tomcat/conf/fp-midator-platform.properties");
		if (override.isFile()) {
			try (InputStream in = new FileInputStream(override)) {
				settings.load(in);
			}
		}
		String mongoUri = settings.getProperty("mongo.uri");
		URI mongo = URI.create(mongoUri);
		// The in-memory backend keeps data only while this process runs, unlike a MongoDB server,
		// which stores it on disk.
		new MongoServer(new MemoryBackend()).bind(mongo.getHost(), mongo.getPort());
		IdpStandIn idp = IdpStandIn.start(URI.create(settings.getProperty("saml.idp.url")).getPort());
		System.setProperty("saml.idp.url", idp.getUrl());
		// the Lobby group's Exchange URL in the management server's Mongo data
		ExchangeStandIn exchange = ExchangeStandIn.start(ExchangeStandIn.DEFAULT_PORT);
		System.setProperty("exchange.autodiscover.url", exchange.getAutodiscoverUrl());
		AcoServerStandIn aco = AcoServerStandIn.start(URI.create(settings.getProperty("aco.server.url")).getPort(), mongoUri);
		LdapStandIn ldap = LdapStandIn.start(URI.create(settings.getProperty("ldap.url")).getPort());
		// the call manager's HTTPS web services (AXL, performance monitoring, users) on the port of the AXL URL the platform builds
		CallManagerWebStandIn callManagerWeb = CallManagerWebStandIn.start(CallManagerWebStandIn.DEFAULT_PORT);

		System.out.println("Stand-ins running: MongoDB at " + mongoUri + ", management server at " + aco.getUrl()
				+ ", LDAP at " + ldap.getUrl() + ", identity provider at " + idp.getUrl() + ", call manager's web services at "
				+ callManagerWeb.getUrl() + ", Exchange at " + exchange.getAutodiscoverUrl() + ". Stop with Ctrl+C.");
		Thread.currentThread().join();
	}
}
