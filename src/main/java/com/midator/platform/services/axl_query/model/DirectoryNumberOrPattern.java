/*
 * A serializable value holding a number-or-pattern string, its partition and an optional list of
 * device names. In XML the names go inside a devices wrapper, one device element each. In JSON the
 * devices field is left out while it is null.
 */
package com.midator.platform.services.axl_query.model;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.Collection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="directoryNumberOrPattern")
@XmlAccessorType(XmlAccessType.NONE)
public class DirectoryNumberOrPattern implements Serializable {

	private static final long serialVersionUID = 1L;
		
	@XmlElement
	private String dnorpattern;
	@XmlElement
	private String partition;
	/**
	 * When devices is null, JAXB writes no devices wrapper at all, and the JSON include rule drops
	 * the key.
	 */
	@XmlElementWrapper(name="devices")
	@XmlElement(name="device")
	@JsonInclude(JsonInclude.Include.NON_NULL)
	private Collection<String> devices;
	
	public DirectoryNumberOrPattern()  {
	}
	
	/**
	 * Leaves devices null, so objects built this way serialize without a device list.
	 */
	public DirectoryNumberOrPattern(String dnorpattern, String partition) {
		this.dnorpattern = dnorpattern;
		this.partition = partition;
	}
	
	public String getDnorpattern() {
		return dnorpattern;
	}
	
	public void setDnorpattern(String dnorpattern) {
		this.dnorpattern = dnorpattern;
	}
	public Collection<String> getDevices() {
		return devices;
	}
	
	public String getPartition() {
		return partition;
	}
	
	public void setPartition(String partition) {
		this.partition = partition;
	}
	
	public void setDevices(Collection<String> devices) {
		this.devices = devices;
	}
	
	@Override
	public String toString() {
		return "DirectoryNumberOrPattern [dnorpattern=" + dnorpattern
				+ ", partition=" + partition + ", devices=" + devices + "]";
	}

	
		

}
