package com.eltelix.twolearnonedo.constants;

import android.os.Environment;

/**
 * 会议文件下载的常量。
 */
public class DownloadConstant {

    /**
     * 会议文件的本地保存目录：DownloadProService 以 "download/" 初始化 DownloadManagerPro，
     * 文件保存在 sdcard 下的 download 目录中。
     */
    public static final String DIR = Environment.getExternalStorageDirectory().getPath() + "/download";

}
