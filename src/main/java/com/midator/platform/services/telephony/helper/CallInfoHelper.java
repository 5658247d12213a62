/*
 * Picks, for a call seen from one local address, the far-end party to report: getRemoteNumber
 * returns that party's address name and getRemoteInfo its display name. Both read the call's
 * current calling and called addresses and return a fixed marker for a conference call. Otherwise
 * they report the called side when the local address is the caller or the calling address has type
 * 6, and the calling side in other cases. Neither keeps state, and both return null when the call
 * has no current calling address.
 */
package com.midator.platform.services.telephony.helper;

import com.cisco.jtapi.extensions.CiscoAddress;
import com.cisco.jtapi.extensions.CiscoCall;

import javax.telephony.Address;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper functions for extracting call metadata
 */
public class CallInfoHelper {

    private static final Logger logger = LoggerFactory.getLogger(CallInfoHelper.class);

    public static String getRemoteNumber(CiscoCall ciscoCall, CiscoAddress address) {
        //we 'll get the current calling and called party from the call itself
        logger.info("getRemoteNumber invoked. ciscoCall = " + ciscoCall);
        Address currentCallingAddress = null;
        Address currentCalledAddress = null;
        currentCallingAddress = ciscoCall.getCurrentCallingAddress();
        currentCalledAddress = ciscoCall.getCurrentCalledAddress();
        logger.info("currentCallingAddress = " + currentCallingAddress + ", currentCalledAddress = " + currentCalledAddress);
        String remoteNumber = null;
        if (currentCallingAddress != null) {
            // Conference calls are reported as the fixed text Unknown, before any party comparison
            // is made.
            if (ciscoCall.isConference()) {
                remoteNumber = "Unknown";
                return remoteNumber;
            }
            // Only names are compared, so the local address counts as the caller whenever the
            // names match; the called party may be absent, which gives null.
            if (currentCallingAddress.getName().equals(address.getName())) {
                remoteNumber = currentCalledAddress != null ? currentCalledAddress.getName() : null;
            } else {
                // This cast requires the calling address to be a CiscoAddress, since getType
                // exists only on that type.
                CiscoAddress currentCallingCiscoAddress = (CiscoAddress) currentCallingAddress;
                if (currentCallingCiscoAddress.getType() == 6) {
                    remoteNumber = currentCalledAddress != null ? currentCalledAddress.getName() : null;
                } else {
                    remoteNumber = currentCallingAddress.getName();
                }
            }
        }
        logger.info("remoteNumber = " + remoteNumber);
        return remoteNumber;
    }

    public static String getRemoteInfo(CiscoCall ciscoCall, CiscoAddress address) {
        //we 'll get the current calling and called party from the call itself
        logger.info("getRemoteNumber invoked. ciscoCall = " + ciscoCall);
        String remoteInfo = null;
        // Unlike getRemoteNumber, both addresses are cast here, so both must be CiscoAddress
        // instances when present.
        CiscoAddress currentCallingAddress = (CiscoAddress)ciscoCall.getCurrentCallingAddress();
        CiscoAddress currentCalledAddress = (CiscoAddress)ciscoCall.getCurrentCalledAddress();
        logger.info("currentCallingAddress = " + currentCallingAddress + ", currentCalledAddress = " + currentCalledAddress);
        if (currentCallingAddress != null) {
            if (ciscoCall.isConference()) {
                remoteInfo = "Conference";
                return remoteInfo;
            }
            //Either party being a conference bridge makes this a conference call
            if ("Conference".equals(currentCallingAddress.getName()) ||
                    (currentCalledAddress != null && "Conference".equals(currentCalledAddress.getName()))) {
                remoteInfo = "Conference";
            } else if (currentCallingAddress.getName().equals(address.getName()) &&
                       (currentCallingAddress.getPartition() == null || currentCallingAddress.getPartition().equals(address.getPartition()))) {
                // The local side counts as the caller only when the names match and the calling
                // partition is null or equal to the local one; e.g. equal names with partitions P1
                // and P2 fall through to the type check below.
                remoteInfo = ciscoCall.getCurrentCalledPartyDisplayName();
            } else {
                if (currentCallingAddress.getType() == 6) {
                    remoteInfo = ciscoCall.getCurrentCalledPartyDisplayName();
                } else {
                    remoteInfo = ciscoCall.getCurrentCallingPartyDisplayName();
                }
            }
        }
        logger.info("remoteInfo = " + remoteInfo);
        return remoteInfo;
    }
}
