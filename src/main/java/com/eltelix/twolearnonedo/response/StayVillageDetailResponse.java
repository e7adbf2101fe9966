/*
 * Copies a stay-village detail from the returnValue object of a reply into a
 * StayVillageDetailBean; each value is a string that is empty when its key is absent. The bean is
 * created only on code 200 and is filled only when returnValue exists and is not null.
 */
package com.eltelix.twolearnonedo.response;

import com.eltelix.twolearnonedo.bean.StayVillageDetailBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *描述：驻留农村详情页
 */

public class StayVillageDetailResponse extends BaseResponse {

    private static final String data_tag = "returnValue";
    private StayVillageDetailBean stayVillageDetailBean;

    public StayVillageDetailResponse(JSONObject json){
        super(json);
        if (isSuccess()) {
            stayVillageDetailBean = new StayVillageDetailBean();
            if (isData()) {
                try {
                    // A returnValue that is not an object throws here and leaves the new bean
                    // unfilled.
                    JSONObject jsonObject = json.getJSONObject(data_tag);
                    stayVillageDetailBean.setID(jsonObject.optString("ID",""));
                    // Reads the TYPE key, the same key copied through setTYPE below, so both bean
                    // fields hold the same value.
                    stayVillageDetailBean.setZCGZTYPE(jsonObject.optString("TYPE",""));
                    stayVillageDetailBean.setZCTITLE(jsonObject.optString("ZCTITLE",""));//主题
                    stayVillageDetailBean.setZCEDIT(jsonObject.optString("ZCEDIT",""));//编辑
                    stayVillageDetailBean.setZCGZJS(jsonObject.optString("ZCGZJS",""));//描述
                    stayVillageDetailBean.setZCXCZP(jsonObject.optString("ZCXCZP",""));//照片
                    stayVillageDetailBean.setTYPE(jsonObject.optString("TYPE",""));
                    stayVillageDetailBean.setTYPENAME(jsonObject.optString("TYPENAME",""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public boolean isData(){
        boolean result = false;
        try {
            // has rules out an absent key and isNull rules out a JSON null; either one leaves the
            // bean empty.
            if (json.has(data_tag) && !json.isNull(data_tag)){
                result = true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    public StayVillageDetailBean getStayVillageDetailBean() {
        return stayVillageDetailBean;
    }
}
