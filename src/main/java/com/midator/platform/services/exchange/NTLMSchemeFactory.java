/*
 * Gives Apache HttpClient NTLM authentication backed by a JCIFSEngine.
 */
package com.midator.platform.services.exchange;

import org.apache.http.auth.AuthScheme;
import org.apache.http.auth.AuthSchemeProvider;
import org.apache.http.impl.auth.NTLMScheme;
import org.apache.http.protocol.HttpContext;

/**
 * NTLM authentication implementation factory (Apache).
 */
public class NTLMSchemeFactory implements AuthSchemeProvider {
	
    public AuthScheme create(final HttpContext context) {
        // Builds a new scheme on every call, and the context argument is never used.
        return new NTLMScheme(new JCIFSEngine());
    }
 
}
