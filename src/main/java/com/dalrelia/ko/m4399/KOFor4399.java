/*
 * Bridges the 4399 operate SDK to the game's native side from the launcher activity. onCreate
 * hands the context, a handler and the three SDK listeners to SDKFunction, runs the base setup,
 * then configures the OperateCenter singleton. Each SDK callback hops onto the GL thread with
 * runOnGLThread and reports to PlatformFunc: a JSON string on login success, an empty string or a
 * code otherwise. isInitSuccess, written by the init callback, decides whether the back key opens
 * the SDK quit dialog or takes the default path.
 */
package com.dalrelia.ko.m4399;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.User;

import com.dataeye.DCAgent;
import com.raldador.ko.PlatformFunc;
import com.raldador.ko.SDKFunction;
import com.raldador.ko.ko;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class KOFor4399 extends ko {
	private static String TAG = KOFor4399.class.getSimpleName();

	private OperateCenter mOpeCenter = null;	// 4399AppKey管理类
	private boolean isInitSuccess = false;		// SDK初始化是否成功

	
	// 游戏初始化
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 保存游戏上下文
		SDKFunction.setContext(this);
		// new Handler() binds to the looper of the thread running onCreate, the UI thread.
		SDKFunction.setMainHandler(new Handler());
		
		// 保存Callback
		SDKFunction.setmInitCallback(mInitCallback);
		// These listener fields are initialised when the object is constructed, so they are
		// non-null here although they are declared further down.
		SDKFunction.setmLoginCallback(mLoginCallback);
		SDKFunction.setmPayCallback(mPayCallback);
					
		super.onCreate(savedInstanceState);
		
		// 初始化4399AppKey管理
		sdkInit();
		
		mActivityClassName = this.getClass().getName();
		mNotifyIcon = R.drawable.ic_launcher;
	}

	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from being shown.
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// 销毁4399SDK
		mOpeCenter.destroy();
		
		// After the SDK is released the whole process is killed, so no state outlives this
		// activity.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	
	// 捕捉按钮退出事件(如果平台初始化失败不需要弹出平台退出登陆框，直接退出游戏即可)
	@Override
	public void onBackPressed() {
		// The flag stays false until onInitFinished reports success, so an early back press takes
		// the default Activity route.
		if (isInitSuccess == true) {
			sdkQuit();
		}
		else {
			super.onBackPressed();
		}
	}
	
	
	// 初始化4399AppKey管理类
	private void sdkInit() {
		mOpeCenter = OperateCenter.getInstance();
		SDKFunction.setmOpeCenter(mOpeCenter);

		// The config is built and applied once per onCreate, and debug output follows
		// BuildConfig.DEBUG.
		OperateCenterConfig mOpeConfig = new OperateCenterConfig.Builder(this)
				.setGameKey("GAME_KEY")
				.setDebugEnabled(BuildConfig.DEBUG)
				.setOrientation(1)
				.setSupportExcess(false)
				.setPopLogoStyle(OperateCenterConfig.PopLogoStyle.POPLOGOSTYLE_ONE)
				.setPopWinPosition(OperateCenterConfig.PopWinPosition.POS_LEFT).build();
		mOpeCenter.setConfig(mOpeConfig);
	}
	
	private void sdkQuit () {
		mOpeCenter.shouldQuitGame(this,
				new OperateCenter.OnQuitGameListener() {
					@Override
					public void onQuitGame(boolean shouldQuit) {
						// When shouldQuit is false nothing happens and the game keeps running.
						if (shouldQuit) {
							// 调用外部释放回调
							gamenNotify();
							// The native side is notified first and analytics second; finish then
							// leads to onDestroy, which destroys the SDK and kills the process.
							DCAgent.onKillProcessOrExit();
							finish();
						}
					}
				});
	}
	
	// 4399AppKey Callback
	private OperateCenter.OnInitGloabListener mInitCallback = new OperateCenter.OnInitGloabListener() {
		// Switching account and logging out both send the native side back to login; the user,
		// isLogout and code values are not used.
		public void onSwitchUserAccountFinished(User userInfo) {
			Log.v(TAG, "callback onSwitchUserAccountFinished");
			
			// 切换成功需要底层重新登录
			runOnGLThread(new Runnable() {
				public void run() {
					// 用户注销登陆OK，进入登陆界面
					PlatformFunc.onPlatformLoginOut("");
				}
			});
		}

		public void onUserAccountLogout(boolean isLogout, int code) {
			Log.v(TAG, "callback onUserAccountLogout");
			
			runOnGLThread(new Runnable() {
				public void run() {
					// 用户注销登陆OK，进入登陆界面
					PlatformFunc.onPlatformLoginOut("");
				}
			});
		}

		@Override
		public void onInitFinished(boolean isSuccess, User userInfo) {
			Log.v(TAG, "callback onInitFinished");
			
			// The flag follows isSuccess; onBackPressed reads it to choose the SDK quit dialog, and
			// only a successful init reaches the native side.
			isInitSuccess = isSuccess;
			if (isSuccess) {
				runOnGLThread(new Runnable() {
					public void run() {
						// 初始化成功，不需要底层参数
						PlatformFunc.onPlatformInitSuccess("");
					}
				});
			}
		}
	};

	private OperateCenter.OnLoginFinishedListener mLoginCallback = new OperateCenter.OnLoginFinishedListener() {
		public void onLoginFinished(boolean isSuccess, int role, final User userInfo) {
			Log.v(TAG, "callback onLoginFinished");
			
			// 登陆验证结果
			if (isSuccess) {
				// These locals are final so the GL-thread runnable can capture them.
				final String uid = userInfo.getUid();		// 用户ID
				final String state = userInfo.getState();	// 验证标识
				
				// 优先使用昵称，昵称为空时使用用户名
				String nickname = "";
				// The nickname wins unless it is empty. For example, if getNick returns "", the
				// value from getName is used instead.
				if( !userInfo.getNick().equalsIgnoreCase(""))
					nickname = userInfo.getNick(); // 昵称
				else
					nickname = userInfo.getName();
				
				final String nikeName = nickname;	

				runOnGLThread(new Runnable() {
					public void run() {
						// 用户登陆OK，进入游戏界面
						JSONObject jsonObj = new JSONObject();
						try {
							jsonObj.put("user", uid);
							// The state is URL-encoded as UTF-8 and sent under the key "password".
							jsonObj.put("password", URLEncoder.encode(state, "utf-8"));
							jsonObj.put("nikename", nikeName);
						} catch (JSONException e) {
							// If put fails, the callback below still runs and sends whatever keys
							// were already added.
							e.printStackTrace();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						
						PlatformFunc.onPlatformLoginSuccess(jsonObj.toString());
					}
				});
			}
			else {
				runOnGLThread(new Runnable() {
					public void run() {
						// 用户登陆Failed，进入登陆界面
						PlatformFunc.onPlatformLoginFailed("");
					}
				});
			}
		}
	};

	private OperateCenter.OnRechargeFinishedListener mPayCallback = new OperateCenter.OnRechargeFinishedListener() {
		// Every recharge result, success or not, closes the platform view with 1; isSuccess, role
		// and msg are ignored.
		public void onRechargeFinished(boolean isSuccess, int role, final String msg) {
			// 计费结果
			runOnGLThread(new Runnable() {
				public void run() {
					PlatformFunc.onPlatformViewClose(1);
				}
			});
		}
	};

}
