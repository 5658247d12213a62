package com.midator.platform.services.telephony.model;

import java.util.Collection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * XML wrapper for a list of providers.
 */
@XmlRootElement(name = "providers")
@XmlAccessorType(XmlAccessType.NONE)
public class Providers {

	/**
	 * Each item becomes a provider element; there is no getter, so JAXB binds the field.
	 */
	@XmlElement(name = "provider")
	private Collection<Provider> providers;

	/**
	 * JAXB needs this no-argument constructor.
	 */
	public Providers() {
	}

	public Providers(Collection<Provider> providers) {
		this.providers = providers;
	}
}
