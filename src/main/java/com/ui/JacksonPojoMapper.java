package com.ui;

import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Reads a JSON reply into the fields of a class. One reply may be read as several classes, so
 * fields that a class doesn't hold are passed over.
 */
public class JacksonPojoMapper {
	private static final ObjectMapper mapper = new ObjectMapper();

	static {
		mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		mapper.setVisibility(JsonMethod.FIELD, Visibility.ANY);
	}

	public static <T> T fromJson(String json, Class<T> type) throws Exception {
		return mapper.readValue(json, type);
	}
}
