/*
 * Declares native entry points that Java code calls to pass platform events and data to the native
 * layer. A call throws UnsatisfiedLinkError unless a loaded native library provides the matching
 * symbol.
 */
package com.raldador.ko;

/**
 * 定义了所有java供SDK层调用的函数接口
 */
public class PlatformFunc {

    public static native void onPlatformViewClose(int nType);

    public static native void onPlatformInitSuccess(String argv);

    public static native void onPlatformLoginSuccess(String argv);

    public static native void onPlatformLoginFailed(String argv);

    public static native void onPlatformLoginOut(String argv);

    /**
     * ko.gamenNotify calls this with function id 1 and a JSON string {"id":n} and parses the
     * returned string as JSON.
     */
    public static native String transformExtDataJ2C(int nPlatformFuncID, String argv);

    public static native void onActivityResume();

    public static native void onActivityPause();

    public static native void onSurfaceViewChange(int width, int height);
}
