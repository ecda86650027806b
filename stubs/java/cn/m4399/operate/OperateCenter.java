// Stand-in for the sign-in and payment platform's SDK: the platform and its services are not part
// of this project. It answers at once, signs in the account the player gave it (setAccount), and as a
// billing stand-in it answers every recharge unpaid.
package cn.m4399.operate;

import android.content.Context;
import android.util.Log;

public class OperateCenter {
    private static final String TAG = "OperateCenter";
    private static final OperateCenter instance = new OperateCenter();

    private OnInitGloabListener initListener;
    private User account;

    public interface OnInitGloabListener {
        void onSwitchUserAccountFinished(User userInfo);

        void onUserAccountLogout(boolean isLogout, int code);

        void onInitFinished(boolean isSuccess, User userInfo);
    }

    public interface OnLoginFinishedListener {
        void onLoginFinished(boolean isSuccess, int code, User userInfo);
    }

    public interface OnRechargeFinishedListener {
        void onRechargeFinished(boolean isSuccess, int code, String msg);
    }

    public interface OnQuitGameListener {
        void onQuitGame(boolean shouldQuit);
    }

    public static OperateCenter getInstance() {
        return instance;
    }

    /** Nothing in this stand-in reads the configuration. */
    public void setConfig(OperateCenterConfig config) {
    }

    /** The account the player gives the platform in its sign-in window; null for none. */
    public void setAccount(User account) {
        this.account = account;
    }

    public void init(Context context, OnInitGloabListener listener) {
        initListener = listener;
        listener.onInitFinished(true, account);
    }

    public void login(Context context, OnLoginFinishedListener listener) {
        listener.onLoginFinished(account != null, 0, account);
    }

    public void logout() {
        initListener.onUserAccountLogout(true, 0);
    }

    /** The player switches account in the platform's window. */
    public void switchAccount(User user) {
        account = user;
        initListener.onSwitchUserAccountFinished(user);
    }

    public void recharge(Context context, int yuan, String order, String productName,
                         OnRechargeFinishedListener listener) {
        Log.i(TAG, "recharge " + yuan + " " + order + " " + productName);
        listener.onRechargeFinished(false, 0, "unpaid");
    }

    public void shouldQuitGame(Context context, OnQuitGameListener listener) {
        listener.onQuitGame(true);
    }

    public void destroy() {
        initListener = null;
        account = null;
    }
}
