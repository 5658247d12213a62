/*
 * Lists presence states, including combined and transition values;
 * StatusDaoCacheImpl.findStatusDevice sorts entries into AVAILABLE, UNAVAILABLE, and every other
 * value, null included.
 */
package com.midator.platform.presence.service.status;

public enum  Status {

	UNAVAILABLE,
        AVAILABLE,
        ALERTING,
        BUSY,
		DO_NOT_DISTURB,
        FWD_VOICE_MAIL,
        FWD_PHONE,
        DO_NOT_DISTURB_AND_FWD_PHONE,
        DO_NOT_DISTURB_AND_FWD_VOICE_MAIL,
	AVAILABLE_FROM_FWD,
	AVAILABLE_FROM_DND,
        AVAILABLE_FROM_IDLE,
        FWD_PHONE_FROM_CALL,
        DO_NOT_DISTURB_FROM_CALL,
        HELD,
        UN_HOLD,
        HOLD_FROM_CALL,
	BUSY_MULTIPLECALL,
	NOT_REGISTERED

}
