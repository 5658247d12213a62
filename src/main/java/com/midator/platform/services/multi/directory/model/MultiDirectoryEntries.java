/*
 * Result holder for directory entries: a total count, the entries themselves, and a separate
 * collection of entry ids, each set on its own through plain accessors. Nothing here ties total to
 * the size of either collection, and any field not set stays null.
 */
package com.midator.platform.services.multi.directory.model;

import com.midator.platform.services.axl_query.model.DirectoryEntry;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Collection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * With XmlAccessType.NONE only annotated members are bound: the JSON form carries the total and
 * the entries, the XML form no fields from this class.
 */
@XmlRootElement(name = "multiDirectoryEntries")
@XmlAccessorType(XmlAccessType.NONE)
public class MultiDirectoryEntries implements Serializable {
    
    private static final long serialVersionUID = 1L;

    @JsonProperty("total")
    private Integer total;
    
    /**
     * The wildcard type lets a collection of any DirectoryEntry subtype be stored, but nothing can
     * be added to it through this reference.
     */
    @JsonProperty("directoryEntries")
    private Collection<? extends DirectoryEntry> directoryEntries; 
    
    /**
     * Unlike total and directoryEntries, this field carries no binding annotation, and toString
     * leaves it out.
     */
    private Collection<Long> directoryEntriesIds;

    public MultiDirectoryEntries(){
        
    }
    
    /**
     * Accepts only HL7PatientDirectoryEntry collections, which must be DirectoryEntry subtypes for
     * the assignment to compile; the setter takes any subtype. The total and the ids stay null.
     */
    public MultiDirectoryEntries(Collection<HL7PatientDirectoryEntry> directoryEntries) {
        this.directoryEntries = directoryEntries;
    }

    public Collection<? extends DirectoryEntry> getDirectoryEntries() {
        return directoryEntries;
    }

    public void setDirectoryEntries(Collection<? extends DirectoryEntry> directoryEntries) {
        this.directoryEntries = directoryEntries;
    }

    public Collection<Long> getDirectoryEntriesIds() {
        return directoryEntriesIds;
    }

    public void setDirectoryEntriesIds(Collection<Long> directoryEntriesIds) {
        this.directoryEntriesIds = directoryEntriesIds;
    }

    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

    @Override
    public String toString() {
        return "DirectoryEntries [directoryEntries=" + directoryEntries + "]";
    }
}
