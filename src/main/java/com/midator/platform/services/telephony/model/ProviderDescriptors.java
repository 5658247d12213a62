/*
 * Wraps a collection of ProviderDescriptor for XML under the root element providers, writing each
 * entry as a providerDescriptor element; with access type NONE that field is the only one bound.
 * The default is an empty ArrayList, but the constructor and setter store the given collection
 * reference itself, including null.
 */
package com.midator.platform.services.telephony.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "providers")
@XmlAccessorType(XmlAccessType.NONE)
public class ProviderDescriptors implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElement(name = "providerDescriptor")
	private Collection<ProviderDescriptor> providerDescriptors = new ArrayList<ProviderDescriptor>();
	
	
	public ProviderDescriptors() {
		super();
	}
	
	public ProviderDescriptors(Collection<ProviderDescriptor> providerDescriptors) {
		super();
		this.providerDescriptors = providerDescriptors;
	}

	/**
	 * Returns the live collection, not a copy.
	 */
	public Collection<ProviderDescriptor> getProviderDescriptors() {
		return providerDescriptors;
	}

	public void setProviderDescriptors(Collection<ProviderDescriptor> providerDescriptors) {
		this.providerDescriptors = providerDescriptors;
	}

	@Override
	public String toString() {
		return "ProviderDescriptors [providerDescriptors=" + providerDescriptors + "]";
	}
	
}
