package com.midator.platform.services.common.util;

import javax.xml.bind.annotation.adapters.XmlAdapter;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

/**
 * Writes a DateTime as ISO 8601 text and reads it back.
 */
public class DateTimeXmlAdapter extends XmlAdapter<String, DateTime> {

	/**
	 * Joda formatters are immutable, so one static instance can serve every thread.
	 */
	private static final DateTimeFormatter DATETIME_FORMATTER = ISODateTimeFormat.dateTime();

	@Override
	public DateTime unmarshal(String value) {
		// withOffsetParsed keeps the offset written in the text, so a value written with +02:00
		// reads back with +02:00, not in the default zone.
		return value == null ? null : DATETIME_FORMATTER.withOffsetParsed().parseDateTime(value);
	}

	@Override
	public String marshal(DateTime value) {
		return value == null ? null : DATETIME_FORMATTER.print(value);
	}
}
