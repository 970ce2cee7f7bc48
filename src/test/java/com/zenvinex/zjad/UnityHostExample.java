/*
 * Runs the start-up path end to end as a readable example: it asserts nothing and prints each
 * stage to standard output. The activity is built from the launcher intent, then the app ID and
 * target object are set the way a Unity script would set them. Login is called twice, so the
 * printout shows the toast from the first attempt, the intent sent once WeChat is installed, and
 * every message Unity heard after the sign-in reply.
 */
package com.zenvinex.zjad;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.tencent.mm.WeChatApp;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: Android launches the launcher activity, then a Unity script signs in with WeChat, first
 * on a phone without WeChat, then with the WeChat stand-in installed.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.zenvinex.zjad");
        MainActivity game = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // The first child of the content view is the view the activity set as its content, here
        // the Unity player.
        System.out.println("started " + launch.getComponent().getClassName() + ", showing " + ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0).getClass().getName());

        game.SetWXAppID("wx0123456789abcdef", "WeChatManager");
        game.Login("OnLoginSuccess", "OnLoginFailed");
        System.out.println("without WeChat the screen shows: " + ShadowToast.getTextOfLatestToast());

        // Registers WeChat at the level that the bundled SDK itself reports, so the second Login
        // gets through to WeChat.
        WeChatApp.install(Build.SDK_INT);
        game.Login("OnLoginSuccess", "OnLoginFailed");
        System.out.println("request sent to WeChat: " + shadowOf(game).getNextStartedActivity());
        SendAuth.Resp signedIn = new SendAuth.Resp();
        signedIn.code = "code-from-wechat";
        // reply builds and runs the app's WeChat entry activity, which passes the code on to Unity
        // as WeChatManager.OnLoginSuccess(code-from-wechat).
        WeChatApp.reply(signedIn);
        // The log also holds the resume from setup, so that line prints before the sign-in
        // callback.
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            System.out.println("Unity: " + log.msg);
        }
    }
}
