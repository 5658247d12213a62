package com.midator.platform.services.telephony.model;

import java.io.Serializable;
import java.util.UUID;

/**
 * A line shared by several devices, as the line cache keeps it.
 *
 * @deprecated nothing stores shared lines any more; SharedLineDao alone uses it.
 */
@Deprecated
public class SharedLine implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The uuid is the only state kept.
	 */
	private UUID uuid;

	public UUID getUuid() {
		return uuid;
	}

	public void setUuid(UUID uuid) {
		this.uuid = uuid;
	}
}
