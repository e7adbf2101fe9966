/*
 * Parses a reply whose returnValue is a single JSON object into a BranchDetailBean. The
 * constructor lets BaseResponse read code and error first. Only when the code is 200 does it
 * create the bean, and only when returnValue is present and not null does it copy fields into it.
 * Each field is copied as a string under the same upper-case key and is empty when the key is
 * absent.
 */
package com.eltelix.twolearnonedo.response;

import com.eltelix.twolearnonedo.bean.BranchDetailBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *描述：支部详情Response
 */

public class BranchDetailResponse extends BaseResponse {

    private static final String data_tag = "returnValue";
    private BranchDetailBean branchDetailBean;

    public BranchDetailResponse(JSONObject json){
        super(json);
        // For any code other than 200 the bean is never created, so getBranchDetailBean returns
        // null.
        if (isSuccess()) {
            // Created before the data check, so a 200 reply without returnValue still yields a
            // bean, just with no fields set.
            branchDetailBean = new BranchDetailBean();
            if (isData()) {
                try {
                    // getJSONObject throws if returnValue is an array, a string or a number; the
                    // catch then leaves the bean as created, with none of the fields below copied.
                    JSONObject jsonObject = json.getJSONObject(data_tag);
                    // optString does not throw on a missing key, so only the getJSONObject call
                    // above can reach the catch.
                    branchDetailBean.setACCOUNT(jsonObject.optString("ACCOUNT",""));
                    branchDetailBean.setANSWERDAY(jsonObject.optString("ANSWERDAY",""));
                    branchDetailBean.setANSWERRETA(jsonObject.optString("ANSWERRETA",""));
                    branchDetailBean.setAREANAME(jsonObject.optString("AREANAME",""));
                    branchDetailBean.setCHANNELID(jsonObject.optString("CHANNELID",""));
                    branchDetailBean.setDEPTID(jsonObject.optString("DEPTID",""));
                    branchDetailBean.setEXTEND_SGDZ(jsonObject.optString("EXTEND_SGDZ",""));
                    branchDetailBean.setEXTEND_CNJN(jsonObject.optString("EXTEND_CNJN",""));
                    branchDetailBean.setEXTEND_DYSFG(jsonObject.optString("EXTEND_DYSFG",""));
                    branchDetailBean.setEXTEND_DYZRQ(jsonObject.optString("EXTEND_DYZRQ",""));
                    branchDetailBean.setEXTEND_WXD(jsonObject.optString("EXTEND_WXD",""));
                    branchDetailBean.setID(jsonObject.optString("ID",""));
                    branchDetailBean.setIMAGEURL(jsonObject.optString("IMAGEURL",""));
                    branchDetailBean.setMOBILE(jsonObject.optString("MOBILE",""));
                    branchDetailBean.setNATIONAL(jsonObject.optString("NATIONAL",""));
                    branchDetailBean.setPARTYTIME(jsonObject.optString("PARTYTIME",""));
                    branchDetailBean.setPASSWORD(jsonObject.optString("PASSWORD",""));
                    branchDetailBean.setPCDWZW(jsonObject.optString("PCDWZW",""));
                    branchDetailBean.setPOINTS(jsonObject.optString("POINTS",""));
                    branchDetailBean.setPOSITION(jsonObject.optString("POSITION",""));
                    branchDetailBean.setSTATUS(jsonObject.optString("STATUS",""));
                    branchDetailBean.setUSERNAME(jsonObject.optString("USERNAME",""));
                    branchDetailBean.setZCAREA(jsonObject.optString("ZCAREA",""));
                    branchDetailBean.setZCISSJ(jsonObject.optString("ZCISSJ",""));
                    branchDetailBean.setZCROLE(jsonObject.optString("ZCROLE",""));
                    branchDetailBean.setZCZW(jsonObject.optString("ZCZW",""));
                    branchDetailBean.setSEX(jsonObject.optString("SEX", ""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public boolean isData(){
        boolean result = false;
        try {
            // True only when the key exists and holds a non-null value; the type of the value is
            // not checked here.
            if (json.has(data_tag) && !json.isNull(data_tag)){
                result = true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    public BranchDetailBean getBranchDetailBean() {
        return branchDetailBean;
    }
}
