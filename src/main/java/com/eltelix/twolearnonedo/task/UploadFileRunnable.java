/*
 * Reads a local file into bytes and sends it to the upload endpoint through the shared Volley
 * queue. A file whose name ends in an image suffix is compressed first. Every outcome is posted to
 * the default EventBus as a JSONObject. On success that object is the server's returnValue with
 * fileState "success", filepath and fileType added; otherwise it is a prebuilt object with
 * fileState "error" and the same two keys. run only enqueues the request, so the result arrives
 * later in Volley's callbacks. toByteArray reads the raw bytes for non-image files and whenever
 * compression yields nothing.
 */
package com.eltelix.twolearnonedo.task;

import android.app.Activity;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.MyStreamRequest;
import com.eltelix.twolearnonedo.constants.TwoLearnConstant;
import com.eltelix.twolearnonedo.manager.EduVolleyManager;
import com.eltelix.twolearnonedo.util.ImageCompressUtil;
import com.eltelix.twolearnonedo.util.JsonUtil;

import de.greenrobot.event.EventBus;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadFileRunnable implements Runnable {
    private Activity activity;
    private String filepath;
    /**
     * Echoed back unchanged, together with filepath, in every posted event so a subscriber can
     * match a result to its upload.
     */
    private int fileType;
    public UploadFileRunnable(Activity activity, String filepath, int fileType) {
        this.activity = activity;
        this.filepath = filepath;
        this.fileType = fileType;
    }

    @Override
    public void run() {
        // Built before any I/O and declared final so the anonymous listeners below can post this
        // same error object from any failure path.
        final JSONObject jsonObject_res = new JSONObject();
        try {
            jsonObject_res.put("fileState", "error");
            jsonObject_res.put("filepath", filepath);
            jsonObject_res.put("fileType", fileType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            byte[] file;
            File f = new File(filepath);
            String fname = f.getName();
            if (fname.endsWith("jpg") || fname.endsWith("gif") || fname.endsWith("png") || fname.endsWith("jpeg") || fname.endsWith("bmp")) {
                //图片要压缩处理
                file = ImageCompressUtil.compress(filepath, activity);
                // A null from compress falls back to the raw file bytes, so the upload goes ahead
                // uncompressed instead of failing.
                if (file == null){
                    file = toByteArray(f);
                }
            } else {
                file = toByteArray(f);
            }
            MyStreamRequest streamRequest = new MyStreamRequest(TwoLearnConstant.UPLOAD, file, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    try {
                        Log.i("response==", s);
                        JSONObject jsonObject = new JSONObject(s);
                        int code = JsonUtil.getIntValue(jsonObject, "code", "-1");
                        // Success needs both code 200 and a non-null returnValue; anything else,
                        // including a parse error caught below, posts the error object.
                        if (code == 200 && !jsonObject.isNull("returnValue")) {
                            JSONObject jsonFile = jsonObject.getJSONObject("returnValue");
                            jsonFile.put("fileState", "success");
                            jsonFile.put("filepath", filepath);
                            jsonFile.put("fileType", fileType);

                            EventBus.getDefault().post(jsonFile);
                        } else {
                            EventBus.getDefault().post(jsonObject_res);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        EventBus.getDefault().post(jsonObject_res);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    volleyError.printStackTrace();
                    EventBus.getDefault().post(jsonObject_res);
                }
            });
            /**
             * 设置请求头
             */
            Map<String, String> headers = new HashMap<>();
            headers.put("Accept-Charset", "utf-8");
            headers.put("Content-Type", "multipart/form-data");
            // This is the byte count actually sent, which for a compressed image is the compressed
            // size, not the size on disk.
            headers.put("Content-Length", String.valueOf(file.length));
            // URL-encoding as UTF-8 turns non-ASCII file names into ASCII escapes that fit in a
            // header value.
            headers.put("filename", URLEncoder.encode(f.getName(), "utf-8"));
            streamRequest.setHeaders(headers);
            // 10 * 60 * 1000 = 600000 ms, a ten-minute timeout, with one retry and a backoff
            // multiplier of 1.0, so the retry gets the same timeout.
            streamRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 60 * 1000, 1, 1.0f));
            streamRequest.setShouldCache(false);

            EduVolleyManager.getInstance().getRequestQueue().add(streamRequest);
        } catch (IOException e) {
            e.printStackTrace();
            // Reached when the file is missing or unreadable; the request is never queued, so this
            // is the only event posted for this upload.
            EventBus.getDefault().post(jsonObject_res);
        }
    }

    /**
     * 将文件读取为字节数组
     * @param f
     * @return
     * @throws IOException
     */
    private byte[] toByteArray(File f) throws IOException {
        // Checked up front so a missing path surfaces as FileNotFoundException carrying the file
        // name, which run turns into the error event.
        if (!f.exists()){
            throw new FileNotFoundException(f.getName());
        }

        // Presized to the file length so the 1024-byte chunks below normally fill it without
        // regrowing.
        ByteArrayOutputStream bos = new ByteArrayOutputStream((int)f.length());
        BufferedInputStream input = null;

        try {
            int len;
            try {
                input = new BufferedInputStream(new FileInputStream(f));
            } catch (IOException e){
                e.printStackTrace();
                throw e;
            }
            byte[] buffer = new byte[1024];
            try {
                while (-1!=(len=input.read(buffer, 0 , buffer.length))){
                    bos.write(buffer, 0, len);
                }
            } catch (IOException e){
                e.printStackTrace();
                // Read errors are logged and rethrown rather than swallowed, so the caller never
                // receives a partial array.
                throw e;
            }
            return bos.toByteArray();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e){
                    e.printStackTrace();
                }
            }
            bos.close();
        }
    }
}
