package com.midator.platform.mongo.model;

import org.springframework.data.mongodb.core.mapping.Document;

/**
 * A device line a group keeps on the management server; emergency911 marks the 911 lines the
 * platform monitors.
 */
@Document(collection = "devices")
public class Device extends BaseEntity {

	private String number;
	private String partition;
	private String groupId;
	/**
	 * DeviceRepository selects the monitored 911 lines by this field's name and a true value.
	 */
	private boolean emergency911;

	public String getNumber() {
		return number;
	}

	public String getPartition() {
		return partition;
	}
}
