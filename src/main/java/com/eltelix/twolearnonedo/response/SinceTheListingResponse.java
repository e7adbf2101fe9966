/*
 * Reads the CONTENT and TIME strings from a returnValue object into a SinceTheListingBean, after
 * BaseResponse has parsed the status code; the getter returns null unless that code was 200.
 */
package com.eltelix.twolearnonedo.response;

import com.eltelix.twolearnonedo.bean.SinceTheListingBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *描述：自上榜以来Response
 */

public class SinceTheListingResponse extends BaseResponse {

    private static final String data_tag = "returnValue";
    private SinceTheListingBean sinceTheListingBean;

    public SinceTheListingResponse(JSONObject json){
        super(json);
        if (isSuccess()) {
            // Created as soon as the code is 200, so a reply lacking returnValue still returns a
            // bean, with neither field set.
            sinceTheListingBean = new SinceTheListingBean();
            if (isData()) {
                try {
                    // Throws when returnValue is not an object; the catch leaves both fields
                    // unset.
                    JSONObject jsonObject = json.getJSONObject(data_tag);
                    sinceTheListingBean.setCONTENT(jsonObject.optString("CONTENT",""));
                    sinceTheListingBean.setTIME(jsonObject.optString("TIME",""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public boolean isData(){
        boolean result = false;
        try {
            if (json.has(data_tag) && !json.isNull(data_tag)){
                result = true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    public SinceTheListingBean getSinceTheListingBean() {
        return sinceTheListingBean;
    }

}
