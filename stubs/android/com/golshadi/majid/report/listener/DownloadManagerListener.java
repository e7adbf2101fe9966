// Stand-in for DownloadManagerPro (com.golshadi.majid, Android-Download-Manager-Pro), which no registry serves.
package com.golshadi.majid.report.listener;

/**
 * Progress of the download tasks of a DownloadManagerPro. Called on the task's download thread,
 * never on the main thread.
 */
public interface DownloadManagerListener {

    /** The server answered and the transfer begins. */
    void OnDownloadStarted(long taskId);

    /** The task was paused. */
    void OnDownloadPaused(long taskId);

    /** Progress: percent is 0-100 (0 while the size is unknown), downloadedLength in bytes. */
    void onDownloadProcess(long taskId, double percent, long downloadedLength);

    /** All bytes have arrived (in the task's temporary file). */
    void OnDownloadFinished(long taskId);

    /** The downloaded data is being moved into the final file. */
    void OnDownloadRebuildStart(long taskId);

    /** The final file is in place. */
    void OnDownloadRebuildFinished(long taskId);

    /** The task is done; the file is ready under its save name. */
    void OnDownloadCompleted(long taskId);

    /** The download failed: no connection, a network error, or a non-2xx reply. */
    void connectionLost(long taskId);
}
