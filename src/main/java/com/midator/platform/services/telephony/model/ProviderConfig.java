/*
 * Holds one telephony provider's connection settings (JTAPI service names and login, AXL endpoint
 * and login, schema version and an initialized flag), which JPA persists and XML and Jackson can
 * expose. It also holds runtime-only user thresholds, flags and groups that are never stored.
 * getProviderString joins the chosen JTAPI service with the login and a password the caller has
 * already decrypted. Equality and hashing look only at the AXL URL, username and password. The
 * copy constructor clones a config with its initialized flag cleared.
 */
package com.midator.platform.services.telephony.model;

import com.midator.platform.services.common.util.JtapiUtil;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonView;

import java.util.List;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.UniqueConstraint;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "providerConfig")
@XmlAccessorType(XmlAccessType.NONE)
@Entity
@Table(uniqueConstraints = { @UniqueConstraint(columnNames = { "jtapiServiceName", "jtapiUsername" }) })
public class ProviderConfig extends Provider {

	private static final long serialVersionUID = 1L;
	
	// Every persisted field carries PrivateProviderView, the deepest of the view classes, so
	// Jackson writes it only when that view is the active one.
	@Column(nullable = false)
	@JsonView(ProviderViews.PrivateProviderView.class)
	private String jtapiServiceName_1;
	
	// Only the first service name is required; the second and third may be null. All three go to
	// the connection choice in getProviderString.
	@Column(nullable = true)
	@JsonView(ProviderViews.PrivateProviderView.class)
	private String jtapiServiceName_2;
	
	@Column(nullable = true)
	@JsonView(ProviderViews.PrivateProviderView.class)
	private String jtapiServiceName_3;

	@Column(nullable = false)
	@XmlElement(name = "jtapiUsername")
	@JsonView(ProviderViews.PrivateProviderView.class)
	private String jtapiUsername;

	// Stored as given. getProviderString does not read it but takes an already decrypted password
	// from the caller, and toString masks it.
	@Column(nullable = false)
	@XmlElement(name = "jtapiPassword")
	@JsonView(ProviderViews.PrivateProviderView.class)
	private String jtapiPassword;

	@Column(nullable = false)
	@XmlElement(name = "axlUrl")
	@JsonView(ProviderViews.PrivateProviderView.class)
	private String axlUrl;

	@Column(nullable = false)
	@XmlElement(name = "axlUsername")
	@JsonView(ProviderViews.PrivateProviderView.class)
	private String axlUsername;

	@Column(nullable = false)
	@XmlElement(name = "axlPassword")
	@JsonView(ProviderViews.PrivateProviderView.class)
	private String axlPassword;
	
	@Column(nullable = false)
	@XmlElement(name = "axlSchemaVersion")
	@JsonView(ProviderViews.PrivateProviderView.class)
	private AxlSchemaVersion axlSchemaVersion;
	
	// Kept as an int rather than a boolean. isInitialized returns the raw number, and the copy
	// constructor resets it to 0.
	@Column(nullable = false)
	@XmlElement(name = "initialized")
	@JsonView(ProviderViews.PrivateProviderView.class)
	private int initialized;
	
	// ################## User Paramaters/settings ################## //
	
	@Transient
	private Long userParamCallHoldTimeWarningAfter;
	
	// This field and the user parameter before it are @Transient, so JPA neither stores nor loads
	// them and they hold values only for the life of this object.
	@Transient
	private Long userParamCallHoldTimeErrorAfter;
	
	@Transient
	private Long userParamParkedCallWarningAfter;
	
	@Transient
	private Long userParamParkedCallErrorAfter;
	
	@Transient
	private boolean disableHLOGButton;
	
	@Transient
	private boolean isEmergencyCallActive;
	
	// Not persisted. The copy constructor shares this same list reference rather than copying its
	// elements.
	@Transient
	private List<GroupConfig> groups;

	
	// If JtapiUtil picks connection svc, the username is u and the argument is p, the result is
	// "svc;login=u;passwd=p". A null username or password is written as the text null by
	// String.format. @JsonIgnore keeps this method out of JSON.
	@JsonIgnore
	public String getProviderString(String jtapiPasswordDecrypt) {
		String jtapiConnection = JtapiUtil.getJtapiConnectionToUse(
				this.jtapiServiceName_1, this.jtapiServiceName_2, this.jtapiServiceName_3);
		return String.format(
				"%s;login=%s;passwd=%s",
				jtapiConnection,
				this.jtapiUsername,
				jtapiPasswordDecrypt
				);
	}

	public String getJtapiServiceName_1() {
		return jtapiServiceName_1;
	}

	public void setJtapiServiceName_1(String jtapiServiceName_1) {
		this.jtapiServiceName_1 = jtapiServiceName_1;
	}

	public String getJtapiUsername() {
		return jtapiUsername;
	}

	public String getJtapiServiceName_2() {
		return jtapiServiceName_2;
	}

	public void setJtapiServiceName_2(String jtapiServiceName_2) {
		this.jtapiServiceName_2 = jtapiServiceName_2;
	}

	public String getJtapiServiceName_3() {
		return jtapiServiceName_3;
	}

	public void setJtapiServiceName_3(String jtapiServiceName_3) {
		this.jtapiServiceName_3 = jtapiServiceName_3;
	}

	public void setJtapiUsername(String jtapiUsername) {
		this.jtapiUsername = jtapiUsername;
	}

	public String getJtapiPassword() {
		return jtapiPassword;
	}

	public void setJtapiPassword(String jtapiPassword) {
		this.jtapiPassword = jtapiPassword;
	}

	public String getAxlUrl() {
		return axlUrl;
	}

	public void setAxlUrl(String axlUrl) {
		this.axlUrl = axlUrl;
	}

	public String getAxlUsername() {
		return axlUsername;
	}

	public void setAxlUsername(String axlUsername) {
		this.axlUsername = axlUsername;
	}

	public String getAxlPassword() {
		return axlPassword;
	}

	public void setAxlPassword(String axlPassword) {
		this.axlPassword = axlPassword;
	}
	
	public AxlSchemaVersion getAxlSchemaVersion() {
		return axlSchemaVersion;
	}

	public void setAxlSchemaVersion(AxlSchemaVersion axlSchemaVersion) {
		this.axlSchemaVersion = axlSchemaVersion;
	}

	// Returns the stored number unchanged, so callers compare it themselves instead of getting a
	// boolean.
	public int isInitialized() {
		return initialized;
	}

	public void setInitialized(int initialized) {
		this.initialized = initialized;
	}
	
	public Long getUserParamCallHoldTimeWarningAfter() {
		return this.userParamCallHoldTimeWarningAfter;
	}
	
	public void setUserParamCallHoldTimeWarningAfter(Long callHoldTimeWarningAfter) {
		this.userParamCallHoldTimeWarningAfter = callHoldTimeWarningAfter;
	}
	
	public Long getUserParamCallHoldTimeErrorAfter() {
		return this.userParamCallHoldTimeErrorAfter;
	}
	
	public void setUserParamCallHoldTimeErrorAfter(Long callHoldTimeErrorAfter) {
		this.userParamCallHoldTimeErrorAfter = callHoldTimeErrorAfter;
	}
	
	public Long getUserParamParkedCallWarningAfter() {
		return this.userParamParkedCallWarningAfter;
	}
	
	public void setUserParamParkedCallWarningAfter(Long parkedCallWarningAfter) {
		this.userParamParkedCallWarningAfter = parkedCallWarningAfter;
	}
	
	public Long getUserParamParkedCallErrorAfter() {
		return this.userParamParkedCallErrorAfter;
	}
	
	public void setUserParamParkedCallErrorAfter(Long parkedCallErrorAfter) {
		this.userParamParkedCallErrorAfter = parkedCallErrorAfter;
	}
	
	public boolean getDisableHLOGButton() {
		return this.disableHLOGButton;
	}
	
	public void setDisableHLOGButton(boolean disableHLOGButton) {
		this.disableHLOGButton = disableHLOGButton;
	}
	
	public boolean isEmergencyCallActive() {
		return this.isEmergencyCallActive;
	}
	
	public void setEmergencyCallActive(boolean isEmergencyCallActive) {
		this.isEmergencyCallActive = isEmergencyCallActive;
	}
	
	public List<GroupConfig> getGroups() {
		return this.groups;
	}
	
	public void setGroups(List<GroupConfig> groups) {
		this.groups = groups;
	}

	// Two configs are equal when their AXL URL, password and username match; JTAPI settings,
	// schema version and runtime fields are ignored. This object's three AXL fields must be
	// non-null, because equals is called on them directly.
	@Override
	public boolean equals(Object object) {
        if (!(object instanceof ProviderConfig)) {
            return false;
        }
        ProviderConfig other = (ProviderConfig) object;
        return this.axlUrl.equals(other.axlUrl) &&
        		this.axlPassword.equals(other.axlPassword) &&
        		this.axlUsername.equals(other.axlUsername);
	}

	// Hashes exactly the three fields that equals compares, so equal configs always share a hash
	// code, as hash-based collections require.
	@Override
	public int hashCode() {
		return Objects.hash(axlUrl, axlPassword, axlUsername);
	}

	// Prints only the first JTAPI service name and writes **** in place of both passwords, so the
	// output never contains them.
	@Override
	public String toString() {
		return "ProviderConfig [jtapiServiceName=" + jtapiServiceName_1 + ", jtapiUsername=" + jtapiUsername
				+ ", jtapiPassword=****, axlUrl=" + axlUrl + ", axlUsername=" + axlUsername
				+ ", axlPassword=****, axlSchemaVersion=" + axlSchemaVersion + "]";
	}
	
	public ProviderConfig() {
		super();
	}
	
	// Copies each field of this class, but resets initialized to 0 and leaves
	// isEmergencyCallActive at false. groups points to the same list as the source. Superclass
	// state comes only from Provider's implicit no-argument constructor.
	public ProviderConfig(ProviderConfig another) {
		this.axlPassword = another.axlPassword;
		this.axlSchemaVersion = another.axlSchemaVersion;
		this.axlUrl = another.axlUrl;
		this.axlUsername = another.axlUsername;
		this.disableHLOGButton = another.disableHLOGButton;
		this.groups = another.groups;
		this.initialized = 0;
		this.jtapiPassword = another.jtapiPassword;
		this.jtapiServiceName_1 = another.jtapiServiceName_1;
		this.jtapiServiceName_2 = another.jtapiServiceName_2;
		this.jtapiServiceName_3 = another.jtapiServiceName_3;
		this.jtapiUsername = another.jtapiUsername;
		this.userParamCallHoldTimeErrorAfter = another.userParamCallHoldTimeErrorAfter;
		this.userParamCallHoldTimeWarningAfter = another.userParamCallHoldTimeWarningAfter;
		this.userParamParkedCallErrorAfter = another.userParamParkedCallErrorAfter;
		this.userParamParkedCallWarningAfter = another.userParamParkedCallWarningAfter;
	}
}
