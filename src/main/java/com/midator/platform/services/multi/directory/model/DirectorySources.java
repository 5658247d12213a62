/*
 * Serializable holder that carries a collection of DirectorySource objects as one value. Both the
 * constructor and the setter keep the reference they are given, so later changes to that
 * collection show through the holder.
 */
package com.midator.platform.services.multi.directory.model;

import com.midator.platform.mongo.model.DirectorySource;

import java.io.Serializable;
import java.util.Collection;

public class DirectorySources implements Serializable{
    private static final long serialVersionUID = 1L;


    private Collection<DirectorySource> directorySources;
    
    /**
     * Leaves the collection null until setDirectorySources is called.
     */
    public DirectorySources() {
    }
    
    public DirectorySources(Collection<DirectorySource> directorySources) {
        this.directorySources = directorySources;
    }

    public Collection<DirectorySource> getDirectorySources() {
        return directorySources;
    }

    public void setDirectorySources(Collection<DirectorySource> directorySources) {
        this.directorySources = directorySources;
    }
    
    @Override
    public String toString() {
        return "DirectorySources [directorySources=" + directorySources + "]";
    }
    
}
