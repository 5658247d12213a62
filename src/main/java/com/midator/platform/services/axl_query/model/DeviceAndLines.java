/*
 * A JAXB root that wraps a collection of DeviceAndLine values. Each item is written as a repeated
 * deviceAndLine element directly under the root, with no wrapper element.
 */
package com.midator.platform.services.axl_query.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "deviceAndLines")
@XmlAccessorType(XmlAccessType.NONE)
public class DeviceAndLines implements Serializable {

    private static final long serialVersionUID = 1L;

    @XmlElement(name = "deviceAndLine")
    private Collection<DeviceAndLine> deviceAndLines;

    /**
     * Starts with an empty ArrayList, so items can be added without a null check.
     */
    public DeviceAndLines() {
        deviceAndLines = new ArrayList<DeviceAndLine>();
    }

    /**
     * Keeps the given collection by reference, and null is accepted.
     */
    public DeviceAndLines(Collection<DeviceAndLine> deviceAndLines) {
        super();
        this.deviceAndLines = deviceAndLines;
    }

    public Collection<DeviceAndLine> getDeviceAndLines() {
        return deviceAndLines;
    }

    public void setDeviceAndLines(Collection<DeviceAndLine> deviceAndLines) {
        this.deviceAndLines = deviceAndLines;
    }

    @Override
    public String toString() {
        return "DeviceAndLines [deviceAndLines=" + deviceAndLines + "]";
    }

}
