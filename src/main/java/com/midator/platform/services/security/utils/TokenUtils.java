/*
 * Issues and checks encrypted login tokens. generateValidToken joins a Base64 MD5 digest of
 * username:password, five random letters or digits, the username and an expiry time in epoch
 * milliseconds with colons, then AES-encrypts and Base64-encodes that text.
 * decryptAndValidateToken reverses these steps, splits on colons, and rejects text that is not
 * four parts or whose expiry has passed. Both directions rebuild the key from
 * tokenGeneratorPassword on each call, so a token decodes only under the password it was made
 * with.
 */
package com.midator.platform.services.security.utils;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.RandomStringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.CredentialsExpiredException;
import org.springframework.security.crypto.codec.Base64;
import org.springframework.stereotype.Component;

@Component("tokenUtils")
public class TokenUtils {

    private final Logger logger = LoggerFactory.getLogger(TokenUtils.class);
    
    private static final String ALGORITHM = "AES";
    
    /**
     * Its bytes are used directly as the AES key, so their count must be 16, 24 or 32, or
     * Cipher.init fails.
     */
    @Autowired
    private String tokenGeneratorPassword;
    
    /**
     * Lifetime in milliseconds of non-permanent tokens; it is narrowed with intValue(), so only
     * values up to Integer.MAX_VALUE apply unchanged.
     */
    @Autowired
    private Long tokenTimeToLive;
    
    public String generateValidToken(String username, String password, boolean permanent) throws Exception {
        StringBuilder builder = new StringBuilder();
        String encodedUsernameAndPassword = encodeUsernameAndPassword(username, password);
        Calendar now = Calendar.getInstance();
        // Token layout: encodedCredentials:random:username:expiryMillis
        builder.append(encodedUsernameAndPassword);
        builder.append(":");
        // The random part lets two tokens for the same user and expiry still differ.
        builder.append(RandomStringUtils.random(5, true, true));
        builder.append(":");
        // A username containing ':' would split into more than four parts and fail validation; the
        // Base64 digest and the random part never contain one.
        builder.append(username);
        builder.append(":");
        if (permanent) {
            now.add(Calendar.YEAR, 99);
        } else {
            // With a time to live of 3600000, a token made at 12:00 expires at 13:00.
            now.add(Calendar.MILLISECOND, tokenTimeToLive.intValue());
        }
        builder.append(now.getTimeInMillis());
        
        return encrypt(builder.toString());
    }
    
    /**
     * Digests the UTF-8 bytes of username:password; the 16-byte MD5 result Base64-encodes to 24
     * characters. Null is returned only if UTF-8 is unsupported.
     */
    public String encodeUsernameAndPassword(String username, String password) {
        StringBuilder builder = new StringBuilder();
        builder.append(username);
        builder.append(":");
        builder.append(password);
        try {
            byte[] md5 = DigestUtils.getMd5Digest().digest(builder.toString().getBytes("UTF-8"));
            return new String(Base64.encode(md5));
        } catch (UnsupportedEncodingException e) {
            logger.error(" Impossible exception, UTF-8 is the default encoding for username {}", username);
        }
        return null;
    }
    
    
    public String encrypt(String Data) throws Exception {
        Key key = generateKey();
        Cipher c = Cipher.getInstance(ALGORITHM);
        c.init(Cipher.ENCRYPT_MODE, key);
        byte[] encVal = c.doFinal(Data.getBytes());
        String encryptedValue = new String(Base64.encode(encVal));
        return encryptedValue;
    }

    /**
     * Returns the four parts in the order digest, random, username, expiry. Every failure,
     * including the expired case, is caught below and rethrown as BadCredentialsException with the
     * original exception as cause.
     */
    public String[] decryptAndValidateToken(String token) {
        try {
            String decrypedToken = decrypt(token);
            Calendar now = Calendar.getInstance();
            String[] tokenParts = decrypedToken.split(":");
            
            if (tokenParts.length != 4) {
                throw new BadCredentialsException("Invalid token");
            }
            
            Long timeToLive = Long.parseLong(tokenParts[3]);
            if (timeToLive < now.getTimeInMillis()) {
                throw new CredentialsExpiredException("Token has expired, please renew your credentials");
            }
            
            return tokenParts;
        } catch (Exception e) {
            logger.error(" Unable to decrypt token {} ", e.getMessage());
            throw new BadCredentialsException("Unable to decrypt token", e);
        }
    }
    
    public String decrypt(String encryptedData) throws Exception {
        Key key = generateKey();
        Cipher c = Cipher.getInstance(ALGORITHM);
        c.init(Cipher.DECRYPT_MODE, key);
        byte[] decordedValue = Base64.decode(encryptedData.getBytes("UTF-8"));
        byte[] decValue = c.doFinal(decordedValue);
        String decryptedValue = new String(decValue);
        return decryptedValue;
    }
    
    private Key generateKey() throws Exception {
        byte[] keyBytes = getTokenGeneratorPassword().getBytes();
        Key key = new SecretKeySpec(keyBytes, ALGORITHM);
        return key;
    }
    
    public String getTokenGeneratorPassword() {
        return tokenGeneratorPassword;
    }

    public void setTokenGeneratorPassword(String tokenGeneratorPassword) {
        this.tokenGeneratorPassword = tokenGeneratorPassword;
    }

    
    public Long getTokenTimeToLive() {
        return tokenTimeToLive;
    }

    
    public void setTokenTimeToLive(Long tokenTimeToLive) {
        this.tokenTimeToLive = tokenTimeToLive;
    }

    
}
