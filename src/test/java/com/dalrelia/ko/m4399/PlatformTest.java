/*
 * Drives SDKFunction as the native side would and reads PlatformFunc's "<method> <argument>" log
 * lines to see what reached native code. OperateCenter answers at once with whatever account
 * setAccount gave it, and each call is followed by idling the main looper so posted work runs. The
 * account is cleared before each launch, so a test is signed in only when it sets one. The
 * back-key tests show two exits: before platform init the game's own dialog, after it the
 * platform's quit answer.
 */
package com.dalrelia.ko.m4399;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Process;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.User;

import com.raldador.ko.SDKFunction;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

/** The native side calls SDKFunction, the platform answers through PlatformFunc. */
@RunWith(RobolectricTestRunner.class)
public class PlatformTest {
    private final OperateCenter platform = OperateCenter.getInstance();
    private ActivityController<KOFor4399> controller;
    private KOFor4399 game;

    @Before
    public void start() {
        // The platform object is a singleton shared across tests, so a leftover account would make
        // sign-in succeed.
        platform.setAccount(null);
        controller = Game.launch();
        game = controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> sent() {
        return Game.log("PlatformFunc");
    }

    /**
     * Signs in as the given user and parses the JSON argument of the last onPlatformLoginSuccess
     * line; any other last line fails the assert with that line as its message.
     */
    private static JSONObject signIn(User user) throws Exception {
        OperateCenter.getInstance().setAccount(user);
        SDKFunction.showPlatformLoginView();
        idle();
        List<String> sent = sent();
        String last = sent.get(sent.size() - 1);
        assertTrue(last, last.startsWith("onPlatformLoginSuccess "));
        return new JSONObject(last.substring("onPlatformLoginSuccess ".length()));
    }

    @Test
    public void platformInitReachesTheNativeSide() {
        SDKFunction.showPlatformInitView();
        idle();

        assertEquals(Collections.singletonList("onPlatformInitSuccess "), sent());
    }

    @Test
    public void failedInitSendsNothingAndBackKeepsTheGamesDialog() throws Exception {
        // The init listener is read by reflection from SDKFunction's static field mInitCallback so
        // the test can report a failed init, which OperateCenter.init never reports.
        Field initCallback = SDKFunction.class.getDeclaredField("mInitCallback");
        initCallback.setAccessible(true);
        ((OperateCenter.OnInitGloabListener) initCallback.get(null)).onInitFinished(false, null);
        idle();
        game.onBackPressed();

        assertTrue(sent().isEmpty());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void signInSendsUserEncodedStateAndNick() throws Exception {
        JSONObject login = signIn(new User("10001", "t=1&s=a b", "hero", "player"));
        assertEquals("10001", login.getString("user"));
        // The state is form-encoded: "=" becomes %3D, "&" becomes %26 and the space becomes "+".
        assertEquals("t%3D1%26s%3Da+b", login.getString("password"));
        assertEquals("hero", login.getString("nikename"));

        // An empty nick falls back to the user's name.
        assertEquals("player", signIn(new User("10002", "s", "", "player")).getString("nikename"));
    }

    @Test
    public void signInWithoutAccountFails() {
        SDKFunction.showPlatformLoginView();
        idle();

        assertEquals(Collections.singletonList("onPlatformLoginFailed "), sent());
    }

    @Test
    public void signOutAndAccountSwitchGoBackToLogin() {
        SDKFunction.showPlatformInitView();
        idle();
        SDKFunction.showPlatformLoginOutView();
        idle();
        platform.switchAccount(new User("10003", "s", "other", "other"));

        // Logout and an account switch each send onPlatformLoginOut.
        assertEquals(Arrays.asList("onPlatformInitSuccess ", "onPlatformLoginOut ", "onPlatformLoginOut "), sent());
    }

    @Test
    public void rechargeAsksForYuanAndClosesTheView() {
        SDKFunction.showPlatformRechargeView("{\"price\":650,\"cpOrder\":\"KO-17\",\"productName\":\"60 gems\"}");
        idle();

        // A price of 650 reaches the platform as 6, the price divided by 100 with the remainder
        // dropped; the view closes with argument 1 even though the recharge comes back unpaid.
        assertEquals(Collections.singletonList("recharge 6 KO-17 60 gems"), Game.log("OperateCenter"));
        assertEquals(Collections.singletonList("onPlatformViewClose 1"), sent());
    }

    @Test
    public void rechargeWithIncompleteJsonSendsNothing() {
        // Without productName the JSON is rejected before recharge is called, so neither the
        // platform nor the native side hears anything.
        SDKFunction.showPlatformRechargeView("{\"price\":650,\"cpOrder\":\"KO-17\"}");
        idle();

        assertTrue(Game.log("OperateCenter").isEmpty());
        assertTrue(sent().isEmpty());
    }

    @Test
    public void backBeforeInitAsksWithTheGamesDialog() throws Exception {
        Game.account(1);
        game.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(game.getString(R.string.exit_dialog_title), shadowOf(dialog).getTitle().toString());
        assertEquals(game.getString(R.string.exit_dialog_message), shadowOf(dialog).getMessage().toString());
        assertEquals(game.getString(R.string.exit_dialog_cancal), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        // Cancel only closes the dialog; the process keeps running.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        game.onBackPressed();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(game.getString(R.string.exit_dialog_ok), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming exit sets the three notify alarms, tells DCAgent and kills the process.
        assertEquals(3, Game.alarms().size());
        assertTrue(Game.log("DCAgent").contains("onKillProcessOrExit"));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void backAfterInitQuitsThroughThePlatform() throws Exception {
        Game.account(1);
        // After platform init, back asks the platform through shouldQuitGame instead of showing a
        // dialog, and its yes finishes the activity.
        SDKFunction.showPlatformInitView();
        idle();

        game.onBackPressed();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null);
        assertTrue(game.isFinishing());
        assertEquals(3, Game.alarms().size());
        assertTrue(Game.log("DCAgent").contains("onKillProcessOrExit"));

        // The process is killed only once the activity is destroyed.
        controller.pause().stop().destroy();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
