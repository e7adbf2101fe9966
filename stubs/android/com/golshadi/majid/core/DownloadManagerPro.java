// Stand-in for DownloadManagerPro (com.golshadi.majid, Android-Download-Manager-Pro), which no registry serves.
package com.golshadi.majid.core;

import android.content.Context;
import android.os.Environment;

import com.golshadi.majid.report.ReportStructure;
import com.golshadi.majid.report.listener.DownloadManagerListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Downloads files over HTTP into a folder of the external storage, each task on its own thread,
 * reporting to the listener given to {@link #init}. Tasks are kept in memory for the life of the
 * process; their ids are unique across all instances, so any instance can delete any task.
 * Each task is fetched over one connection (maxChunks is not used) and starts as soon as
 * startDownload is called (priority is not used).
 */
public class DownloadManagerPro {

    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;

    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private static final Map<Integer, Task> TASKS = new ConcurrentHashMap<Integer, Task>();

    private File folder;
    private DownloadManagerListener listener;

    /** The context is not needed: tasks live in memory and files go to the external storage. */
    public DownloadManagerPro(Context context) {
    }

    /** saveFolder is relative to the external storage directory, e.g. "download/". */
    public void init(String saveFolder, int maxChunks, DownloadManagerListener listener) {
        this.folder = new File(Environment.getExternalStorageDirectory(), saveFolder);
        this.listener = listener;
    }

    /**
     * Adds a task that saves url as saveName in the folder, replacing a file of that name.
     * @return the task id
     */
    public int addTask(String saveName, String url, boolean overwrite, boolean priority) {
        Task task = new Task(NEXT_ID.getAndIncrement(), new File(folder, saveName), url, listener);
        TASKS.put(task.id, task);
        return task.id;
    }

    /** Starts the task on its own thread; throws when the save folder cannot be created. */
    public void startDownload(int token) throws IOException {
        Task task = TASKS.get(token);
        if (task == null) {
            throw new IllegalArgumentException("no download task " + token);
        }
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("cannot create " + folder);
        }
        Thread thread = new Thread(task, "DownloadManagerPro-" + token);
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Removes the task, stopping it if it is running (it then reports nothing more), and deletes
     * its file when deleteTaskFile is true.
     * @return false when there is no such task
     */
    public boolean delete(int token, boolean deleteTaskFile) {
        Task task = TASKS.remove(token);
        if (task == null) {
            return false;
        }
        task.deleted = true;
        if (deleteTaskFile) {
            task.file.delete();
            task.tempFile.delete();
        }
        return true;
    }

    /** The state of the task, or null when there is no such task. */
    public ReportStructure singleDownloadStatus(int token) {
        Task task = TASKS.get(token);
        return task == null ? null : new ReportStructure(task.totalSize);
    }

    private static class Task implements Runnable {
        final int id;
        final File file;
        final File tempFile;
        final String url;
        final DownloadManagerListener listener;
        volatile long totalSize;
        volatile boolean deleted;

        Task(int id, File file, String url, DownloadManagerListener listener) {
            this.id = id;
            this.file = file;
            this.tempFile = new File(file.getPath() + "." + id + ".temp");
            this.url = url;
            this.listener = listener;
        }

        @Override
        public void run() {
            try {
                if (!transfer()) {
                    tempFile.delete();
                    return;
                }
                listener.OnDownloadFinished(id);
                listener.OnDownloadRebuildStart(id);
                file.delete();
                if (!tempFile.renameTo(file)) {
                    throw new IOException("cannot move " + tempFile + " to " + file);
                }
                listener.OnDownloadRebuildFinished(id);
                listener.OnDownloadCompleted(id);
            } catch (IOException e) {
                e.printStackTrace();
                tempFile.delete();
                if (!deleted) {
                    listener.connectionLost(id);
                }
            }
        }

        /** Fetches the body into tempFile; false when the task was deleted meanwhile. */
        private boolean transfer() throws IOException {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try {
                conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
                conn.setReadTimeout(READ_TIMEOUT_MS);
                int status = conn.getResponseCode();
                if (status < 200 || status > 299) {
                    throw new IOException("HTTP " + status + " for " + url);
                }
                String length = conn.getHeaderField("Content-Length");
                totalSize = length == null ? 0 : Long.parseLong(length.trim());
                if (deleted) {
                    return false;
                }
                listener.OnDownloadStarted(id);
                InputStream in = conn.getInputStream();
                OutputStream out = new FileOutputStream(tempFile);
                try {
                    byte[] buffer = new byte[8192];
                    long downloaded = 0;
                    int lastPercent = -1;
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        if (deleted) {
                            return false;
                        }
                        out.write(buffer, 0, n);
                        downloaded += n;
                        int percent = totalSize > 0 ? (int) (downloaded * 100 / totalSize) : 0;
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            listener.onDownloadProcess(id, percent, downloaded);
                        }
                    }
                } finally {
                    out.close();
                    in.close();
                }
                return !deleted;
            } finally {
                conn.disconnect();
            }
        }
    }
}
