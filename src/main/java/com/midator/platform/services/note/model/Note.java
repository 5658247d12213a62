package com.midator.platform.services.note.model;

import com.midator.platform.services.common.util.DateTimeXmlAdapter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.joda.time.DateTime;

/**
 * A note on a directory number, a line or a call. Notes live on the management server, which
 * gives them their (String) id; NoteProxy maps them from and to its JSON. The author and
 * lastModifiedBy are display names, operatorId the external id of the owning operator.
 */
@XmlRootElement(name = "note")
@XmlAccessorType(XmlAccessType.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Note implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The id is given by the management server, so it is null on a note not yet stored.
	 */
	@XmlElement(name = "id")
	@JsonProperty("id")
	private String id;

	@XmlElement(name = "text")
	@JsonProperty("text")
	private String text;

	/**
	 * A NoteType name (DIRECTORY, LINE, CALL) or another type the server knows, such as SPEEDDIAL.
	 */
	@XmlElement(name = "noteType")
	@JsonProperty("noteType")
	private String noteType;

	/**
	 * New notes start private unless a client sends false; the wire name is "private" because the
	 * Java keyword cannot be used as a field name. The server stores the inverse, IsPublic.
	 */
	@XmlElement(name = "private")
	@JsonProperty("private")
	private Boolean private_ = true;

	/**
	 * The number the note is about: a directory number or the line of an address.
	 */
	@XmlElement(name = "telephoneNumber")
	@JsonProperty("telephoneNumber")
	private String telephoneNumber;

	@XmlElement(name = "operatorId")
	@JsonProperty("operatorId")
	private String operatorId;

	@XmlElement(name = "author")
	@JsonProperty("author")
	private String author;

	@XmlElement(name = "lastModifiedBy")
	@JsonProperty("lastModifiedBy")
	private String lastModifiedBy;

	/**
	 * Sent by clients with a call note: the address whose line the note is taken for.
	 */
	@XmlElement(name = "addressId")
	@JsonProperty("addressId")
	private Long addressId;

	/**
	 * With XmlAccessType.NONE and no field annotation, this is bound through its annotated getter,
	 * which converts it with DateTimeXmlAdapter.
	 */
	private DateTime created;

	private DateTime lastModified;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getNoteType() {
		return noteType;
	}

	public void setNoteType(String noteType) {
		this.noteType = noteType;
	}

	/**
	 * This may return null when a client sends null explicitly. The default true covers only an
	 * absent member.
	 */
	public Boolean getPrivate() {
		return private_;
	}

	public void setPrivate(Boolean private_) {
		this.private_ = private_;
	}

	public String getTelephoneNumber() {
		return telephoneNumber;
	}

	public void setTelephoneNumber(String telephoneNumber) {
		this.telephoneNumber = telephoneNumber;
	}

	public String getOperatorId() {
		return operatorId;
	}

	public void setOperatorId(String operatorId) {
		this.operatorId = operatorId;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getLastModifiedBy() {
		return lastModifiedBy;
	}

	public void setLastModifiedBy(String lastModifiedBy) {
		this.lastModifiedBy = lastModifiedBy;
	}

	public Long getAddressId() {
		return addressId;
	}

	public void setAddressId(Long addressId) {
		this.addressId = addressId;
	}

	/**
	 * The annotations sit on the getter, so the binders read the value here and write it back
	 * through setCreated.
	 */
	@XmlElement(name = "created")
	@XmlJavaTypeAdapter(DateTimeXmlAdapter.class)
	@JsonProperty("created")
	public DateTime getCreated() {
		return created;
	}

	public void setCreated(DateTime created) {
		this.created = created;
	}

	/**
	 * This is bound like created, through the getter and DateTimeXmlAdapter.
	 */
	@XmlElement(name = "lastModified")
	@XmlJavaTypeAdapter(DateTimeXmlAdapter.class)
	@JsonProperty("lastModified")
	public DateTime getLastModified() {
		return lastModified;
	}

	public void setLastModified(DateTime lastModified) {
		this.lastModified = lastModified;
	}

	@Override
	public String toString() {
		// The output includes the note's text as stored.
		return "Note [id=" + id + ", text=" + text + ", noteType=" + noteType + ", private_=" + private_
				+ ", telephoneNumber=" + telephoneNumber + ", operatorId=" + operatorId + ", author=" + author
				+ ", lastModifiedBy=" + lastModifiedBy + ", addressId=" + addressId + ", created=" + created
				+ ", lastModified=" + lastModified + "]";
	}
}
