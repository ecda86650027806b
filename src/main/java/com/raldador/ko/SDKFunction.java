/*
 * Static bridge from the game to the OperateCenter SDK. The setters store the ko activity, a
 * Handler, the OperateCenter instance and the init, login and recharge listeners. The show*
 * methods then post the matching SDK call to that Handler, and the SDK reports results through the
 * stored listeners. Because everything is static and the posted Runnables read the fields when
 * they run, all setters must be called before any show* method.
 */
package com.raldador.ko;

import android.os.Handler;
import android.util.Log;

import cn.m4399.operate.OperateCenter;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKFunction {
    private static String TAG = SDKFunction.class.getSimpleName();
    private static ko mContext = null;
    private static Handler mMainHandler = null;
    private static OperateCenter mOpeCenter = null;
    private static OperateCenter.OnInitGloabListener mInitCallback;
    private static OperateCenter.OnLoginFinishedListener mLoginCallback;
    private static OperateCenter.OnRechargeFinishedListener mPayCallback;

    public static void setContext(ko context) {
        mContext = context;
    }

    public static void setMainHandler(Handler mainHandler) {
        mMainHandler = mainHandler;
    }

    public static void setmOpeCenter(OperateCenter mOpeCenter) {
        SDKFunction.mOpeCenter = mOpeCenter;
    }

    public static void setmInitCallback(OperateCenter.OnInitGloabListener mInitCallback) {
        SDKFunction.mInitCallback = mInitCallback;
    }

    public static void setmLoginCallback(OperateCenter.OnLoginFinishedListener mLoginCallback) {
        SDKFunction.mLoginCallback = mLoginCallback;
    }

    public static void setmPayCallback(OperateCenter.OnRechargeFinishedListener mPayCallback) {
        SDKFunction.mPayCallback = mPayCallback;
    }
    
    public static void showPlatformInitView() {
        Log.i(TAG, "java jni showPlatformInitView");
        // A delay of 0 queues the call on the Handler's looper thread and returns to the caller at
        // once instead of calling the SDK on the caller's thread.
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mOpeCenter.init(mContext,mInitCallback);
            }
        }, 0);
    }

    public static void showPlatformLoginView() {
        Log.i(TAG, "java jni showPlatformLoginView");
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mOpeCenter.login(mContext,mLoginCallback);
            }
        }, 0);
    }

    public static void showPlatformLoginOutView() {
        Log.i(TAG, "java jni showPlatformLoginOutView");
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mOpeCenter.logout();
            }
        }, 0);
    }

    public static void showPlatformCenterView() {
    }

    /**
     * paymentInfo is a JSON string with "price", "cpOrder" and "productName". If any key is
     * missing or malformed, getDouble or getString throws JSONException, the stack trace is
     * printed and no recharge is posted.
     */
    public static void showPlatformRechargeView(String paymentInfo) {
        try {
            JSONObject jsonObj = new JSONObject(paymentInfo);

            double dTotalCost = jsonObj.getDouble("price");
            // The price is divided by 100 and truncated: 650 becomes 6.5 and then 6, and 99
            // becomes 0.
            final int je = (int)(dTotalCost/100);
            final String mark = jsonObj.getString("cpOrder");
            final String productName = jsonObj.getString("productName");

            mMainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mOpeCenter.recharge(mContext,je,mark,productName,mPayCallback);
                }
            }, 0);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    public static String dealPlatformExtensionFunction(String funcName, String funParam) {
        // Ignores both arguments and always returns the empty JSON object string "{}".
        JSONObject objectExtData = new JSONObject();
        return objectExtData.toString();
    }

}
