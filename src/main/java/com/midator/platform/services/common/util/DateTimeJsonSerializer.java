/*
 * Writes a Joda DateTime as a JSON string in the full ISO 8601 form, date and time with
 * milliseconds and zone offset, which DateTimeJsonDeserializer parses back.
 */
package com.midator.platform.services.common.util;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

public class DateTimeJsonSerializer extends JsonSerializer<DateTime> {

	private static final DateTimeFormatter DATETIME_FORMATTER = ISODateTimeFormat.dateTime();

	@Override
	public void serialize(DateTime value, JsonGenerator jsonGenerator, SerializerProvider serializerProvider)
			throws IOException, JsonProcessingException {

		// The formatter prints in the value's own zone, so the offset in the text follows that
		// zone.
		jsonGenerator.writeString(DATETIME_FORMATTER.print(value));

	}

}
