/*
 * A JPA entity and JAXB root for one device and line record of a provider, stored in the Device
 * table. The table has a composite index over devicePkid, ePkid, line, name and devicePool.
 * Because XML access is NONE, only id (as an attribute), name, line and partition_ are written to
 * XML. The other fields are persisted but not serialized to XML.
 */
package com.midator.platform.services.axl_query.model;

import com.midator.platform.presence.service.status.Status;
import com.midator.platform.services.common.util.TelephoneNumberUtil;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="device")
@XmlAccessorType(XmlAccessType.NONE)
@Entity
@Table(name = "Device", indexes = { @Index(columnList = "devicePkid, ePkid, line, name, devicePool", name="device_epkid")})
public class Device {

	private static final long serialVersionUID = 1L;
	
	// The id is assigned by the database identity column on insert and stays null on new, unsaved
	// objects.
	@XmlAttribute(name="id")
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;
	private String ePkid;
	@XmlElement
	private String name;
	@XmlElement(name="line")
	private String line;
	private Status status;
	// The XML element name defaults to the field name, so it is "partition_", even though the
	// accessors are named getPartition and setPartition.
	@XmlElement
	private String partition_;
	private Long provider;
	private String devicePkid;
	private String devicePool;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLine() {
		return line;
	}

	// Stores the result of TelephoneNumberUtil.getOnlyDigits rather than the raw input, so both
	// the persisted line and the serialized line are that helper's output.
	public void setLine(String line) {
		this.line = TelephoneNumberUtil.getOnlyDigits(line) ;
	}
	
	public String getePkid() {
		return ePkid;
	}

	public void setePkid(String ePkid) {
		this.ePkid = ePkid;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public String getPartition() {
		return partition_;
	}

	public void setPartition(String partition) {
		this.partition_ = partition;
	}

	public Long getProvider() {
		return provider;
	}

	public void setProvider(Long provider) {
		this.provider = provider;
	}

	public String getDevicePkid() {
		return devicePkid;
	}

	public void setDevicePkid(String devicePkid) {
		this.devicePkid = devicePkid;
	}
	
	public String getDevicePool() {
		return devicePool;
	}

	public void setDevicePool(String devicePool) {
		this.devicePool = devicePool;
	}

	// Shows only name and line.
	@Override
	public String toString() {
		return "Device [name=" + name + ", line=" + line + "]";
	}



}
