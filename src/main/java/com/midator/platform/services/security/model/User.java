/*
 * Persisted user that Spring Security also reads as UserDetails, and that JAXB and Jackson
 * serialize from field annotations. Roles double as the granted authorities, since Role implements
 * GrantedAuthority. Under access type NONE only fields with XmlElement reach XML, so password,
 * externalToken and oldId never do. For Jackson, externalToken and oldId are ignored and password
 * is only read, and unknown JSON properties are skipped instead of failing. enabled is the only
 * one of the four UserDetails account flags that can be false.
 */
package com.midator.platform.services.security.model;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * An operator or administrator of the platform. Operators come from the management server
 * (externalId, externalToken, group and tenant there); the password is stored encoded and is
 * read from requests but never written out.
 */
@XmlRootElement(name = "user")
@XmlAccessorType(XmlAccessType.NONE)
@Entity
@JsonIgnoreProperties(ignoreUnknown = true)
public class User implements UserDetails {

	private static final long serialVersionUID = 1L;

	/**
	 * Generated by JPA on insert, so null until the row is saved.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	@XmlElement(name = "id")
	@JsonProperty("id")
	private Long id;

	@XmlElement(name = "username")
	@JsonProperty("username")
	private String username;

	@XmlElement(name = "email")
	@JsonProperty("email")
	private String email;

	/**
	 * Write-only for Jackson: accepted from request JSON but left out of responses. With no
	 * XmlElement, it is absent from XML both ways.
	 */
	@JsonProperty(value = "password", access = JsonProperty.Access.WRITE_ONLY)
	private String password;

	/**
	 * Eager loading lets getAuthorities work without an open persistence session. Values are
	 * stored by enum name, so renaming a Role constant leaves old rows unreadable. The set starts
	 * empty, not null.
	 */
	@XmlElement(name = "role")
	@JsonProperty("roles")
	@ElementCollection(fetch = FetchType.EAGER)
	@Enumerated(EnumType.STRING)
	private Set<Role> roles = new HashSet<Role>();

	/**
	 * Defaults to true, so a new user is enabled unless input says otherwise.
	 */
	@XmlElement(name = "enabled")
	@JsonProperty("enabled")
	private boolean enabled = true;

	/**
	 * Stored by name and has no default, so it stays null when never set.
	 */
	@XmlElement(name = "authenticationSource")
	@JsonProperty("authenticationSource")
	@Enumerated(EnumType.STRING)
	private AuthenticationSource authenticationSource;

	@XmlElement(name = "groupId")
	@JsonProperty("groupId")
	private String groupId;

	@XmlElement(name = "tenantId")
	@JsonProperty("tenantId")
	private String tenantId;

	@XmlElement(name = "externalId")
	@JsonProperty("externalId")
	private String externalId;

	/**
	 * Kept in the database, but ignored by Jackson and, lacking XmlElement, absent from XML.
	 */
	@JsonIgnore
	private String externalToken;

	@XmlElement(name = "device")
	@JsonProperty("device")
	private String device;

	/**
	 * Primitive, so it is false when the input leaves it out.
	 */
	@XmlElement(name = "extensionMobility")
	@JsonProperty("extensionMobility")
	private boolean extensionMobility;

	/**
	 * The id this operator had before the last login re-created the row.
	 */
	@JsonIgnore
	private Long oldId;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@Override
	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	@Override
	public String getPassword() {
		return password;
	}

	/**
	 * Stores the value as given; nothing here encodes it, so any encoding has to happen before
	 * this call.
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	public Set<Role> getRoles() {
		return roles;
	}

	public void setRoles(Set<Role> roles) {
		this.roles = roles;
	}

	/**
	 * Returns the roles set itself, not a copy; it is hidden from JSON because roles already
	 * carries the same values.
	 */
	@Override
	@JsonIgnore
	public Collection<? extends GrantedAuthority> getAuthorities() {
		return roles;
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Constant true, like the lock and credential checks below: no expiry or lock state is kept.
	 */
	@Override
	@JsonIgnore
	public boolean isAccountNonExpired() {
		return true;
	}

	@Override
	@JsonIgnore
	public boolean isAccountNonLocked() {
		return true;
	}

	@Override
	@JsonIgnore
	public boolean isCredentialsNonExpired() {
		return true;
	}

	public AuthenticationSource getAuthenticationSource() {
		return authenticationSource;
	}

	public void setAuthenticationSource(AuthenticationSource authenticationSource) {
		this.authenticationSource = authenticationSource;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getExternalId() {
		return externalId;
	}

	public void setExternalId(String externalId) {
		this.externalId = externalId;
	}

	public String getExternalToken() {
		return externalToken;
	}

	public void setExternalToken(String externalToken) {
		this.externalToken = externalToken;
	}

	public String getDevice() {
		return device;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public boolean isExtensionMobility() {
		return extensionMobility;
	}

	public void setExtensionMobility(boolean extensionMobility) {
		this.extensionMobility = extensionMobility;
	}

	public Long getOldId() {
		return oldId;
	}

	/**
	 * Only this setter writes oldId, and it is never serialized, so it survives only in the
	 * database.
	 */
	public void setOldId(Long oldId) {
		this.oldId = oldId;
	}

	@Override
	public String toString() {
		// Omits password, externalToken, authenticationSource, extensionMobility and oldId.
		return "User [id=" + id + ", username=" + username + ", email=" + email + ", roles=" + roles + ", enabled="
				+ enabled + ", groupId=" + groupId + ", tenantId=" + tenantId + ", externalId=" + externalId
				+ ", device=" + device + "]";
	}
}
