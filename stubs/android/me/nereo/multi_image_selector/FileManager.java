// Stand-in for the multi-image-selector fork (me.nereo.multi_image_selector), which no registry serves.
// Keeps the last selection made with MultiImageSelectorActivity.startSelect, which pre-ticks it the
// next time; callers drop pictures from it or clear it. Also names the file for a camera shot.
package me.nereo.multi_image_selector;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class FileManager {

    private static FileManager instance;

    private final ArrayList<String> resultList = new ArrayList<String>();

    private FileManager() {
    }

    public static synchronized FileManager getInstance() {
        if (instance == null) {
            instance = new FileManager();
        }
        return instance;
    }

    /**
     * 已选图片的绝对路径
     */
    public ArrayList<String> getResultList() {
        return resultList;
    }

    /**
     * A new file for the camera: in DCIM/Camera when external storage is there, else in the cache.
     */
    File createTmpFile(Context context) {
        File dir;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        } else {
            dir = context.getCacheDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date()) + ".jpg";
        return new File(dir, name);
    }
}
