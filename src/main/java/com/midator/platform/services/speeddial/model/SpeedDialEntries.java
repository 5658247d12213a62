/*
 * Holds one page of speed dial entries for XML and JSON output. With JAXB access set to NONE, only
 * speedDialEntries is mapped to XML, as repeated speedDialEntry elements; total and
 * speedDialEntriesIds are Jackson properties only. Both collections start as empty ArrayLists, and
 * the setters store the caller's collection as given.
 */
package com.midator.platform.services.speeddial.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import com.fasterxml.jackson.annotation.JsonProperty;

@XmlRootElement(name="speedDialEntries")
@XmlAccessorType(XmlAccessType.NONE)
public class SpeedDialEntries implements Serializable{

    
    private static final long serialVersionUID = 1L;
    
    /**
     * The getter returns this live collection, so callers adding to it change this object.
     */
    @XmlElement(name="speedDialEntry")
    private Collection<SpeedDialEntry> speedDialEntries = new ArrayList<>();

    @JsonProperty("total")
    private Integer total;
    
    @JsonProperty("speedDialEntriesIds")
    private Collection<Long> speedDialEntriesIds = new ArrayList<>();
    public SpeedDialEntries() {
        super();
    }

    public Collection<SpeedDialEntry> getSpeedDialEntries() {
        return speedDialEntries;
    }

    
    public void setSpeedDialEntries(Collection<SpeedDialEntry> speedDialEntries) {
        this.speedDialEntries = speedDialEntries;
    }

    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

    public Collection<Long> getSpeedDialEntriesIds() {
        return speedDialEntriesIds;
    }

    public void setSpeedDialEntriesIds(Collection<Long> speedDialEntriesIds) {
        this.speedDialEntriesIds = speedDialEntriesIds;
    }

    /**
     * Prints only the entries, leaving out total and the ids.
     */
    @Override
    public String toString() {
        return "SpeedDialEntries [speedDialEntries=" + speedDialEntries + "]";
    }

}
