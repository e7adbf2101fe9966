/*
 * Parses a leave-detail reply whose returnValue is one JSON object into a PersonLeaveDetailBean.
 * The bean exists only after a 200 code. Its fields are copied only when returnValue is present
 * and not null, and most are strings that default to empty.
 */
package com.eltelix.twolearnonedo.response;

import com.eltelix.twolearnonedo.bean.PersonLeaveDetailBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *描述：请假详情页Response
 */

public class PersonLeaveDetailResponse extends BaseResponse {

    private static final String data_tag = "returnValue";
    private PersonLeaveDetailBean personLeaveDetailBean;

    public PersonLeaveDetailResponse(JSONObject json){
        super(json);
        if (isSuccess()) {
            // Built before the data check, so a 200 reply without returnValue returns a bean with
            // no fields set rather than null.
            personLeaveDetailBean = new PersonLeaveDetailBean();
            if (isData()) {
                try {
                    // A returnValue that is not an object throws here and skips every field copy
                    // below.
                    JSONObject jsonObject = json.getJSONObject(data_tag);
                    personLeaveDetailBean.setKQID(jsonObject.optString("KQID",""));
                    personLeaveDetailBean.setREMARKS(jsonObject.optString("REMARKS",""));
                    personLeaveDetailBean.setSTARTTIME(jsonObject.optString("STARTTIME",""));
                    personLeaveDetailBean.setENDTIME(jsonObject.optString("ENDTIME",""));
                    personLeaveDetailBean.setTYPE(jsonObject.optString("TYPE",""));
                    personLeaveDetailBean.setAREANAME(jsonObject.optString("AREANAME",""));
                    // LEAVEDAY is read as an int, which is 0 when the key is missing or not
                    // numeric, then gets the suffix 天 and is stored through setLEAVETYPE: 3
                    // becomes "3天" and an absent key "0天".
                    personLeaveDetailBean.setLEAVETYPE(jsonObject.optInt("LEAVEDAY")+"天");
                    personLeaveDetailBean.setUSERNAME(jsonObject.optString("USERNAME",""));
                    personLeaveDetailBean.setNEXTDEALNAME(jsonObject.optString("NEXTDEALNAME",""));
                    personLeaveDetailBean.setIMAGEURL(jsonObject.optString("IMAGEURL",""));
                    personLeaveDetailBean.setPICTURE(jsonObject.optString("PICTURE",""));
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

    public PersonLeaveDetailBean getPersonLeaveDetailBean() {
        return personLeaveDetailBean;
    }
}
