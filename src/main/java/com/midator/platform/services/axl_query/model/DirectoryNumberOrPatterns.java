package com.midator.platform.services.axl_query.model;

import java.io.Serializable;
import java.util.Collection;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * No accessor type is set, so JAXB's default access applies alongside the field annotation.
 */
@XmlRootElement(name="directoryNumberOrPatterns")
public class DirectoryNumberOrPatterns implements Serializable {

	private static final long serialVersionUID = 1L;
		
	@XmlElement
	private Collection<DirectoryNumberOrPattern> directoryNumberOrPatterns;
	
	public DirectoryNumberOrPatterns() {
	}
	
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
