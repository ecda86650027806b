package com.dalrelia.ko.m4399;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.raldador.ko.DefNotifyManager;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

/** Starts the game as the launcher does, and reads what reached the native side. */
final class Game {

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The notify table is a process-wide singleton: bind it to this test's application. */
    static void newProcess() {
        new DefNotifyManager().setmContext(app());
    }

    static ActivityController<KOFor4399> launch() {
        newProcess();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app().getPackageName());
        ResolveInfo launcher = app().getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        return Robolectric.buildActivity(KOFor4399.class, intent).setup();
    }

    /** The messages of one tag, such as PlatformFunc's "<method> <argument>" lines. */
    static List<String> log(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** The LocalValue file in which the game keeps whether the player has an account. */
    static void account(int isHaveAccount) throws Exception {
        try (FileOutputStream out = app().openFileOutput("LocalValue", Context.MODE_PRIVATE)) {
            out.write(("{\"isHaveAccount\":" + isHaveAccount + "}").getBytes("UTF-8"));
        }
    }

    static List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }
}
