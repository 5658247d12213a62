/*
 * Supplies the event hooks of AbstractHttpAppender for Logback classic events. postProcessEvent
 * leaves each event as logged, and getPST hands out one Logback transformer, shared by every
 * instance, that turns events into a serializable form. Three public markers let callers tag
 * events by severity.
 */
package com.midator.platform.log;

import ch.qos.logback.classic.net.LoggingEventPreSerializationTransformer;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.spi.PreSerializationTransformer;

import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

public class HttpAppender extends AbstractHttpAppender<ILoggingEvent> {

    private static final PreSerializationTransformer<ILoggingEvent> pst = new LoggingEventPreSerializationTransformer();

    public static Marker HTTP_CRITICAL = MarkerFactory.getMarker("CRITICAL");

    public static Marker HTTP_SEVERE = MarkerFactory.getMarker("SEVERE");

    public static Marker HTTP_NORMAL = MarkerFactory.getMarker("NORMAL");

    @Override
    protected void postProcessEvent(ILoggingEvent event) {
        // AbstractHttpAppender sends the event as it was logged.
    }

    @Override
    protected PreSerializationTransformer<ILoggingEvent> getPST() {
        return pst;
    }
}
