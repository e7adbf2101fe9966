/*
 * Plain greenDAO entity for one meeting-file download record. Every field is a nullable wrapper or
 * String so DownloadBeanDao can store SQL NULL, and the DAO builds instances through the
 * ten-argument constructor and writes them out through the getters. Being Serializable, a record
 * can travel inside an Intent or Bundle.
 */
package com.eltelix.twolearnonedo.dao;

import java.io.Serializable;

/**
 * Entity mapped to table "DOWNLOAD_BEAN" (greenDAO 2.1 generated form).
 * 会议文件的下载记录；status：3 下载中，4 暂停，5 连接中断，6 下载完成。
 */
public class DownloadBean implements Serializable {

    /**
     * Fixed so a serialized record still reads back after compatible class changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Null before insert; DownloadBeanDao then copies the SQLite row id into it.
     */
    private Long id;
    /** 服务器文件id */
    private String resId;
    private String filename;
    private String url;
    private String localPath;
    /** 0-100 */
    private Integer progress;
    /**
     * Integer rather than int, so an unset status stays null in the database instead of reading as
     * 0.
     */
    private Integer status;
    /** 如 "1.2M/3.5M" 或 "等待下载" */
    private String downloadPerSize;
    /** DownloadManagerPro 的任务id，null 表示未加入下载 */
    private String downloadId;
    private String downloadTime;

    /**
     * Leaves every field null, id included, so inserting the object lets SQLite assign the id.
     */
    public DownloadBean() {
    }

    public DownloadBean(Long id) {
        this.id = id;
    }

    /**
     * Parameter order matches cursor offsets 0 to 9 in DownloadBeanDao.readEntity; swapping two
     * String parameters would silently mix up columns without any error.
     */
    public DownloadBean(Long id, String resId, String filename, String url, String localPath, Integer progress,
                        Integer status, String downloadPerSize, String downloadId, String downloadTime) {
        this.id = id;
        this.resId = resId;
        this.filename = filename;
        this.url = url;
        this.localPath = localPath;
        this.progress = progress;
        this.status = status;
        this.downloadPerSize = downloadPerSize;
        this.downloadId = downloadId;
        this.downloadTime = downloadTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public Integer getProgress() {
        return progress;
    }

    public void setProgress(Integer progress) {
        this.progress = progress;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getDownloadPerSize() {
        return downloadPerSize;
    }

    public void setDownloadPerSize(String downloadPerSize) {
        this.downloadPerSize = downloadPerSize;
    }

    public String getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(String downloadId) {
        this.downloadId = downloadId;
    }

    public String getDownloadTime() {
        return downloadTime;
    }

    public void setDownloadTime(String downloadTime) {
        this.downloadTime = downloadTime;
    }

    @Override
    public String toString() {
        // Quotes each string field, so an unset one prints as 'null'; e.g. a new bean prints
        // id=null, resId='null' and so on.
        return "DownloadBean{id=" + id + ", resId='" + resId + "', filename='" + filename + "', url='" + url
                + "', localPath='" + localPath + "', progress=" + progress + ", status=" + status
                + ", downloadPerSize='" + downloadPerSize + "', downloadId='" + downloadId
                + "', downloadTime='" + downloadTime + "'}";
    }

}
