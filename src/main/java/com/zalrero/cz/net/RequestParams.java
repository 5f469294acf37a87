/*
 * Collects request parameters in insertion order and renders them two ways: getEntity as a UTF-8
 * form body for a POST, toString as a url-encoded query string for a GET. Both walk the same map,
 * so keys appear in the order they were first put.
 */
package com.zalrero.cz.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * A request's parameters: the UTF-8 form body of a POST, or the query string of a GET. A null
 * value is left out.
 */
public class RequestParams {

	private final Map<String, String> mParams = new LinkedHashMap<String, String>();

	/**
	 * A null key or value is silently dropped; putting an existing key again replaces its value
	 * but keeps its first position.
	 */
	public void put(String key, String value) {
		if (key != null && value != null) {
			mParams.put(key, value);
		}
	}

	public String get(String key) {
		return mParams.get(key);
	}

	public HttpEntity getEntity() {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : mParams.entrySet()) {
			pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		try {
			return new UrlEncodedFormEntity(pairs, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The url-encoded query string, e.g. "location=%E6%B2%88%E9%98%B3&output=json". */
	@Override
	public String toString() {
		StringBuilder query = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : mParams.entrySet()) {
				// The separator goes before every pair but the first, so an empty map yields an
				// empty string with no stray '&'.
				if (query.length() > 0) {
					query.append('&');
				}
				query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return query.toString();
	}
}
