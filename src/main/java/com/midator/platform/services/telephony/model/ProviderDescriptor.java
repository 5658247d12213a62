/*
 * Base entity of a single-table hierarchy stored in the Provider table. Its id and name go to XML,
 * and to JSON only under the public descriptor view. externalProviderId is a column that appears
 * only in the private JSON view and never in XML. The class also declares the Hibernate filter
 * terminalsByUserId with a long userId parameter; a session must enable it by name and set userId
 * before any mapping that uses it applies.
 */
package com.midator.platform.services.telephony.model;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.hibernate.annotations.FilterDef;
import org.hibernate.annotations.ParamDef;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonView;

/**
 * What every provider shows: its id and name. Provider and ProviderConfig add to it in the same
 * table, Provider.
 */
@XmlRootElement(name = "providerDescriptor")
@XmlAccessorType(XmlAccessType.NONE)
@Entity
@Table(name = "Provider")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@FilterDef(name = "terminalsByUserId", parameters = @ParamDef(name = "userId", type = "long"))
public class ProviderDescriptor implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Protected so subclasses in the same table can use it directly; AUTO leaves id generation to
	 * the JPA provider.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	@XmlElement(name = "id")
	@JsonProperty("id")
	@JsonView(ProviderViews.PublicProviderDescriptorView.class)
	protected Long id;

	@XmlElement(name = "name")
	@JsonProperty("name")
	@JsonView(ProviderViews.PublicProviderDescriptorView.class)
	protected String name;

	/** The provider's id on the management server. */
	@JsonView(ProviderViews.PrivateProviderView.class)
	protected String externalProviderId;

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

	public String getExternalProviderId() {
		return externalProviderId;
	}

	public void setExternalProviderId(String externalProviderId) {
		this.externalProviderId = externalProviderId;
	}
}
