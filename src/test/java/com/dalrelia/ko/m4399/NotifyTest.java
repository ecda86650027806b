/*
 * Checks the notification flow under Robolectric: each test launches the game, writes the
 * LocalValue account flag, stops the activity and inspects the alarms left behind. An alarm is
 * matched to its notify entry by the int extra "id" of its saved intent. Sending one and idling
 * the main looper shows that entry's notification and plays its sound. The last test writes a gzip
 * table into the files folder and re-reads it through the process-wide manager to see which table
 * init loads.
 */
package com.dalrelia.ko.m4399;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.raldador.ko.DefNotifyManager;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

/** The notify table, the alarms set when the game stops, and the notifications they show. */
@RunWith(RobolectricTestRunner.class)
public class NotifyTest {
    private ActivityController<KOFor4399> controller;
    private Context app;

    @Before
    public void start() {
        // Each test starts from a fresh launch, which also rebinds the notify singleton to this
        // test's application.
        controller = Game.launch();
        app = Game.app();
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Returns the alarm whose pending intent carries the given entry id, reading 0 when the extra
     * is absent; no match fails the test instead of returning null.
     */
    private ShadowAlarmManager.ScheduledAlarm alarmFor(int id) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : Game.alarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("id", 0) == id) {
                return alarm;
            }
        }
        throw new AssertionError("no alarm for " + id);
    }

    @Test
    public void stopWithAccountSetsAnAlarmPerEntryAndStartCancelsThem() throws Exception {
        Game.account(1);
        long stopped = System.currentTimeMillis();
        // Stopping with isHaveAccount 1 is what schedules the alarms.
        controller.pause().stop();

        // One alarm for entry 1's delay and one for each of entry 2's two delays.
        assertEquals(3, Game.alarms().size());
        assertTrue(Game.log("PlatformFunc").contains("transformExtDataJ2C 1 {\"id\":1}"));
        ShadowAlarmManager.ScheduledAlarm daily = alarmFor(1);
        // Entry 1 repeats daily, 24 × 3600 × 1000 = 86,400,000 ms, and first fires no sooner than
        // one minute after the stop.
        assertEquals(24 * 3600 * 1000L, daily.getIntervalMs());
        assertTrue(daily.getTriggerAtMs() >= stopped + 60 * 1000L);
        // Entry 2's alarms fire once, so their interval is 0.
        assertEquals(0, alarmFor(2).getIntervalMs());

        // Starting the activity again cancels every alarm set at the stop.
        controller.restart();
        assertTrue(Game.alarms().isEmpty());
    }

    @Test
    public void stopWithoutAccountSetsNoAlarm() throws Exception {
        Game.account(0);
        controller.pause().stop();

        assertTrue(Game.alarms().isEmpty());
    }

    @Test
    public void alarmShowsTheEntrysNotification() throws Exception {
        Game.account(1);
        controller.pause().stop();

        alarmFor(1).operation.send();
        // The broadcast is delivered on the main looper, so it must be idled before the
        // notification exists.
        shadowOf(Looper.getMainLooper()).idle();

        Notification notification = notifications().getNotification(1);
        assertEquals("体力已满", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("您的体力已经恢复满了，快来战斗吧！", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.ic_launcher, notification.icon);
        assertEquals(KOFor4399.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(Game.log("Cocos2dxMusic").contains("playBackgroundMusic sound/notify.mp3 false"));
    }

    @Test
    public void broadcastWithAnotherActionShowsNothing() throws Exception {
        Game.account(1);
        controller.pause().stop();
        Intent intent = shadowOf(alarmFor(1).operation).getSavedIntent();
        // With the action changed to the package name plus ".2", the receiver ignores the intent.
        intent.setAction(app.getPackageName() + ".2");

        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, notifications().size());
    }

    @Test
    public void tableInTheUpdateFolderWinsOverTheAsset() throws Exception {
        File table = new File(app.getFilesDir(), "Resources/data/notify.xd");
        table.getParentFile().mkdirs();
        // The table is gzip around DataOutputStream fields: a "notify" header, a version string,
        // an entry count of 1, then the fields of one entry whose id is 7.
        try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(new FileOutputStream(table)))) {
            out.writeUTF("notify");
            out.writeUTF("1");
            out.writeInt(1);
            out.writeInt(7);
            out.writeUTF("sound/update.mp3");
            out.writeInt(7);
            out.writeUTF("update");
            out.writeUTF("from the update folder");
            out.writeUTF("09:00");
            out.writeInt(0);
            out.writeInt(0);
        }
        // The manager is a process-wide singleton, so it is rebound and init is run again to read
        // the new file.
        Game.newProcess();
        DefNotifyManager manager = DefNotifyManager.getInstance(app);
        manager.init();

        // The single entry from the update folder replaces the two entries of the packaged table.
        assertEquals(1, manager._num);
        assertEquals("update", manager.getDataById(7)._title);

        // A file that is not gzip makes the read fail: the table stays empty rather than falling
        // back to the packaged one, and BaseManager logs the failure.
        Files.write(table.toPath(), "not gzip".getBytes("UTF-8"));
        Game.newProcess();
        manager = DefNotifyManager.getInstance(app);
        manager.init();

        assertEquals(0, manager._num);
        assertTrue(Game.log("BaseManager").contains("读取配置文件:data/notify.xd失败."));
    }
}
