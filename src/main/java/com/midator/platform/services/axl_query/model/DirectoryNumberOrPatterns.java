/*
 * Wraps a collection of DirectoryNumberOrPattern values as a JAXB root. Each item is written as a
 * repeated directoryNumberOrPatterns element directly under the root. serialVersionUID is static
 * and so is never bound.
 */
package com.midator.platform.services.axl_query.model;

import java.io.Serializable;
import java.util.Collection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Field access is set, so JAXB binds the annotated field only.
 */
@XmlRootElement(name="directoryNumberOrPatterns")
@XmlAccessorType(XmlAccessType.FIELD)
public class DirectoryNumberOrPatterns implements Serializable {

	private static final long serialVersionUID = 1L;
		
	/**
	 * With no name given, the element name is the field name.
	 */
	@XmlElement
	private Collection<DirectoryNumberOrPattern> directoryNumberOrPatterns;
	
	public DirectoryNumberOrPatterns() {
	}
	
	/**
	 * Keeps the given collection by reference, with no copy and no null check.
	 */
	public DirectoryNumberOrPatterns(Collection<DirectoryNumberOrPattern>  directoryNumberOrPatterns) {
		this.directoryNumberOrPatterns = directoryNumberOrPatterns;
	}
	
	public Collection<DirectoryNumberOrPattern>  getDirectoryNumberOrPatterns() {
		return directoryNumberOrPatterns;
	}
	
	public void setDirectoryNumberOrPatterns(Collection<DirectoryNumberOrPattern> directoryNumberOrPatterns) {
		this.directoryNumberOrPatterns = directoryNumberOrPatterns;
	}
	
	@Override
	public String toString() {
		return "DirectoryNumberOrPatterns [directoryNumberOrPatterns="
				+ directoryNumberOrPatterns + "]";
	}

	
		

}
