/*
 * Adapts JCIFS NTLM message classes to HttpClient's NTLMEngine interface, exchanging each message
 * as a Base64 string. The engine holds no state: generateType1Msg builds the negotiate message,
 * and generateType3Msg parses the server's Base64 challenge and answers it.
 */
package com.midator.platform.services.exchange;

import java.io.IOException;

import jcifs.ntlmssp.Type1Message;
import jcifs.ntlmssp.Type2Message;
import jcifs.ntlmssp.Type3Message;
import jcifs.util.Base64;

import org.apache.http.impl.auth.NTLMEngine;
import org.apache.http.impl.auth.NTLMEngineException;

/**
 * NTLM engine backed by JCIFS. The type 3 message is built from the challenge flags
 * with the target type bits (0x30000) cleared.
 */
public class JCIFSEngine implements NTLMEngine {

    public String generateType1Msg(String domain, String workstation)
            throws NTLMEngineException {
        // fixed negotiate flags (0xA0088004)
        Type1Message type1Message = new Type1Message(-1610055676, domain, workstation);
        return Base64.encode(type1Message.toByteArray());
    }

    public String generateType3Msg(String username, String password,
                                   String domain, String workstation, String challenge)
            throws NTLMEngineException {
        Type2Message type2Message;
        try {
            // A malformed challenge surfaces as IOException and is rewrapped as
            // NTLMEngineException with the cause kept, since that is the exception the interface
            // declares.
            type2Message = new Type2Message(Base64.decode(challenge));
        } catch (IOException exception) {
            throw new NTLMEngineException("Invalid NTLM type 2 message", exception);
        }
        int type2Flags = type2Message.getFlags();
        // Bits 16 and 17 are cleared and all others kept; e.g. flags 0x00038205 become 0x00008205.
        int type3Flags = type2Flags & ~0x30000;
        Type3Message type3Message = new Type3Message(type2Message, password, domain, username, workstation, type3Flags);
        return Base64.encode(type3Message.toByteArray());
    }

}
