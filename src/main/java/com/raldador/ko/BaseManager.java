/*
 * Opens gzip-compressed data files for managers such as DefNotifyManager, which subclass it,
 * supply init() and call getXdFile from it. getXdFile prefers a copy under the app's files
 * directory in Resources/ and falls back to the packaged asset of the same relative path. It
 * returns a DataInputStream over the decompressed bytes, or null on failure. setmContext must be
 * called before getXdFile or getUpdateFilePath, because both read mContext. basePath is static, so
 * every subclass shares one value.
 */
package com.raldador.ko;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public abstract class BaseManager {

    /** 加载游戏的基础路径 */
    protected static String basePath = null;
    protected static String TAG = BaseManager.class.getSimpleName();

    private Context mContext = null;
    protected BaseManager() {
    }

    /** 返回游戏加载的基础路径 */
    public static String getBasePath() {
        return basePath;
    }

    /** 设置游戏加载的基础路径 */
    protected void setBasePath(String basePath) {
        BaseManager.basePath = basePath;
    }

    /** 设置mContext */
    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }

    /** 读取配置文件 */
    protected DataInputStream getXdFile(String filePath) {
        InputStream in = null;
        DataInputStream stream;
        try {
            //获得压缩数据
            String updateFilePath = getUpdateFilePath() + filePath;
            File updateFile = new File(updateFilePath);
            if (updateFile.exists() && updateFile.isFile()) {
                in = new FileInputStream(updateFile);
            } else {
                AssetManager am = mContext.getAssets();
                in = am.open(filePath);
            }
            //解压缩
            GZIPInputStream gin = new GZIPInputStream(in);
            stream = new DataInputStream(gin); // 继续包装
        } catch (IOException e) {
            Log.e(TAG, "读取配置文件:" + filePath + "失败.");
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e2) {
                    // nothing to do
                }
            }
            // On any IOException the caller gets null rather than an exception, so each caller
            // must check before reading.
            stream = null;
        }
        return stream;
    }

    /**
     * Always returns a path ending in "/Resources/" and creates the directory on first use; the
     * result of mkdirs is not checked.
     */
    public String getUpdateFilePath() {
        String updatePath = mContext.getFilesDir().getAbsolutePath();
        if (!updatePath.endsWith("/")) {
            updatePath += "/";
        }
        updatePath += "Resources/";
        if (!new File(updatePath).exists()) {
            new File(updatePath).mkdirs();
        }
        return updatePath;
    }

    /** 执行初始化方法 */
    public abstract void init();
}
