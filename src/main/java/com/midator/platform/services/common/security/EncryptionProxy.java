package com.midator.platform.services.common.security;

import com.midator.platform.services.common.util.EncryptUtil;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Decrypts the passwords the management server stores encrypted (JTAPI, AXL, queue, Exchange,
 * LDAP) with the key from the settings.
 */
@Component("encryptionProxy")
public class EncryptionProxy {

	/**
	 * Injected from the encryption.key property, with no default value.
	 */
	@Value("${encryption.key}")
	private String key;

	public String decrypt(String value) {
		return EncryptUtil.Decrypt(value, key);
	}
}
