package com.midator.stubs.ldap;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldif.LDIFReader;

import java.io.InputStream;
import java.net.InetAddress;

/**
 * Stand-in for the LDAP directory that checks the passwords of the platform's LDAP users: an
 * in-memory directory server under dc=midator,dc=local on loopback, loaded from
 * /directory.ldif (stubs/data).
 */
public final class LdapStandIn {

	public static final String BASE_DN = "dc=midator,dc=local";

	private final InMemoryDirectoryServer server;

	private LdapStandIn(InMemoryDirectoryServer server) {
		this.server = server;
	}

	/** Starts on 127.0.0.1:port (0 = a free port). */
	public static LdapStandIn start(int port) throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE_DN);
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), port, null));
		InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
		try (InputStream in = LdapStandIn.class.getResourceAsStream("/directory.ldif")) {
			server.importFromLDIF(true, new LDIFReader(in));
		}
		server.startListening();
		return new LdapStandIn(server);
	}

	public int getPort() {
		return server.getListenPort();
	}

	/** The value for the setting ldap.url. */
	public String getUrl() {
		return "ldap://127.0.0.1:" + getPort() + "/" + BASE_DN;
	}

	public void stop() {
		server.shutDown(true);
	}
}
