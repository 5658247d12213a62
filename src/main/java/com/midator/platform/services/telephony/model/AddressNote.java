/*
 * Represents a note attached to a telephony address. It is persisted as a JPA entity and exposed
 * as both JAXB XML and Jackson JSON. Only annotated fields and getters are bound, so the provider
 * and user relations stay out of the payload. In their place, getters derive a provider id and
 * usernames. The timestamps are stored on the entity but reach output only through their getters.
 * Callers must set the provider, author and last-modifying user before serializing, because the
 * derived getters dereference them.
 */
package com.midator.platform.services.telephony.model;

import com.midator.platform.services.common.util.DateTimeJsonDeserializer;
import com.midator.platform.services.common.util.DateTimeJsonSerializer;
import com.midator.platform.services.common.util.DateTimeXmlAdapter;
import com.midator.platform.services.security.model.User;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.hibernate.annotations.Columns;
import org.hibernate.annotations.Type;
import org.joda.time.DateTime;

/**
 * With access type NONE, JAXB binds only members that carry an XmlElement annotation.
 * ignoreUnknown lets JSON input include extra keys, such as the getter-only derived values,
 * without failing the read.
 */
@XmlRootElement(name = "addressNote")
@XmlAccessorType(XmlAccessType.NONE)
@Entity
@JsonIgnoreProperties(ignoreUnknown = true)
public class AddressNote implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The persistence provider generates this key, so a new note has a null id until it is
	 * persisted.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	@XmlElement(name = "id")
	@JsonProperty("id")
	private Long id;

	/**
	 * Owning side of the link to the provider, stored in column provider_id. Persist, merge and
	 * refresh on the note carry over to the provider, but removal does not, so deleting a note
	 * leaves its provider in place. The provider is hidden from both formats; getProviderId
	 * exposes only its id.
	 */
	@XmlTransient
	@JsonIgnore
	@ManyToOne(cascade = { CascadeType.MERGE, CascadeType.PERSIST,
			CascadeType.REFRESH })
	@JoinColumn(name = "provider_id")
	private Provider provider;

	/**
	 * Loaded eagerly with the note so getAuthorUsername can read it. The user object itself is
	 * hidden from both the XML and JSON payloads.
	 */
	@XmlTransient
	@JsonIgnore
	@ManyToOne(fetch = FetchType.EAGER)
	private User author;

	@XmlElement(name = "addressName")
	@JsonProperty("addressName")
	private String addressName;

	@XmlElement(name = "addressPartition")
	@JsonProperty("addressPartition")
	private String addressPartition;

	@XmlElement(name = "text")
	@JsonProperty("text")
	private String text;

	/**
	 * The trailing underscore is needed because private is a Java keyword; the bound name is still
	 * private. It defaults to true, so a note whose input omits the flag stays private.
	 */
	@XmlElement(name = "private")
	@JsonProperty("private")
	private Boolean private_ = true;

	/**
	 * The Jadira Joda type stores this as two columns, the instant and its time zone. The field is
	 * hidden here and emitted through the annotated getter with the shared date converters.
	 */
	@XmlTransient
	@JsonIgnore
	@Columns(columns = { @Column(name = "created"),
			@Column(name = "created_timezone") })
	@Type(type = "org.jadira.usertype.dateandtime.joda.PersistentDateTimeWithZone")
	private DateTime created;

	@XmlTransient
	@JsonIgnore
	@Columns(columns = { @Column(name = "lastModified"),
			@Column(name = "lastModified_timezone") })
	@Type(type = "org.jadira.usertype.dateandtime.joda.PersistentDateTimeWithZone")
	private DateTime lastModified;

	/**
	 * Like author, this user is hidden and fetched eagerly; only its username is published,
	 * through getLastModifiedByUsername.
	 */
	@XmlTransient
	@JsonIgnore
	@ManyToOne(fetch = FetchType.EAGER)
	private User lastModifiedBy;

	/**
	 * @return the id
	 */
	public Long getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * @return the providerId
	 */
	@XmlElement(name = "providerId")
	@JsonProperty("providerId")
	public Long getProviderId() {
		// Derived for output only, with no setter. It expects provider to be set; a null provider
		// makes this call throw a NullPointerException during serialization.
		return provider.getId();
	}

	/**
	 * @return the provider
	 */
	public Provider getProvider() {
		return provider;
	}

	/**
	 * @param provider
	 *            the provider to set
	 */
	public void setProvider(Provider provider) {
		this.provider = provider;
	}

	/**
	 * @return the author
	 */
	public User getAuthor() {
		return author;
	}

	/**
	 * @param author
	 *            the author to set
	 */
	public void setAuthor(User author) {
		this.author = author;
	}

	/**
	 * @return the author's username
	 */
	@XmlElement(name = "authorUsername")
	@JsonProperty("authorUsername")
	public String getAuthorUsername() {
		// Requires author to be set; a null author makes this throw when the note is serialized.
		return author.getUsername();
	}

	/**
	 * @return the addressName
	 */
	public String getAddressName() {
		return addressName;
	}

	/**
	 * @param addressName
	 *            the addressName to set
	 */
	public void setAddressName(String addressName) {
		this.addressName = addressName;
	}

	/**
	 * @return the addressPartition
	 */
	public String getAddressPartition() {
		return addressPartition;
	}

	/**
	 * @param addressPartition
	 *            the addressPartition to set
	 */
	public void setAddressPartition(String addressPartition) {
		this.addressPartition = addressPartition;
	}

	/**
	 * @return the text
	 */
	public String getText() {
		return text;
	}

	/**
	 * @param text
	 *            the text to set
	 */
	public void setText(String text) {
		this.text = text;
	}

	/**
	 * @return the private_
	 */
	public Boolean getPrivate() {
		return private_;
	}

	/**
	 * @param private_
	 *            the private_ to set
	 */
	public void setPrivate(Boolean private_) {
		this.private_ = private_;
	}

	/**
	 * @return the created
	 */
	@XmlElement(name = "created")
	@XmlJavaTypeAdapter(DateTimeXmlAdapter.class)
	@JsonProperty("created")
	@JsonSerialize(using = DateTimeJsonSerializer.class)
	@JsonDeserialize(using = DateTimeJsonDeserializer.class)
	public DateTime getCreated() {
		return created;
	}

	/**
	 * @param created
	 *            the created to set
	 */
	@JsonIgnore
	@XmlTransient
	public void setCreated(DateTime created) {
		// The setter is marked ignored for both formats, so incoming payloads are not meant to set
		// the creation time; code assigns it through this method.
		this.created = created;
	}

	/**
	 * @return the lastModified
	 */
	@XmlElement(name = "lastModified")
	@XmlJavaTypeAdapter(DateTimeXmlAdapter.class)
	@JsonProperty("lastModified")
	@JsonSerialize(using = DateTimeJsonSerializer.class)
	@JsonDeserialize(using = DateTimeJsonDeserializer.class)
	public DateTime getLastModified() {
		return lastModified;
	}

	/**
	 * @param lastModified
	 *            the lastModified to set
	 */
	@JsonIgnore
	@XmlTransient
	public void setLastModified(DateTime lastModified) {
		// Like setCreated, ignored for payload input, while the getter still emits the value.
		this.lastModified = lastModified;
	}

	/**
	 * @return the lastModifiedBy
	 */
	public User getLastModifiedBy() {
		return lastModifiedBy;
	}

	/**
	 * @param lastModifiedBy
	 *            the lastModifiedBy to set
	 */
	public void setLastModifiedBy(User lastModifiedBy) {
		this.lastModifiedBy = lastModifiedBy;
	}

	/**
	 * @return the lastModifiedBy user's username
	 */
	@XmlElement(name = "lastModifiedByUsername")
	@JsonProperty("lastModifiedByUsername")
	public String getLastModifiedByUsername() {
		// Same precondition as getAuthorUsername, applied to lastModifiedBy.
		return lastModifiedBy.getUsername();
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Prints every field and calls toString on the provider and both users, so the output size
		// depends on theirs. Null fields appear as the word null, and the note text is included.
		return "AddressNote [id=" + id + ", provider=" + provider
				+ ", author=" + author + ", addressName=" + addressName
				+ ", addressPartition=" + addressPartition + ", text=" + text
				+ ", private_=" + private_ + ", created=" + created
				+ ", lastModified=" + lastModified + ", lastModifiedBy="
				+ lastModifiedBy + "]";
	}

}
