/*
 * Encrypts a plain value with EncryptUtil.Encrypt and the encryption.key property of the running
 * application context, then checks that the EncryptionProxy bean decrypts it back unchanged, so
 * both sides agree on key and format.
 */
package com.midator.platform.services.common.security;

import static org.junit.Assert.assertEquals;

import com.midator.platform.WebApp;
import com.midator.platform.services.common.util.EncryptUtil;

import org.junit.Test;
import org.springframework.core.env.Environment;
import org.springframework.web.context.WebApplicationContext;

public class EncryptionProxyTest {

	@Test
	public void decryptsWhatEncryptUtilEncryptedWithTheConfiguredKey() throws Exception {
		WebApplicationContext context = WebApp.context();
		String key = context.getBean(Environment.class).getProperty("encryption.key");
		String stored = EncryptUtil.Encrypt("jtapi-secret", key);

		assertEquals("jtapi-secret", context.getBean(EncryptionProxy.class).decrypt(stored));
	}
}
