/*
 * Uploads one crash file through Volley. run() reads the whole file into memory with toByteArray
 * and sends the bytes as a MyStreamRequest to UPLOAD_CRASH, with multipart, length and filename
 * headers. The request has a long timeout and one retry. A missing or unreadable file is printed
 * and nothing is sent. The response is only logged and parsed.
 */
package com.eltelix.twolearnonedo.task;

import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.MyStreamRequest;
import com.eltelix.twolearnonedo.constants.TwoLearnConstant;
import com.eltelix.twolearnonedo.manager.EduVolleyManager;
import com.eltelix.twolearnonedo.util.JsonUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UploadCrashRunnable implements Runnable {

    private String filepath;

    public UploadCrashRunnable(String filepath) {
        Log.i("start==", "start");
        this.filepath = filepath;
    }

    @Override
    public void run() {
        try {
            final File f = new File(filepath);
            // A missing file throws FileNotFoundException, which the catch below prints, so no
            // request is queued.
            byte[] file = toByteArray(f);
            MyStreamRequest streamRequest = new MyStreamRequest(TwoLearnConstant.UPLOAD_CRASH, file, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        Log.i("response==", response);
                        // A response that is not JSON throws here, and the catch prints it.
                        JSONObject jsonObject = new JSONObject(response);
                        if (JsonUtil.getIntValue(jsonObject, "code", "-1") == 200 && (!jsonObject.isNull("returnValue"))) {
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                }
            });
            Map<String, String> headers = new HashMap<>();
            headers.put("Accept-Charset", "utf-8");
            headers.put("Content-Type", "multipart/form-data");
            // The length is the byte count of the array loaded above.
            headers.put("Content-Length", String.valueOf(file.length));
            headers.put("filename", f.getName());
            streamRequest.setHeaders(headers);
            // Volley's DefaultRetryPolicy takes a timeout of 600000 ms (ten minutes), one retry
            // and a backoff multiplier of 1.0, so the retry keeps the same timeout.
            streamRequest.setRetryPolicy(new DefaultRetryPolicy(10*60*1000, 1, 1.0f));
            streamRequest.setShouldCache(false);
            EduVolleyManager.getInstance().getRequestQueue().add(streamRequest);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private byte[] toByteArray(File f) throws IOException {
        if (!f.exists()) {
            throw new FileNotFoundException(f.getName());
        }
        // The buffer starts at the file's length cast to int, so most files fit without the buffer
        // growing.
        ByteArrayOutputStream bos = new ByteArrayOutputStream((int) f.length());
        BufferedInputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(f));
            int buf_size = 1024;
            byte[] buffer = new byte[buf_size];
            int len = 0;
            // Reads 1024-byte chunks until read returns -1 at end of file.
            while (-1 != (len = in.read(buffer, 0, buf_size))) {
                bos.write(buffer, 0, len);
            }
            return bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            // The exception is rethrown after printing, so run()'s catch also receives it.
            throw e;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Closing a ByteArrayOutputStream has no effect; the returned array was already copied
            // out.
            bos.close();
        }
    }
}
