/*
 * Checks for and installs a newer APK, doing one of two jobs chosen by UPGRADETYPE when run()
 * executes. check posts the token to the version endpoint through Volley. If the server's VERCODE
 * is above the installed versionCode, it stores the APK URL in the static downloadUrl and sends
 * message 1 with the description to the handler. download reads that URL, streams the APK to
 * external storage, reports progress as message 3 and completion as message 4, and updates
 * notification 0. It then opens the system installer. A check must therefore succeed before a
 * download task runs.
 */
package com.eltelix.twolearnonedo.task;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.eltelix.twolearnonedo.R;
import com.eltelix.twolearnonedo.TwoLearnApplication;
import com.eltelix.twolearnonedo.constants.TwoLearnConstant;
import com.eltelix.twolearnonedo.manager.EduVolleyManager;
import com.eltelix.twolearnonedo.util.JsonUtil;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeTask implements Runnable {
    /**
     * Chooses which job run() performs.
     */
    public enum UPGRADETYPE {
        check, download
    }

    // 取消下载标志
    public static volatile boolean isCancel = false;
    /**
     * Set only by a successful checkUpdate. With the initial "", new URL throws in download(), the
     * catch returns, and nothing is installed.
     */
    public static String downloadUrl = "";

    private NotificationManager manager;  //通知栏
    public Context context;

    private String resourceId;
    private UPGRADETYPE mType;
    private NotificationCompat.Builder builder;
    private Handler mHandler;
    private String localPath;  //本地路径

    /**
     * Each construction reloads the installed versionCode into TwoLearnApplication.VERSIONCODE,
     * which checkUpdate compares with the server value.
     */
    public UpgradeTask(Context context, Handler handler, UPGRADETYPE type) {
        this.context = context;
        this.mHandler = handler;
        this.mType = type;
        try {
            PackageManager pm = TwoLearnApplication.getInstance().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(TwoLearnApplication.getInstance().getPackageName(), 0);
            TwoLearnApplication.VERSIONCODE = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查更新，用volly
     */
    private void checkUpdate() {
        //准备传送json数据
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", TwoLearnConstant.TOKEN);
            jsonObject.put("apptype", "android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("---jsonObject", jsonObject.toString());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, TwoLearnConstant.VERSON_CHECK, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("---bbb", response.toString());
                        try {
                            // Acts only when code is 200 and returnValue is present; any other
                            // response does nothing. A missing code reads as -1.
                            if (JsonUtil.getIntValue(response, "code", "-1") == 200 && (!response.isNull("returnValue"))) {
                                JSONObject jsres = response.getJSONObject("returnValue");
                                int verCode = jsres.getInt("VERCODE");   //服务器端的版本号
                                Log.e("---verCode", verCode+"");
                                // An update is offered only when the server version is strictly
                                // greater; an equal version sends nothing.
                                if (verCode > TwoLearnApplication.VERSIONCODE) { //需要更新
                                    downloadUrl = jsres.getString("URL");  // 下载路径
                                    String newFeatuer = jsres.getString("DESCRIPTION"); //版本更新详情
                                    Message message =new Message();
                                    message.obj = newFeatuer;
                                    // Message 1 carries the description in obj. download() uses 3
                                    // for progress and 4 for completion.
                                    message.what = 1;
                                    mHandler.sendMessage(message);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("aaa", error.toString());
            }
        });
        jsonObjectRequest.setShouldCache(false);
        EduVolleyManager.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * 下载版本
     */

    private void download() {
        HttpURLConnection conn = null;
        OutputStream output = null;
        InputStream input = null;
        Log.i("downstart:", "" + downloadUrl);
        File file = null;
        // All notify and cancel calls use notification id 0.
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        builder =  new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("文件下载")
                .setContentText("下载进度");
        builder.setAutoCancel(true);
        String fileName = TwoLearnConstant.APK_NAME;
        try {
            // This local variable hides the field of the same name. The APK always goes to the
            // download folder under external storage, under the fixed APK_NAME.
            String localPath = Environment.getExternalStorageDirectory().getPath() + "/download";
            file = new File(localPath, fileName);
            File file_parent = file.getParentFile();
            if (!file_parent.exists()) {
                file_parent.mkdirs();
            }
            Log.d("pauseDownloadpause", "file_path:" + file.getAbsolutePath());
            if (!file.exists()) {  //文件不存在时，创建
                file.createNewFile();
            }
            localPath = file.getAbsolutePath();

            // Opening without append truncates the file, so any earlier partial download is
            // overwritten and file.length() is 0 from here on.
            output = new FileOutputStream(file, false);   //如果文件已经存在，重写
            URL url = new URL(downloadUrl);  //下载路径
            conn = (HttpURLConnection) url.openConnection();
            // Only the connect timeout is set, at 5000 ms; reads have no timeout set here.
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("GET");
            conn.connect();
            input = new DataInputStream(conn.getInputStream());
            //用已经写进的字节数表示下载进度
            long all_length = conn.getContentLength() + file.length();  // 所有的字节数
            long cur_length = file.length(); //已经读取到的字节数
            // One percent of the total, used below to space out progress reports.
            long progress_max = all_length / 100;  // 一个最大值
            int numread;
            byte[] buf = new byte[1024];
            // The loop stops when the total is reached or a read returns 0 or less. Cancellation
            // is checked before each read.
            while (cur_length < all_length) {
                if(isCancel){
                    // Cancelling clears the notification and returns; finally still closes the
                    // streams, and installApk is not reached.
                    manager.cancel(0);
                    return;
                }
                // 读取大块数据
                numread = input.read(buf);
                if (numread <= 0) {
                    break;
                } else {
                    cur_length += numread;
                    output.write(buf, 0, numread);

                    //为了防止频繁的通知导致应用吃紧，中间间隔一定的百分比再发送
                    if (cur_length % progress_max < 1024) {
                        int progress = (int) ((cur_length * 100) / all_length);
                        sendMessage(3, progress);
                        Log.d("onReceive", "progress:" + progress);
                        builder.setProgress(100, progress, false)
                                .setContentText("下载进度" + progress + "%");
                        manager.notify(0, builder.build());
                    }
                }

            }
            if (cur_length >= all_length) {
                Log.d("DownloadBean", "下载完成:" + "categoryId:");
            }

            // Message 4 carries the byte count, cast to int, in arg1.
            sendMessage(4, (int) cur_length);
            builder.setContentText("下载完成")
                    .setProgress(0,0,false);
            manager.notify(0, builder.build());
            // The completion text is shown and then the notification is removed at once.
            manager.cancel(0);
        } catch (Exception e) {
            // Any exception is logged and the method returns, so installApk is skipped; the
            // finally block still runs.
            Log.d("Databases", "发送下载错误广播！" + e);
            Log.e("Databases", "catch:" + e.getMessage());
            return;

        } finally {
            try {
                input.close();
                output.close();
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (Throwable t) {}
        }

      // Reached only when the try block ends normally.
      installApk(file);
    }

    private void installApk(File file) {
        // 调用系统的安装方法
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity. Any
            // failure to start the installer is ignored.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    private void sendMessage(int what, int progress) {
        Message message = new Message();
        message.what = what;
        // arg1 holds a percent for message 3 and a byte count for message 4.
        message.arg1 = progress;
        mHandler.sendMessage(message);
    }


    @Override
    public void run() {
        // The job was fixed at construction.
        switch (mType) {
            case check: {
                checkUpdate();
                break;
            }
            case download: {
                download();
                break;
            }

        }
    }

}
