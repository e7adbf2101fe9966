/*
 * Builds a list of DocumentartTypeBean, each holding an ID and a TYPENAME string, from the
 * returnValue array of a reply. BaseResponse's constructor parses code and error before the
 * subclass body runs, so isSuccess is already valid on the first line after super.
 */
package com.eltelix.twolearnonedo.response;

import com.eltelix.twolearnonedo.bean.DocumentartTypeBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *描述：文档类型Response
 */

public class DocumentartTypeResponse extends BaseResponse {

    private static final String data_tag = "returnValue";

    public String token = null;
    public List<DocumentartTypeBean> documentartTypeBeens = null;

    public int page = -1;
    public int allPage = -1;
    public int count = -1;

    public DocumentartTypeResponse(JSONObject json) {
        super(json);
        if (isSuccess()) {
            // Non-null for every 200 reply, even one with no data; null for any other code.
            documentartTypeBeens = new ArrayList<>();
            if (isData()) {
                try {
                    JSONArray jsonArray = json.getJSONArray(data_tag);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // A missing key gives an empty string; an element that is not an object
                        // ends the loop through the catch, and earlier entries are kept.
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        DocumentartTypeBean documentartTypeBean = new DocumentartTypeBean();
                        documentartTypeBean.setID(jsonObject.optString("ID", ""));
                        documentartTypeBean.setTYPENAME(jsonObject.optString("TYPENAME", ""));
                        documentartTypeBeens.add(documentartTypeBean);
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
                // Succeeds only for a non-empty array; any other value, including JSON null, ends
                // in the catch or fails the length test and gives false.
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

    public List<DocumentartTypeBean> getDocumentartTypeBeens() {
        return documentartTypeBeens;
    }

    /**
     * Throws NullPointerException when the list is null.
     */
    public int getDocumentartTypeBeensSize() {
        return documentartTypeBeens.size();
    }

}
