/*
 * Holds process-wide state and sets up two services when the process starts. onCreate records the
 * singleton, configures the shared ImageLoader, then wraps the current default uncaught-exception
 * handler in a CrashHandler. On a crash, saveCrashLog writes a text report under files/crash. The
 * handler then starts an UploadCrashRunnable for that file, waits, and passes the exception to the
 * handler it wrapped. The login user and push channelId live on the instance, while VERSIONCODE
 * and dmMap are static fields visible to the whole process.
 */
package com.eltelix.twolearnonedo;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.eltelix.twolearnonedo.bean.UserBean;
import com.eltelix.twolearnonedo.task.UploadCrashRunnable;
import com.eltelix.twolearnonedo.util.ImageLoaderUtil;
import com.golshadi.majid.core.DownloadManagerPro;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 应用入口：保存登录用户和百度推送的 channelId，初始化图片加载器，并安装崩溃日志处理器。
 */
public class TwoLearnApplication extends Application {
    private static final String TAG = TwoLearnApplication.class.getSimpleName();

    private static TwoLearnApplication instance;

    /**
     * 当前安装包的版本号，由 UpgradeTask 读出后与服务器版本比较
     */
    public static int VERSIONCODE;

    /**
     * 每个下载任务（taskToken）对应的下载管理器
     */
    public static Map<String, DownloadManagerPro> dmMap = new ConcurrentHashMap<String, DownloadManagerPro>();

    // 当前登录用户，未登录为 null
    private UserBean userBean;
    // 百度推送绑定后得到的 channelId，登录时一并上传
    private String channelId = "";

    /**
     * Returns null until onCreate has run, because instance is assigned only there.
     */
    public static TwoLearnApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        initImageLoader();
        initCrashHandler();
    }

    public UserBean getUserBean() {
        return userBean;
    }

    public void setUserBean(UserBean userBean) {
        this.userBean = userBean;
    }

    public String getChannelId() {
        return channelId;
    }

    /**
     * 推送服务绑定成功后由推送接收器调用
     */
    public void setChannelId(String channelId) {
        // Null is stored as an empty string, and the field starts as one, so getChannelId never
        // returns null.
        this.channelId = channelId == null ? "" : channelId;
    }

    /**
     * 初始化 Universal-Image-Loader（默认显示参数：内存和磁盘缓存），各界面直接使用 ImageLoader.getInstance()
     */
    private void initImageLoader() {
        // Loader threads run at priority 3 (NORM_PRIORITY 5 minus 2), and only one size per image
        // URI is kept in memory. Disk files are named by the MD5 of the URI, the disk cache is
        // capped at 52,428,800 bytes, and queued loads run newest first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(ImageLoaderUtil.getImageOptions())
                .build();
        // 同一进程里重新创建 Application 时，先释放旧的配置再初始化
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        ImageLoader.getInstance().init(config);
    }

    /**
     * 安装崩溃处理器。已装过的（同一进程里重新创建 Application）不再套一层。
     */
    private void initCrashHandler() {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Unwrapping keeps handlers from stacking up. On first start the system handler S becomes
        // CrashHandler(S). On a later onCreate the installed CrashHandler is unwrapped back to S,
        // so the new one again wraps S and each crash is logged once.
        if (current instanceof CrashHandler) {
            current = ((CrashHandler) current).defaultHandler;
        }
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(current));
    }

    /**
     * 崩溃时把设备信息和异常堆栈写入 files/crash 下的日志文件，上传到服务器，再交给系统默认处理器。
     */
    private class CrashHandler implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler defaultHandler;

        CrashHandler(Thread.UncaughtExceptionHandler defaultHandler) {
            this.defaultHandler = defaultHandler;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            // A null path means the log could not be written, so both the upload and the wait are
            // skipped.
            String path = saveCrashLog(thread, ex);
            if (path != null) {
                // 上传任务只把请求放进队列，等待片刻让请求发出后再结束进程
                new UploadCrashRunnable(path).run();
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // With no wrapped handler, the stack trace is only printed here.
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, ex);
            } else {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 写崩溃日志，返回文件路径；写入失败返回 null
     */
    private String saveCrashLog(Thread thread, Throwable ex) {
        // The fixed locale keeps the timestamp's digits and layout the same whatever language the
        // device uses.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        StringBuilder sb = new StringBuilder();
        sb.append("time=").append(time).append('\n');
        try {
            // If the package lookup throws, only the two version lines are left out and the rest
            // of the report is still built.
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            sb.append("versionName=").append(pi.versionName).append('\n');
            sb.append("versionCode=").append(pi.versionCode).append('\n');
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        sb.append("model=").append(Build.MODEL).append('\n');
        sb.append("sdk=").append(Build.VERSION.SDK_INT).append(" (").append(Build.VERSION.RELEASE).append(")\n");
        // The user id line appears only while someone is logged in.
        if (userBean != null) {
            sb.append("userid=").append(userBean.getId()).append('\n');
        }
        // The blank line separates the key=value header from the stack trace that follows.
        sb.append("thread=").append(thread.getName()).append("\n\n");
        StringWriter writer = new StringWriter();
        ex.printStackTrace(new PrintWriter(writer));
        sb.append(writer.toString());

        File dir = new File(getFilesDir(), "crash");
        // If the directory is missing and cannot be created, nothing is written and the caller
        // skips the upload.
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        // The name carries the time to the second in yyyyMMddHHmmss form, giving names like
        // crash-<14 digits>.log.
        String name = "crash-" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date()) + ".log";
        File file = new File(dir, name);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(sb.toString().getBytes("UTF-8"));
            return file.getAbsolutePath();
        } catch (IOException e) {
            Log.e(TAG, "写崩溃日志失败", e);
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
