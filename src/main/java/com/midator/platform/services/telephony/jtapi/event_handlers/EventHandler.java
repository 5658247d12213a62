/*
 * Contract for handling one JTAPI event type, given its source and user id.
 */
package com.midator.platform.services.telephony.jtapi.event_handlers;

import javax.telephony.events.Ev;

public interface EventHandler<S, E extends Ev> {

    public void handleEvent(final S source, final Long userId, final E jtapiEvent) throws Exception;

}
