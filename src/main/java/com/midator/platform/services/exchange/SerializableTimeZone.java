package com.midator.platform.services.exchange;

import com.midator.platform.services.exchange.enums.StandardTimeZone;

import java.time.ZoneOffset;

/**
 * The time zone of a GetUserAvailability request: the times of the window are sent, and the
 * event times come back, as local times of this zone. Only fixed-offset zones are used, so the
 * standard and daylight rules are the same.
 */
public class SerializableTimeZone {

	private final int bias;

	public SerializableTimeZone(StandardTimeZone timeZone) {
		this.bias = timeZone.getBias();
	}

	/**
	 * The offset of the local times from UTC.
	 */
	ZoneOffset getOffset() {
		// The bias is the minutes to add to local time to get UTC, so the offset is its negation:
		// bias -60 gives +01:00.
		return ZoneOffset.ofTotalSeconds(-bias * 60);
	}

	/**
	 * The t:TimeZone element of the request (the t prefix is bound to the types namespace).
	 */
	String toXml() {
		// Both rules carry a zero bias, so the daylight rule never shifts the clock away from the
		// standard bias.
		String rule = "<t:Bias>0</t:Bias><t:Time>00:00:00</t:Time><t:DayOrder>1</t:DayOrder>"
				+ "<t:Month>1</t:Month><t:DayOfWeek>Sunday</t:DayOfWeek>";
		return "<t:TimeZone><t:Bias>" + bias + "</t:Bias>"
				+ "<t:StandardTime>" + rule + "</t:StandardTime>"
				+ "<t:DaylightTime>" + rule + "</t:DaylightTime></t:TimeZone>";
	}
}
