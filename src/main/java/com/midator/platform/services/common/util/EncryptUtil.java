/*
 * Encrypts and decrypts strings with DESede from the Bouncy Castle provider, deriving the key from
 * a pass phrase and carrying ciphertext as Base64 text. Both directions build the key the same way
 * in getSecretKey, so a value decrypts only with the phrase it was encrypted with. Each method
 * registers the provider before use, and checked exceptions are logged rather than thrown.
 */
package com.midator.platform.services.common.util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class EncryptUtil{
	
	/**
	 * These settings feed key derivation and the byte encoding of plain text; changing any of them
	 * makes earlier ciphertext undecryptable.
	 */
	static String CONF_ENCODE = "UTF8";
	static String CONF_DIGEST = "MD5";
	static String CONF_ALGORITHM = "DESede";

	private static final Logger logger = LoggerFactory.getLogger(EncryptUtil.class);
	
	/**
	 * Hashes the phrase's UTF-8 bytes with MD5, giving 16 bytes, and uses them as the DESede key;
	 * copyOf keeps exactly 16 bytes. On a hashing or encoding error the key is null.
	 */
	private static SecretKeySpec getSecretKey(String phraseKey) { 
		MessageDigest hashProvider = null;
		SecretKeySpec secretKey = null;

		try {
			byte[] key_ =  phraseKey.getBytes(CONF_ENCODE);
			hashProvider = MessageDigest.getInstance(CONF_DIGEST);
			key_ = hashProvider.digest(key_);
			key_ = Arrays.copyOf(key_, 16);
			secretKey = new SecretKeySpec(key_, CONF_ALGORITHM);
		} catch (NoSuchAlgorithmException e) {
			logger.error(" Error SecretKeySpec  {} {}", e.getMessage(), e.getCause());		
		} catch (UnsupportedEncodingException e) {
			logger.error(" Error SecretKeySpec  {} {}", e.getMessage(), e.getCause());		
		}		 

	return secretKey;
	}
 
public static String Encrypt(String value, String key) {

	// Security.addProvider returns -1 without adding when a provider of the same name is already
	// installed, so calling this on every request does not register duplicates.
	if (Security.getProperty("BC") == null) {
        // Only first time, or if removeAllProviders has been previously called
        Security.addProvider(new BouncyCastleProvider());
    }

	byte[] cipherText = null;
	byte[] byteValue = null;
	try {
		byteValue =  value.getBytes(CONF_ENCODE);

	    // PKCS7 padding fills the input to the next multiple of 8 bytes and always adds at least
	    // one byte: a 5-byte value gives 8 bytes of ciphertext (12 Base64 characters), an 8-byte
	    // value gives 16 (24 characters).
	    Cipher c3des = Cipher.getInstance("DESede/ECB/PKCS7Padding", "BC");
	    SecretKeySpec secretKey = getSecretKey(key);
	    c3des.init(Cipher.ENCRYPT_MODE, secretKey);
	    cipherText = c3des.doFinal(byteValue);
	}
	catch (NoSuchPaddingException e) {
		logger.error(" No Such Padding {} {}", e.getMessage(), e.getCause());		
		} 
	catch (NoSuchAlgorithmException e) {
		logger.error(" No Such Algorithm {} {}", e.getMessage(), e.getCause());		
		} 
	catch (InvalidKeyException e) {
		logger.error(" Invalid Key {} {}", e.getMessage(), e.getCause());		
		}
	catch (BadPaddingException e) {
		logger.error(" Invalid Key {} {}", e.getMessage(), e.getCause());		
		}
	catch (IllegalBlockSizeException e) {
		logger.error(" Invalid Key {} {}", e.getMessage(), e.getCause());		
		}
	catch (UnsupportedEncodingException e) {
		logger.error(" Invalid Key {} {}", e.getMessage(), e.getCause());		
		}
	catch (NoSuchProviderException e) {
		logger.error(" Invalid Provider {} {}", e.getMessage(), e.getCause());		
		}
	
	// Base64 turns the binary ciphertext into text; Decrypt decodes it before deciphering.
	return Base64.getEncoder().encodeToString(cipherText);

	}

/**
 * Reverses Encrypt: Base64-decodes the value, deciphers it with the key derived from the same
 * phrase and builds a String from the plain bytes.
 */
public static String Decrypt(String value, String key) {

	if (Security.getProperty("BC") == null) {
        // Only first time, or if removeAllProviders has been previously called
        Security.addProvider(new BouncyCastleProvider());
    }

	byte[] cipherText = null;
	try {
	    Cipher c3des = Cipher.getInstance("DESede/ECB/PKCS7Padding", "BC");
	    SecretKeySpec secretKey = getSecretKey(key);
	    c3des.init(Cipher.DECRYPT_MODE, secretKey);
	    // A wrong phrase usually surfaces here as a BadPaddingException, since the last block's
	    // padding fails to check out.
	    cipherText = c3des.doFinal(Base64.getDecoder().decode(value));
	}
	catch (NoSuchPaddingException e) {
		logger.error(" No Such Padding {} {}", e.getMessage(), e.getCause());		
		} 
	catch (NoSuchAlgorithmException e) {
		logger.error(" No Such Algorithm {} {}", e.getMessage(), e.getCause());		
		} 
	catch (InvalidKeyException e) {
		logger.error(" Invalid Key {} {}", e.getMessage(), e.getCause());		
		}
	catch (BadPaddingException e) {
		logger.error(" Invalid Key {} {}", e.getMessage(), e.getCause());		
		}
	catch (IllegalBlockSizeException e) {
		logger.error(" Invalid Key {} {}", e.getMessage(), e.getCause());		
		}
	catch (NoSuchProviderException e) {
		logger.error(" Invalid Provider {} {}", e.getMessage(), e.getCause());		
		}
	return new String(cipherText);

	}
}
