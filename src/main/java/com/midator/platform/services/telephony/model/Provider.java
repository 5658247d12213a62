/*
 * Extends ProviderDescriptor with the provider's terminals and a flag marking it as a CUCM
 * directory provider, mapped both as a JPA entity and as the XML root provider.
 */
package com.midator.platform.services.telephony.model;

import com.fasterxml.jackson.annotation.JsonView;

import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

import org.hibernate.annotations.Filter;

/**
 * Provider defines a Telephony Service Provider together with its terminals.
 *
 */
@XmlRootElement(name = "provider")
@XmlAccessorType(XmlAccessType.NONE)
@Entity
public class Provider extends ProviderDescriptor {
	private static final long serialVersionUID = 1L;

	/**
	 * The link is owned by Terminal's provider field. Persist, merge and refresh cascade, but
	 * remove does not, so removing a provider through JPA leaves its terminals. Terminals load
	 * eagerly, ordered by name, and once the terminalsByUserId filter is enabled only rows whose
	 * user_id matches userId are loaded. XML nests them as terminals/terminal.
	 */
	@OneToMany(mappedBy = "provider", cascade = {
			CascadeType.MERGE, CascadeType.PERSIST, CascadeType.REFRESH}, fetch = FetchType.EAGER)
	@OrderBy("name")
	@Filter(name = "terminalsByUserId", condition="user_id = :userId")
    @XmlElementWrapper(name="terminals")
    @XmlElement(name="terminal")
	@JsonView(ProviderViews.PublicProviderView.class)
	protected Set<Terminal> terminals;
	
	/** Flag indicates if this provider is a CUCM directory provider. */
	protected boolean isCUCMDirectory;

	
	public Set<Terminal> getTerminals() {
		return terminals;
	}

	public void setTerminals(Set<Terminal> terminals) {
		this.terminals = terminals;
	}
    
	public boolean isCUCMDirectory() {
		return isCUCMDirectory;
	}
	
	public void setCUCMDirectory(boolean isCUCMDirectory) {
		this.isCUCMDirectory = isCUCMDirectory;
	}

}
