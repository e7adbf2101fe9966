/*
 * Holds the status of a JSON reply: code comes from the code key and message from the error key,
 * and each keeps its default if parsing throws, so -1 fails isSuccess.
 */
package com.eltelix.twolearnonedo.response;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseResponse {
	
	public int code = -1;
	public String message = "";
	
	public JSONObject json = null;
	
	public BaseResponse(JSONObject json) {		
		init(json);
	}
	
	public boolean isSuccess() {
		return (code == 200);
	}

	public boolean isRelogin() {
		return (code == 1100);
	}
	
	public void init(JSONObject json) {
		this.json = json;
		try {
			code = json.getInt("code");
			message = json.getString("error");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	

}
