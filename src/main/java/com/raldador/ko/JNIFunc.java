/*
 * Gives the native side static access to app facts and file moves, all through one context stored
 * by setContext: the hot-update folder from DefNotifyManager, the package versionName, and
 * deleting or renaming a file.
 */
package com.raldador.ko;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.File;

/**
 * 供ko及底层调用的工具函数
 */
public class JNIFunc {
    private static final String TAG = "JNIFunc";
    /**
     * Null until setContext runs; getUpdateFilePath and getApplicationVersion dereference it, so
     * setContext must be called before the native side uses them.
     */
    private static Context mContext = null;

    public static void setContext(Context context) {
        mContext = context;
    }

    /** 热更新目录，以'/'结尾 */
    public static String getUpdateFilePath() {
        return DefNotifyManager.getInstance(mContext.getApplicationContext()).getUpdateFilePath();
    }

    /** 包的versionName */
    public static String getApplicationVersion() {
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "get application version failed!", e);
            // An unknown package name yields an empty string instead of an exception.
            return "";
        }
    }

    public static void deleteFileOnExist(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    public static void renameFile(String from, String to) {
        new File(from).renameTo(new File(to));
    }
}
