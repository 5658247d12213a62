/*
 * Wraps a collection of ProviderConfig for XML, with root element providerConfigs and one
 * providerConfig element per entry; only that annotated field is bound. It starts as an empty
 * ArrayList. The constructor and setter keep the caller's collection itself, so later changes to
 * it show here.
 */
package com.midator.platform.services.telephony.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "providerConfigs")
@XmlAccessorType(XmlAccessType.NONE)
public class ProviderConfigs implements Serializable {

	private static final long serialVersionUID = 1L;
	
	@XmlElement(name = "providerConfig")
	private Collection<ProviderConfig> providerConfigs = new ArrayList<ProviderConfig>();
	
	
	public ProviderConfigs() {
		super();
	}
	
	/**
	 * A null argument replaces the empty default with null.
	 */
	public ProviderConfigs(Collection<ProviderConfig> providerConfigs) {
		super();
		this.providerConfigs = providerConfigs;
	}

	public Collection<ProviderConfig> getProviderConfigs() {
		return providerConfigs;
	}

	public void setProviderConfigs(Collection<ProviderConfig> providerConfigs) {
		this.providerConfigs = providerConfigs;
	}

	@Override
	public String toString() {
		return "ProviderConfigs [providerConfigs=" + providerConfigs + "]";
	}
}
