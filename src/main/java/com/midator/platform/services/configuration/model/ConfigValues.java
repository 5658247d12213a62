/*
 * Wraps a collection of ConfigValue objects so that JAXB can marshal it as one configValues root
 * element with a configValue element per entry, and so that Java serialization can write it. Field
 * access is NONE, so only the annotated field is mapped.
 */
package com.midator.platform.services.configuration.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "configValues")
@XmlAccessorType(XmlAccessType.NONE)
public class ConfigValues implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Starts as an empty list, so a default-constructed instance marshals with no configValue
	 * elements instead of a null field.
	 */
	@XmlElement(name = "configValue")
	private Collection<ConfigValue> configValues = new ArrayList<ConfigValue>();

	public ConfigValues() {	}
	
	/**
	 * Keeps the caller's collection reference rather than a copy, so later changes the caller
	 * makes to it show through this wrapper.
	 */
	public ConfigValues(Collection<ConfigValue> configValues) {
		this.configValues = configValues;
	}

	public Collection<ConfigValue> getConfigValues() {
		return configValues;
	}

	public void setConfigValues(Collection<ConfigValue> configValues) {
		this.configValues = configValues;
	}


	@Override
	public String toString() {
		return "ConfigValues [configValues=" + configValues + "]";
	} 
	
	
}
