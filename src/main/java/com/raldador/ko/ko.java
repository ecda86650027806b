/*
 * Cocos2d-x activity that removes native libraries judged outdated, promotes pending ".so.tmp"
 * files and loads each engine library from the files directory or the packaged default, all before
 * super.onCreate runs. It also runs local reminders. onStop and the exit dialog schedule
 * AlarmManager broadcasts to NotifyReceiver for each notify.xd record, asking native code through
 * PlatformFunc.transformExtDataJ2C for the delays. onStart cancels both shown notifications and
 * pending alarms. gamenNotifyCancal finds the alarms only by rebuilding the same intents that
 * gamenNotify created. DCAgent analytics calls follow onResume, onPause and the exit path.
 */
package com.raldador.ko;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.dataeye.DCAgent;
import com.raldador.kolibproj.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.util.Calendar;

import org.apache.http.util.EncodingUtils;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;

public class ko extends Cocos2dxActivity {
    private static final String TAG = "ko";
    /**
     * Both stay at null and 0 in this class. gamenNotify schedules nothing until both have values,
     * and both travel in each alarm's extras so NotifyReceiver can build the launch intent and set
     * the icon.
     */
    protected String mActivityClassName = null;
    protected int mNotifyIcon = 0;
    private Cocos2dxGLSurfaceView glSurfaceView;
    /**
     * Set by loadConfig to the last parsed LocalValue JSON.
     */
    private JSONObject localValue = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // JNIFunc gets the activity before checkPackage makes the first JNIFunc calls.
        JNIFunc.setContext(this);
        // checkPackage runs before loadLib, so outdated libraries are deleted before any is
        // loaded. loadLib runs before super.onCreate, so the native libraries are loaded before
        // Cocos2dxActivity's onCreate runs.
        checkPackage();
        loadLib();
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        DCAgent.setDebugMode(false); //关闭调试模式
        DCAgent.setUploadInterval(180);
        DCAgent.setReportMode(2);
        // On a process's first launch getInstance has just parsed notify.xd, so this parses it
        // again. In later activity instances in the same process it rereads the file, picking up a
        // newer copy under Resources/.
        DefNotifyManager.getInstance(getApplicationContext()).init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        DCAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        DCAgent.onPause(this);
    }

    @Override
    protected void onStart() {
        // Paired with onStop: leaving the foreground schedules the alarms, and coming back removes
        // them and any shown notifications, so reminders appear only while the game is not on
        // screen.
        super.onStart();
        gamenNotifyCancal();//清除所有Notify
    }

    @Override
    protected void onStop() {
        super.onStop();
        gamenNotify();//添加本地Notify
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // Called after glSurfaceView is assigned, since hideSystemUI sets flags on that view.
        hideSystemUI();
        // The arguments are red, green and blue bits 5/6/5, no alpha, a 16-bit depth buffer and an
        // 8-bit stencil buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return glSurfaceView;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // 重新获得焦点时再次隐藏系统UI
        if (hasFocus) {
            hideSystemUI();
        }
    }

    @SuppressLint("NewApi")
    private void hideSystemUI() {
        Log.e("iiiii", "hideSystemUI");
        // 隐藏状态栏，并保持布局稳定
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Applied only on API 19 and later. Older versions keep only the FLAG_FULLSCREEN
            // window flag set in onCreate.
            int visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN;
            glSurfaceView.setSystemUiVisibility(visibility);
        }
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation through dialog() instead of finishing the activity.
        dialog();
    }


    /**
     * 加载热更新的lib，只针对有.so.tmp文件的lib
     */
    private void loadLib() {
        // Only the top level of the app's files directory is scanned. Names containing ".so.tmp"
        // are pending updates.
        String filePath = getFilesDir().getAbsolutePath();
        File newSoFolder = new File(filePath);
        File[] newSoList = newSoFolder.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.contains(".so.tmp");
            }
        });
        if (newSoList.length > 0) {
            for (int i = 0; i < newSoList.length; i++) {
                File file = newSoList[i];
                // The name is cut at the first ".tmp", so "<files>/libx.so.tmp" becomes
                // "<files>/libx.so". The old file is deleted and the pending file takes its name.
                String oldName = file.getAbsolutePath().substring(0, file.getAbsolutePath().indexOf(".tmp"));
                JNIFunc.deleteFileOnExist(oldName);
                JNIFunc.renameFile(file.getAbsolutePath(), oldName);
            }
        }

        // Listed again after the renames so promoted files are included, while any remaining
        // ".tmp" names are excluded.
        File[] soList = new File(filePath).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return !filename.contains(".so.tmp") && filename.contains(".so");
            }
        });

        checkSoExistAndLoad(soList, "cocos2d");
        checkSoExistAndLoad(soList, "extension");
        checkSoExistAndLoad(soList, "kogame");
    }

    /**
     * 检测so文件，存在就加载否则加载默认的so
     *
     * @param soList 本地的so文件列表
     * @param name   so名称
     * @return 是否加载了更新的so
     */
    private boolean checkSoExistAndLoad(File[] soList, String name) {
        // The first file in soList whose name contains name, such as libkogame.so for "kogame", is
        // loaded by absolute path with System.load. With no match, System.loadLibrary loads the
        // packaged library by its short name. Returns true only for the first case.
        for (int i = 0; i < soList.length; i++) {
            File file = soList[i];
            if (file.getName().contains(name)) {
                Log.i(TAG, "load update lib -->" + name);
                System.load(file.getAbsolutePath());
                return true;
            }
        }
        Log.w(TAG, "load default lib -->" + name);
        System.loadLibrary(name);
        return false;
    }

    /**
     * 检测热更新的版本是否过期
     */
    private void checkPackage() {

        //读取本地lib版本信息
        String strSdVersion = "1.0.0";
        // Only the first line of the sdVersion file under JNIFunc.getUpdateFilePath() is read. If
        // the file is missing or empty, the default "1.0.0" stays.
        File versionFile = new File(JNIFunc.getUpdateFilePath() + "sdVersion");

        try {
            BufferedReader br = new BufferedReader(new FileReader(
                    versionFile));
            String line = br.readLine();
            br.close();
            if (line != null) {
                strSdVersion = line;
            }
            Log.i(TAG, "local version = " + strSdVersion);
        } catch (Exception e) {
            Log.e(TAG, "load version file failed!");
        }

        //拆分并加工lib版本信息
        int[] sdVersion = getVersion(strSdVersion);

        //读取本地app版本信息
        String strPkgVersion = JNIFunc.getApplicationVersion();
        Log.i(TAG, "package version = " + strPkgVersion);
        int[] pkgVersion = getVersion(strPkgVersion);

        //对比本地lib版本信息和本地app版本信息
        if (sdVersion[1] <= pkgVersion[1]) {
            Log.w(TAG, "local lib is out of time!");
            deleteCode();
        }
    }

    /**
     * @param strVersion "1.1.1"
     * @return int[3]
     */
    private int[] getVersion(String strVersion) {
        // Returns {first, second, 0}; the third slot is never parsed. "2.7.5" gives {2, 7, 0}, and
        // "3" has fewer than two parts, so it gives {1, 0, 0}.
        int nUmpVersion = 1;
        int nCodeVersion = 0;
        int nResVersion = 0;
        int[] arrVersion = new int[3];

        //拆分版本信息
        String[] versionArray = strVersion.split("\\.");
        if (versionArray.length >= 2) {
            // Integer.valueOf throws NumberFormatException for a non-numeric part, and this method
            // does not catch it.
            nUmpVersion = Integer.valueOf(versionArray[0].trim());
            nCodeVersion = Integer.valueOf(versionArray[1].trim());
        } else {
            Log.e(TAG, "strVersion is not right!");
        }

        arrVersion[0] = nUmpVersion;
        arrVersion[1] = nCodeVersion;
        arrVersion[2] = nResVersion;

        return arrVersion;
    }

    /**
     * 删除所有的lib和lib.tmp
     */
    private void deleteCode() {
        // Removes both installed and pending libraries from the top of the files directory, so
        // loadLib then falls back to System.loadLibrary for cocos2d, extension and kogame.
        String filePath = getFilesDir().getAbsolutePath();
        File[] oldSoList = new File(filePath).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return !filename.contains(".so.tmp") && filename.contains(".so");
            }
        });

        File[] newSoList = new File(filePath).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.contains(".so.tmp");
            }
        });

        for (int i = 0; i < oldSoList.length; i++) {
            File file = oldSoList[i];
            JNIFunc.deleteFileOnExist(file.getAbsolutePath());
        }

        for (int i = 0; i < newSoList.length; i++) {
            File file = newSoList[i];
            JNIFunc.deleteFileOnExist(file.getAbsolutePath());
        }
    }

    /**
     * 提示对话框
     */
    protected void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.exit_dialog_message);
        builder.setTitle(R.string.exit_dialog_title);
        builder.setPositiveButton(R.string.exit_dialog_ok,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Scheduling happens here because killProcess ends the process at once and
                        // onStop, which would otherwise call gamenNotify, does not run.
                        gamenNotify();//添加本地Notify
                        dialog.dismiss();
                        DCAgent.onKillProcessOrExit();
                        android.os.Process.killProcess(android.os.Process.myPid());

                    }
                });
        builder.setNegativeButton(R.string.exit_dialog_cancal,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }


    /**
     * 本地Notify的添加
     */
    protected void gamenNotify() {
        if (mActivityClassName == null || mNotifyIcon == 0) {
            return;
        }

        // loadConfig returns 0 when LocalValue is missing, unparsable or lacks "isHaveAccount", so
        // nothing is scheduled.
        int state = loadConfig();
        if (state == 0) { //未登录
            return;
        }

        // Iterates by the header count _num, reading records from xdNotifyList by index.
        for (int i = 0; i < DefNotifyManager.getInstance(getApplicationContext())._num; ++i) {
            DefNotify tb = DefNotifyManager.getInstance(getApplicationContext())
                    .xdNotifyList.get(i);
            try {
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("id", tb._id);

                // Native code returns a JSON object whose "time" array holds delays in seconds.
                // For {"time":[60,3600]} two alarms are set, at now+60s with request code 0 and at
                // now+3600s with request code 1.
                String strResult = PlatformFunc.transformExtDataJ2C(1, jsonParam.toString());
                JSONObject jsonResult = new JSONObject(strResult);
                if (!jsonResult.isNull("time")) {
                    int size = jsonResult.getJSONArray("time").length();
                    if (size > 0) {
                        for (int ii = 0; ii < size; ii++) {
                            int delay = jsonResult.getJSONArray("time").getInt(ii);

                            // _interval is in hours: 24 gives 86400 seconds, which becomes
                            // 86,400,000 ms below.
                            int intervel = tb._interval * 3600;
                            Intent intent = new Intent(getApplicationContext(), NotifyReceiver.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("mActivityClassName", mActivityClassName);
                            bundle.putInt("mNotifyIcon", mNotifyIcon);
                            bundle.putInt("id", tb._id);
                            intent.putExtras(bundle);
                            // The action "<package>.<id>" keeps each record's PendingIntents
                            // distinct, because extras do not count when matching. Within one
                            // record the request code ii separates the delays.
                            intent.setAction(getApplicationContext().getPackageName() + "." + tb._id);
                            Log.i("notify", "send intent:" + intent.getAction());
                            AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                            // With flags 0 an existing matching PendingIntent is returned
                            // unchanged, keeping its original extras. cancel then clears any alarm
                            // already set for it before it is rescheduled.
                            PendingIntent sender = PendingIntent.getBroadcast(this, ii, intent, 0);
                            am.cancel(sender);
                            Calendar c = Calendar.getInstance();
                            if (tb._interval > 0) {
                                // RTC_WAKEUP uses wall-clock time and wakes the device. A positive
                                // _interval makes the alarm repeat, and otherwise it fires once.
                                am.setRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis() + (delay) * 1000, intervel * 1000, sender);
                            } else {
                                am.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis() + (delay) * 1000, sender);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // A bad reply for one record skips only that record. The loop goes on to the next.
                e.printStackTrace();
            }
        }
    }

    /**
     * 取消所有的本地Notify
     */
    protected void gamenNotifyCancal() {
        NotificationManager appNM = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes every notification this app is showing, not only those tied to notify.xd
        // records.
        appNM.cancelAll();
        for (int i = 0; i < DefNotifyManager.getInstance(getApplicationContext())._num; ++i) {
            DefNotify tb = DefNotifyManager.getInstance(getApplicationContext())
                    .xdNotifyList.get(i);

            Intent intent = new Intent(getApplicationContext(), NotifyReceiver.class);
            Bundle bundle = new Bundle();
            bundle.putString("mActivityClassName", mActivityClassName);
            bundle.putInt("mNotifyIcon", mNotifyIcon);
            bundle.putInt("id", tb._id);
            intent.putExtras(bundle);
            // Action and component must match gamenNotify's intent for the FLAG_NO_CREATE lookup
            // below to find the alarms. The extras are not part of that match.
            intent.setAction(getApplicationContext().getPackageName() + "." + tb._id);
            AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            PendingIntent sender;
            // gamenNotify gives each delay of an entry its own request code, 0, 1, ...
            for (int ii = 0; (sender = PendingIntent.getBroadcast(this, ii, intent, PendingIntent.FLAG_NO_CREATE)) != null; ii++) {
                am.cancel(sender);
            }

        }
    }

    /**
     * 加载本地config文件
     *
     * @return 通知状态，0表示不发送通知
     */
    private int loadConfig() {
        // A missing file makes readFile return "", so new JSONObject("") throws JSONException and
        // state stays 0. {"isHaveAccount":1} returns 1, and a non-integer value also throws and
        // leaves 0.
        int state = 0;
        try {
            localValue = new JSONObject(readFile("LocalValue"));
            if (localValue.has("isHaveAccount")) {
                state = localValue.getInt("isHaveAccount");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "notify state = " + state);
        return state;
    }

    /**
     * Reads an app-private file through openFileInput, sizes the buffer from available() and
     * decodes it as UTF-8. Any exception yields "".
     */
    private String readFile(String fileName) {
        String res = "";
        try {
            FileInputStream fin = openFileInput(fileName);
            int length = fin.available();
            byte[] buffer = new byte[length];
            fin.read(buffer);
            res = EncodingUtils.getString(buffer, "UTF-8");
            fin.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

}
