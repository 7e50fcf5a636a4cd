/*
 * Parses a server reply and reads its rtn_code and rtn_msg; the call succeeded only when rtn_code
 * is S00000. Data accessors add the z_ prefix to keys that lack it, matching how Request sends
 * data.
 */
package com.alteto.jccube.task;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class Response {

	private JSONObject json;
	private String rtnCode;
	private String rtnMsg;
	private boolean success;
	
	private static final String PREFIX_DATA = "z_";
	
	public Response(String content) {
		// "{}" yields an empty object, so rtnCode is null and success is false.
		this.json = JSONObject.parseObject(content);
		this.rtnCode = this.json.getString("rtn_code");
		this.rtnMsg = this.json.getString("rtn_msg");
		this.success = "S00000".equals(this.rtnCode); 
	}
	
	public boolean isSuccess() {
		return this.success;
	}
	
	public String getDataString(String key) {
		return this.json.getString(fkey(key));
	}
	
	public JSONObject getDataJsonObject(String key) {
		return this.json.getJSONObject(fkey(key));
	}
	
	public JSONArray getDataJSONArray(String key) {
		return this.json.getJSONArray(fkey(key));
	}
	
	public Boolean getDataBoolean(String key) {
		String val = this.getDataString(key);
		// True for "1" or any case of "true"; a missing key gives false.
		return "1".equals(val) || Boolean.parseBoolean(val);
	}
	
	public int getDataInt(String key) {
		// Throws NumberFormatException when the key is missing or not an integer.
		return Integer.parseInt(this.getDataString(key));
	}
	
	public float getDataFloat(String key) {
		return Float.parseFloat(this.getDataString(key));
	}
	
	public String getRtnCode() {
		return this.rtnCode;
	}
	
	public String getRtnMsg() {
		return this.rtnMsg;
	}
	
	public JSONObject getJson() {
		return json;
	}

	private String fkey(String key) {
		return key.startsWith(Response.PREFIX_DATA) ? key : Response.PREFIX_DATA + key;
	}
}
