/*
 * Handles the alarm broadcasts that ko.gamenNotify schedules and turns each into a system
 * notification. The intent's action must equal "<package>.<id>" and its extras carry the activity
 * class name, icon and record id. The record is looked up through DefNotifyManager, which parses
 * notify.xd first if this process has no instance yet. Tapping the notification launches the named
 * activity, and the record's sound is played once through Cocos2dxMusic.
 */
package com.raldador.ko;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxMusic;

public class NotifyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent i) {
        showNotify(context, i);
    }

    /**
     * 根据Intent中的数据，设置系统notify
     *
     * @param context Context
     * @param i       Intent
     */
    private void showNotify(Context context, Intent i) {
        Log.i("notify", "send intent:" + i.getAction());
        Log.i("notify", "package name:" + context.getPackageName());
        // Expects the extras bundle that ko.gamenNotify attaches. A missing int key reads as 0.
        Bundle bundle = i.getExtras();
        String mActivityClassName = bundle.getString("mActivityClassName");
        int mNotifyIcon = bundle.getInt("mNotifyIcon");
        int NotifyId = bundle.getInt("id");
        Log.e("notify", "notifyId:" + NotifyId);
        // For package p and id 7 only action "p.7" passes, compared ignoring case. Other
        // broadcasts reaching this receiver are ignored.
        if ((context.getPackageName() + "." + NotifyId).equalsIgnoreCase(i.getAction())) {
            DefNotify notifyData = DefNotifyManager.getInstance(context.getApplicationContext()).getDataById(NotifyId);
            if (notifyData != null) {
                NotificationManager appNM = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                Notification notify;
                Intent intent = new Intent();
                intent.setAction("android.intent.action.MAIN");
                intent.addCategory("android.intent.category.LAUNCHER");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                // Targets the activity class named in the extras inside this app's package, so
                // taps open the game rather than a chooser.
                intent.setComponent(new ComponentName(context.getPackageName(), mActivityClassName));
                // Request code 0 and flags 0 mean every notification shares one PendingIntent for
                // this launch intent.
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
                notify = new Notification();
                notify.icon = mNotifyIcon;
                notify.tickerText = notifyData._content;
                notify.when = System.currentTimeMillis();
                notify.setLatestEventInfo(context, notifyData._title, notify.tickerText, contentIntent);
                notify.number = 0;
                // FLAG_AUTO_CANCEL removes the notification when the user taps it.
                notify.flags |= Notification.FLAG_AUTO_CANCEL;
                // The notification id is _type rather than _id, so records sharing a _type replace
                // one another's notification.
                appNM.cancel(notifyData._type);
                appNM.notify(notifyData._type, notify);
                Cocos2dxMusic music = new Cocos2dxMusic(context.getApplicationContext());
                // The second argument false plays _sound once without looping.
                music.playBackgroundMusic(notifyData._sound, false);
            }
        }
    }
}
