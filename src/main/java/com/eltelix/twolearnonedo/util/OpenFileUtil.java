package com.eltelix.twolearnonedo.util;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.Locale;

/**
 * 按文件后缀生成打开文件的 Intent
 */
public class OpenFileUtil {

    /**
     * Searched in order and the first match wins. Image, audio and video entries use wildcard
     * subtypes, so any app for that media kind can be offered.
     */
    private static final String[][] MIME_TYPES = {
            {"doc", "application/msword"},
            {"docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
            {"xls", "application/vnd.ms-excel"},
            {"xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"},
            {"ppt", "application/vnd.ms-powerpoint"},
            {"pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"},
            {"pdf", "application/pdf"},
            {"txt", "text/plain"},
            {"htm", "text/html"},
            {"html", "text/html"},
            {"chm", "application/x-chm"},
            {"jpg", "image/*"},
            {"jpeg", "image/*"},
            {"png", "image/*"},
            {"gif", "image/*"},
            {"bmp", "image/*"},
            {"mp3", "audio/*"},
            {"wav", "audio/*"},
            {"amr", "audio/*"},
            {"mp4", "video/*"},
            {"3gp", "video/*"},
            {"avi", "video/*"},
            {"apk", "application/vnd.android.package-archive"},
            {"zip", "application/zip"},
            {"rar", "application/x-rar-compressed"}
    };

    public static Intent openFile(String filePath) {
        File file = new File(filePath);
        String name = file.getName();
        String end = "";
        // For example "Report.DOCX" gives "docx" and "a.tar.gz" gives "gz". "README" keeps end
        // empty, which matches no table entry.
        int dot = name.lastIndexOf('.');
        if (dot >= 0) {
            end = name.substring(dot + 1).toLowerCase(Locale.US);
        }
        String type = "*/*";
        for (int i = 0; i < MIME_TYPES.length; i++) {
            if (MIME_TYPES[i][0].equals(end)) {
                type = MIME_TYPES[i][1];
                break;
            }
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // NEW_TASK allows the intent to be started from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), type);
        return intent;
    }

}
