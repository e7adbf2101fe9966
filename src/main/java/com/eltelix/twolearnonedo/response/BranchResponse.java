/*
 * Parses a reply whose returnValue is a JSON array into a list of BranchBean, one per element and
 * in array order. BaseResponse reads the status first. On code 200 the list is created and filled
 * with seven string fields per element, each empty when its key is missing.
 */
package com.eltelix.twolearnonedo.response;

import com.eltelix.twolearnonedo.bean.BranchBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BranchResponse extends BaseResponse {

    private static final String data_tag = "returnValue";

    public String token = null;
    public List<BranchBean> branchBeens = null;

    public int page = -1;
    public int allPage = -1;
    public int count = -1;

    public BranchResponse(JSONObject json) {
        super(json);
        if (isSuccess()) {

            // On success the list is non-null even when returnValue is missing or empty, so
            // callers can iterate it; on failure it stays null.
            branchBeens = new ArrayList<>();
            if (isData()) {
                try {
                    JSONArray jsonArray = json.getJSONArray(data_tag);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // If element i is not an object this throws and the loop stops, keeping
                        // the beans already added: an array of object, object, number leaves two
                        // beans.
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        BranchBean branchBean = new BranchBean();
                        branchBean.setACCOUNT(jsonObject.optString("ACCOUNT", ""));
                        branchBean.setCHANNELID(jsonObject.optString("CHANNELID", ""));
                        branchBean.setID(jsonObject.optString("ID", ""));
                        branchBean.setIMAGEURL(jsonObject.optString("IMAGEURL", ""));
                        branchBean.setMOBILE(jsonObject.optString("MOBILE", ""));
                        branchBean.setPOSITION(jsonObject.optString("POSITION", ""));
                        branchBean.setUSERNAME(jsonObject.optString("USERNAME", ""));
                        branchBeens.add(branchBean);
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
                // getJSONArray throws when the value is null or not an array, and the catch turns
                // that into false, so true means a non-empty array.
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

    public List<BranchBean> getBranchBeens() {
        return branchBeens;
    }

    /**
     * Only usable after a 200 reply; otherwise branchBeens is null and the size call fails.
     */
    public int getBranchBeensSize() {
        return branchBeens.size();
    }

}
