/*
 * Starts one file download for each start command and keeps the download's database row and
 * EventBus subscribers in step with it. onStartCommand wraps the DownloadBean extra in a Download
 * and passes it to ThreadPoolManager. Each Download owns its own DownloadManagerPro and is that
 * manager's listener. Its run() adds and starts the task, and its callbacks write status, progress
 * and size text to the bean's row and post the bean on the EventBus. The outer fields progressFlag
 * and progressDownload are shared by every Download that this service creates.
 */
package com.eltelix.twolearnonedo.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.golshadi.majid.core.DownloadManagerPro;
import com.golshadi.majid.report.listener.DownloadManagerListener;
import com.eltelix.twolearnonedo.TwoLearnApplication;
import com.eltelix.twolearnonedo.dao.DaoManager;
import com.eltelix.twolearnonedo.dao.DownloadBean;
import com.eltelix.twolearnonedo.dao.DownloadBeanDao;
import com.eltelix.twolearnonedo.manager.ThreadPoolManager;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.text.DecimalFormat;

public class DownloadProService extends Service {

    private String TAG = "DownloadProService";
    private static final DecimalFormat DF = new DecimalFormat("0.00");
    /**
     * Shared by all Download instances. onDownloadProcess sets it to 0 before each comparison, so
     * its value only matters within one callback.
     */
    private int progressFlag;
    private EventBus eventBus;
    /**
     * Holds the last row fetched in onDownloadProcess. OnDownloadPaused copies its size text and
     * progress, so a progress callback must have run before a pause is reported.
     */
    private DownloadBean progressDownload;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so binding returns no binder.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 进程被杀后系统重启服务时 intent 为 null，没有要下载的文件
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        DownloadBean downloadBean = (DownloadBean) intent.getSerializableExtra("downloadBean");
        Download download = new Download(downloadBean);
        // The Download is handed to ThreadPoolManager rather than run here; its run() adds and
        // starts the task.
        ThreadPoolManager.getInstance().addSingleAsyncTask(download);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Handles one download request: it keeps the bean, the DAO and a DownloadManagerPro that it
     * creates itself, and it receives that manager's callbacks.
     */
    private class Download implements Runnable, DownloadManagerListener {
        private DownloadManagerPro dm;
        private DownloadBean downloadBean;
        private DownloadBean existDownloadBean;
        private DownloadBeanDao downloadBeanDao;
        private boolean isFirst = true;
        private long totalSize;

        Download(DownloadBean bean) {
            this.downloadBean = bean;
            this.downloadBeanDao = DaoManager.getInstance().getDaoSession(getApplicationContext()).getDownloadBeanDao();
            dm = new DownloadManagerPro(TwoLearnApplication.getInstance());
            // Passing this as the listener routes the manager's events to the callback methods
            // below.
            dm.init("download/", 1, this);
        }

        public void start() {

        }

        @Override
        public void OnDownloadStarted(long taskId) {
            Log.i(TAG, "onDownloadStart");
            // The task id is stored as a string. run() treats a non-null id as an earlier task
            // that it must delete and add again.
            downloadBean.setDownloadId(taskId + "");
            downloadBeanDao.update(downloadBean);
        }

        @Override
        public void OnDownloadPaused(long l) {
            Log.i(TAG, "onDownloadPause");
            downloadBean.setStatus(4);
            downloadBean.setDownloadPerSize(progressDownload.getDownloadPerSize());
            downloadBean.setProgress(progressDownload.getProgress());
            downloadBeanDao.update(downloadBean);
        }

        @Override
        public void onDownloadProcess(long taskId, double percent, long downloadedLength) {
            Log.i(TAG, "onProgress");
            Log.i(TAG, "progress：" + percent);
            // Truncates the percent. Because progressFlag is zeroed first, the check passes
            // whenever the whole percent is 4 or more: 12.7 gives 12 and posts, while 3.9 gives 3
            // and does not.
            int progress = (int) percent;
            progressFlag = 0;
            // The row is read again by ResId on every callback. The changes below are only posted
            // on the EventBus; they are not written back to the database.
            progressDownload = downloadBeanDao.queryBuilder().where(DownloadBeanDao.Properties.ResId.eq(downloadBean.getResId())).build().unique();
            if (progress - progressFlag > 3) {
                // The total size comes from the manager's status for the task, looked up with
                // taskId cast to int.
                totalSize = dm.singleDownloadStatus((int) taskId).getTotalSize();
                progressFlag = progress;
                String downloadPerSize = getDownloadPerSize(downloadedLength, totalSize);
                progressDownload.setStatus(3);
                progressDownload.setDownloadPerSize(downloadPerSize);
                progressDownload.setProgress(progress);
                eventBus.post(progressDownload);
            }
        }

        @Override
        public void OnDownloadFinished(long l) {

        }

        @Override
        public void OnDownloadRebuildStart(long l) {

        }

        @Override
        public void OnDownloadRebuildFinished(long l) {

        }


        @Override
        public void OnDownloadCompleted(long taskId) {
            Log.i(TAG, "onComplete");
            // The status and a progress of 100 are saved before posting, so readers of the
            // database see the same values as subscribers.
            downloadBean.setStatus(6);
            downloadBean.setProgress(100);
            downloadBeanDao.update(downloadBean);
            eventBus.post(downloadBean);
        }

        @Override
        public void connectionLost(long l) {
            Log.i(TAG, "onFailure");
            // A lost connection also records progress 100, so subscribers tell it apart from
            // completion only by status 5 versus 6.
            downloadBean.setStatus(5);
            downloadBean.setProgress(100);
            downloadBeanDao.update(downloadBean);
            eventBus.post(downloadBean);
        }


        @Override
        public void run() {
            try {
                Log.e("downloadBean-----------", downloadBean.toString());
                // A null download id means this bean has never had a task. Otherwise the old task
                // is deleted and a new one is added.
                if (downloadBean.getDownloadId() == null) {
                    int taskToken = dm.addTask(downloadBean.getFilename(), downloadBean.getUrl(), true, false);
                    // dmMap maps the token, as a string, to this Download's manager.
                    TwoLearnApplication.dmMap.put(taskToken + "", dm);
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
                    builder.build();
                    existDownloadBean = downloadBeanDao.queryBuilder().where(DownloadBeanDao.Properties.ResId.eq(downloadBean.getResId())).build().unique();
                    // A row is inserted only when none exists for this ResId. An existing row is
                    // left as it is here and receives the task id later through OnDownloadStarted.
                    if (existDownloadBean == null) {
                        downloadBean.setStatus(3);
                        downloadBean.setDownloadPerSize("0M/0M");
                        downloadBean.setProgress(0);
                        downloadBean.setDownloadId(taskToken + "");
                        downloadBeanDao.insertOrReplace(downloadBean);
                    }
                    dm.startDownload(taskToken);
                } else {
                    // The stored id is parsed as an int to delete the old task. The new task then
                    // starts from zero, with progress 0 and "0M/0M".
                    dm.delete(Integer.parseInt(downloadBean.getDownloadId()), true);
                    int taskToken = dm.addTask(downloadBean.getFilename(), downloadBean.getUrl(), true, false);
                    TwoLearnApplication.dmMap.put(taskToken + "", dm);
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
                    builder.build();
                    downloadBean.setStatus(3);
                    downloadBean.setDownloadPerSize("0M/0M");
                    downloadBean.setProgress(0);
                    downloadBean.setDownloadId(taskToken + "");
                    downloadBeanDao.update(downloadBean);
                    dm.startDownload(taskToken);
                }
            } catch (IOException e) {
                // An IOException from adding, deleting or starting a task is only printed, and the
                // row keeps whatever status it already had.
                e.printStackTrace();
            }
        }
    }

    private String getDownloadPerSize(long finished, long total) {
        // Converts bytes to mebibytes with two decimals: 1572864 of 10485760 gives "1.50M/10.00M".
        return DF.format((float) finished / 1024 / 1024) + "M" + "/" + DF.format((float) total / 1024 / 1024) + "M";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs before onStartCommand, so eventBus is set before any Download can post.
        eventBus = EventBus.getDefault();
    }
}
