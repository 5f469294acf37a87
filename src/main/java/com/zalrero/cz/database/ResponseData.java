package com.zalrero.cz.database;

import com.alibaba.fastjson.JSONObject;

/** Every reply: its error code (0 is success), its data, and the result list of the weather and traffic services. */
public class ResponseData {

	private int errorcode;
	private JSONObject data;
	private String[] results;

	public int getErrorcode() {
		return errorcode;
	}

	public void setErrorcode(int errorcode) {
		this.errorcode = errorcode;
	}

	public JSONObject getData() {
		return data;
	}

	public void setData(JSONObject data) {
		this.data = data;
	}

	public String[] getResults() {
		return results;
	}

	public void setResults(String[] results) {
		this.results = results;
	}
}
