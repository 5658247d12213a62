package com.midator.platform.services.group.model;

import java.util.List;

/**
 * The filters of an operator's group on the ACO Server: by device pool, and by departments.
 */
public class Group {

	/**
	 * devicepoolFilter defaults to false, and departmentFilter stays null until it is set.
	 */
	private boolean devicepoolFilter;

	private List<String> departmentFilter;

	public void setDevicepoolFilter(boolean devicepoolFilter) {
		this.devicepoolFilter = devicepoolFilter;
	}

	public void setDepartmentFilter(List<String> departmentFilter) {
		this.departmentFilter = departmentFilter;
	}
}
