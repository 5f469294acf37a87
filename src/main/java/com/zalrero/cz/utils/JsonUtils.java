package com.zalrero.cz.utils;

import com.alibaba.fastjson.JSON;

import java.util.List;

/** JSON to beans and back, with fastjson. */
public class JsonUtils {

	public static <T> T fromJson(String json, Class<T> clazz) {
		return JSON.parseObject(json, clazz);
	}

	/** A mutable list, or null for null text. */
	public static <T> List<T> fromJsonList(String json, Class<T> clazz) {
		return JSON.parseArray(json, clazz);
	}

	public static String toJsonString(Object object) {
		return JSON.toJSONString(object);
	}
}
