/*
 * Holds system-wide numbers stored by Spring Data MongoDB in the "SystemGeneralConfigurations"
 * collection, exposed through plain accessors.
 */
package com.midator.platform.mongo.model;

import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection = "SystemGeneralConfigurations")
public class SystemGeneralConfigurations extends BaseEntity
{
    /**
     * Both values default to 0 when unset or absent from the stored document. No getter
     * substitutes a fallback.
     */
    private int daysToKeepEvents;
    private int environmentSize;

    public int getDaysToKeepEvents() {
        return daysToKeepEvents;
    }

    public void setDaysToKeepEvents(int daysToKeepEvents) {
        this.daysToKeepEvents = daysToKeepEvents;
    }

    public int getEnvironmentSize() {
        return environmentSize;
    }

    public void setEnvironmentSize(int environmentSize) {
        this.environmentSize = environmentSize;
    }
}
