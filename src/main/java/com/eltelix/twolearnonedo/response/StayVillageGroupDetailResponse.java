/*
 * Parses a group-signature reply whose returnValue is one JSON object into a
 * StayVillageGroupDetailBean. BaseResponse reads the status first. On code 200 the bean is
 * created, and when returnValue is present and not null its lower-case keys are copied in as
 * strings. Only id and title default to an empty string; every other field defaults to "0".
 */
package com.eltelix.twolearnonedo.response;

import com.eltelix.twolearnonedo.bean.StayVillageGroupDetailBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *描述：驻留农村—团体署名数据查询
 */

public class StayVillageGroupDetailResponse extends BaseResponse {

    /**
     * Key that holds the payload object, shared by the constructor and isData.
     */
    private static final String data_tag = "returnValue";
    private StayVillageGroupDetailBean stayVillageGroupDetailBean;

    public StayVillageGroupDetailResponse(JSONObject json){
        super(json);
        if (isSuccess()) {
            // A reply with any code other than 200 leaves the bean null; a 200 reply without
            // returnValue gives a bean with no fields set.
            stayVillageGroupDetailBean = new StayVillageGroupDetailBean();
            if (isData()) {
                try {
                    // Throws if returnValue is not an object, which skips every copy below through
                    // the catch.
                    JSONObject jsonObject = json.getJSONObject(data_tag);
                    stayVillageGroupDetailBean.setId(jsonObject.optString("id",""));
                    stayVillageGroupDetailBean.setTitle(jsonObject.optString("title",""));
                    // For example, {"id":"7","title":"t","zth":"2"} gives id "7", title "t" and
                    // zth "2", with "0" for pxgb, mdz and every remaining field.
                    stayVillageGroupDetailBean.setPxgb(jsonObject.optString("pxgb","0"));
                    stayVillageGroupDetailBean.setZth(jsonObject.optString("zth","0"));
                    stayVillageGroupDetailBean.setMdz(jsonObject.optString("mdz","0"));
                    stayVillageGroupDetailBean.setXtzj(jsonObject.optString("xtzj","0"));
                    stayVillageGroupDetailBean.setJjkn(jsonObject.optString("jjkn","0"));
                    stayVillageGroupDetailBean.setXtxm(jsonObject.optString("xtxm","0"));
                    stayVillageGroupDetailBean.setBhs(jsonObject.optString("bhs","0"));
                    stayVillageGroupDetailBean.setMdjj(jsonObject.optString("mdjj","0"));
                    stayVillageGroupDetailBean.setZfrs_pkh(jsonObject.optString("zfrs_pkh","0"));
                    stayVillageGroupDetailBean.setZfrs_dbh(jsonObject.optString("zfrs_dbh","0"));
                    stayVillageGroupDetailBean.setZfrs_lset(jsonObject.optString("zfrs_lset","0"));
                    stayVillageGroupDetailBean.setZfrs_kclr(jsonObject.optString("zfrs_kclr","0"));
                    stayVillageGroupDetailBean.setZfrs_dcry(jsonObject.optString("zfrs_dcry","0"));
                    stayVillageGroupDetailBean.setZfrs_jls(jsonObject.optString("zfrs_jls","0"));
                    stayVillageGroupDetailBean.setZfzd_sfh(jsonObject.optString("zfzd_sfh","0"));
                    stayVillageGroupDetailBean.setZfzd_cqh(jsonObject.optString("zfzd_cqh","0"));
                    stayVillageGroupDetailBean.setZfzd_xmsf(jsonObject.optString("zfzd_xmsf","0"));
                    stayVillageGroupDetailBean.setZfzd_qt(jsonObject.optString("zfzd_qt","0"));
                    stayVillageGroupDetailBean.setZfnc_yzdh(jsonObject.optString("zfnc_yzdh","0"));
                    stayVillageGroupDetailBean.setZfnc_cydf(jsonObject.optString("zfnc_cydf","0"));
                    stayVillageGroupDetailBean.setZfnc_qt(jsonObject.optString("zfnc_qt","0"));
                    stayVillageGroupDetailBean.setZcedit(jsonObject.optString("zcedit","0"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public boolean isData(){
        boolean result = false;
        try {
            // Checks only presence and non-null, not the type, so an array here passes and then
            // fails in getJSONObject.
            if (json.has(data_tag) && !json.isNull(data_tag)){
                result = true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Null unless the reply code was 200.
     */
    public StayVillageGroupDetailBean getStayVillageGroupDetailBean() {
        return stayVillageGroupDetailBean;
    }
}
