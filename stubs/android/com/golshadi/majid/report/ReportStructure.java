// Stand-in for DownloadManagerPro (com.golshadi.majid, Android-Download-Manager-Pro), which no registry serves.
package com.golshadi.majid.report;

/** A snapshot of one download task's state. */
public class ReportStructure {

    private final long totalSize;

    public ReportStructure(long totalSize) {
        this.totalSize = totalSize;
    }

    /** Size of the file in bytes as the server announced it, or 0 while it is not known. */
    public long getTotalSize() {
        return totalSize;
    }
}
