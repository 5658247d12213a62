/*
 * Reads a Joda DateTime from a JSON string in the full ISO 8601 form with milliseconds and offset,
 * the form DateTimeJsonSerializer writes, so a value written by one is read back as the same
 * instant.
 */
package com.midator.platform.services.common.util;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

public class DateTimeJsonDeserializer extends JsonDeserializer<DateTime> {

	private static final DateTimeFormatter DATETIME_FORMATTER = ISODateTimeFormat.dateTime();

	@Override
	public DateTime deserialize(JsonParser jsonParser, DeserializationContext deserializationContext)
			throws IOException, JsonProcessingException {

		// Text not in that form makes parseDateTime throw IllegalArgumentException.
		return DATETIME_FORMATTER.parseDateTime(jsonParser.getValueAsString());

	}

}
