/*
 * Turns a returnValue array into CountryBean entries holding AREAID, LEVELTYPE and NAME as
 * strings, in array order, after BaseResponse has read the status code. All parsing happens once,
 * in the constructor.
 */
package com.eltelix.twolearnonedo.response;

import com.eltelix.twolearnonedo.bean.CountryBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountyResponse extends BaseResponse {

    private static final String data_tag = "returnValue";

    public String token = null;
    public List<CountryBean> countryBeens = null;

    public int page = -1;
    public int allPage = -1;
    public int count = -1;

    public CountyResponse(JSONObject json) {
        super(json);
        if (isSuccess()) {

            // Created on code 200 before the data check, so an empty or absent returnValue gives
            // an empty list rather than null.
            countryBeens = new ArrayList<>();
            if (isData()) {
                try {
                    JSONArray jsonArray = json.getJSONArray(data_tag);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // A non-object element throws here; the catch ends parsing, and the
                        // elements before it stay in the list.
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        CountryBean countryBean = new CountryBean();
                        countryBean.setAREAID(jsonObject.optString("AREAID", ""));
                        countryBean.setLEVELTYPE(jsonObject.optString("LEVELTYPE", ""));
                        countryBean.setNAME(jsonObject.optString("NAME", ""));
                        countryBeens.add(countryBean);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    public boolean isData() {
        boolean result = false;
        try {
            if (json.has(data_tag)) {
                // A non-array or null returnValue makes getJSONArray throw, which the catch below
                // turns into false; an empty array [] also gives false through the length test.
                JSONArray page = json.getJSONArray(data_tag);
                if (page != null && page.length() > 0 && !json.isNull(data_tag)) {
                    result = true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public List<CountryBean> getCountryBeens() {
        return countryBeens;
    }

    public int getCountryBeansSize() {
        return countryBeens.size();
    }

}
