/*
 * Serializable holder for a list of FreeBusyResponseWrapper entries; the list starts empty and the
 * getter replaces a null list with a new empty one, so callers can add to the result without a
 * null check.
 */
package com.midator.platform.services.exchange.responses;

import com.midator.platform.services.exchange.FreeBusyResponseWrapper;

import java.io.Serializable;
import java.util.ArrayList;

public class AvailabilityResponseWrapper implements Serializable
{
    private static final long serialVersionUID = 1L;

    private ArrayList<FreeBusyResponseWrapper> freeBusyResponse = new ArrayList<>();

    public ArrayList<FreeBusyResponseWrapper> getFreeBusyResponse()
    {
        // A null can only arrive through the setter; it is replaced here, so a null set earlier
        // reads back as a new empty list.
        if(freeBusyResponse == null )
            freeBusyResponse = new ArrayList<>();
        return freeBusyResponse;
    }

    public void setFreeBusyResponse(ArrayList<FreeBusyResponseWrapper> freeBusyResponse)
    {
        this.freeBusyResponse = freeBusyResponse;
    }
}
