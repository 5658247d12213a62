/*
 * Wraps a collection of ParkedCall objects as the XML root parkedCalls, writing each one as a
 * parkedCall child with no extra wrapper element.
 */
package com.midator.platform.services.telephony.model;

import java.util.Collection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="parkedCalls")
@XmlAccessorType(XmlAccessType.NONE)
public class ParkedCalls {
    @XmlElement(name="parkedCall")
    private Collection<ParkedCall> parkedCalls;
    
    /**
     * Leaves the collection null, so getParkedCalls returns null and the XML has no parkedCall
     * children until a collection is set.
     */
    public ParkedCalls() {
        
    }
    
    /**
     * Stores the given collection itself rather than a copy.
     */
    public ParkedCalls(Collection<ParkedCall> parkedCalls) {
        this.parkedCalls = parkedCalls;
    }
    
    public Collection<ParkedCall> getParkedCalls() {
        return parkedCalls;
    }
    
    public void setParkedCalls(Collection<ParkedCall> parkedCalls) {
        this.parkedCalls = parkedCalls;
    }
    
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ParkedCalls [parkedCalls=").append(parkedCalls).append("]");
        return builder.toString();
    }
}
