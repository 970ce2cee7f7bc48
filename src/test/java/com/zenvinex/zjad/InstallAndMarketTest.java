/*
 * Drives MainActivity's APK install and app-market entry points under Robolectric, and checks what
 * they start and what they send to Unity. setUp clears FileProvider's cached roots before it
 * builds a fresh activity, and WeChatTest reuses that helper. The install test walks one file
 * through the whole permission flow: a missing file, the permission request, a denial that opens
 * the unknown-sources settings screen, a return from settings while still blocked, a return after
 * install rights are granted, and then a direct grant. The market test checks that nothing starts
 * when no listed package can show the details link, and that a listed one that can is opened. It
 * reads Unity's callbacks from the log.
 */
package com.zenvinex.zjad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class InstallAndMarketTest {

    private MainActivity activity;

    /** FileProvider keeps its roots across tests, while each test gets a new files folder. */
    static void clearFileProviderRoots() throws ReflectiveOperationException {
        // Reads FileProvider's private static cache through reflection. getDeclaredField throws
        // NoSuchFieldException if no field of that name exists, and the cast on the next lines
        // assumes the field holds a Map.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Before
    public void setUp() throws Exception {
        // The clearing has to come before the activity is built, so that this test's first
        // getUriForFile reads its roots from this test's files folder.
        clearFileProviderRoots();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Takes the next started intent, so each call uses up one start. It expects a view intent with
     * the APK MIME type, carrying the FileProvider content URI of apk and a read grant for the
     * receiver.
     */
    private void assertInstallerStarted(File apk) {
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(FileProvider.getUriForFile(activity, "com.zenvinex.zjad.fileprovider", apk), install.getData());
        // Masking with the flag, rather than comparing the whole value, lets the intent carry
        // other flags as well.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void installApkAsksForThePermissionThenStartsTheInstaller() throws Exception {
        // A path that doesn't exist ends at the missing-file toast, and nothing is started.
        activity.InstallApk("/missing.apk");
        assertEquals("文件不存在", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        File apk = new File(activity.getExternalFilesDir(null), "game.apk");
        assertTrue(apk.createNewFile());
        activity.InstallApk(apk.getPath());
        // A fresh Robolectric package manager reports no install rights, so InstallApk asks for
        // REQUEST_INSTALL_PACKAGES with request code 10011 instead of starting the installer.
        assertEquals(10011, shadowOf(activity).getLastRequestedPermission().requestCode);
        String[] permissions = {Manifest.permission.REQUEST_INSTALL_PACKAGES};
        // Draining this start lets the next getNextStartedActivityForResult see only what the
        // activity itself starts.
        shadowOf(activity).getNextStartedActivityForResult(); // the system's permission dialog

        // A denied result sends the user to the per-app unknown-sources settings screen. That
        // screen is started for result with code 10012 and the app's own package URI.
        activity.onRequestPermissionsResult(10011, permissions, new int[] {PackageManager.PERMISSION_DENIED});
        IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10012, settings.requestCode);
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
        assertEquals(Uri.parse("package:com.zenvinex.zjad"), settings.intent.getData());
        // On return the activity checks install rights again. While they are still missing, it
        // neither starts the installer nor reopens settings.
        activity.onActivityResult(10012, Activity.RESULT_CANCELED, null); // back, still not allowed
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // Granting install rights and then returning with RESULT_CANCELED again shows that the
        // rights check decides whether the installer starts, not the result code.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        activity.onActivityResult(10012, Activity.RESULT_CANCELED, null);
        assertInstallerStarted(apk);

        // A granted permission result starts the installer at once. No path is passed here, so the
        // activity must still hold the APK path from the earlier InstallApk call.
        activity.onRequestPermissionsResult(10011, permissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertInstallerStarted(apk);
    }

    @Test
    public void goToAppMarketOpensTheFirstListedMarket() {
        // Sets Game as the Unity object that the market callbacks are addressed to.
        activity.SetWXAppID("wx123", "Game");
        ResolveInfo market = new ResolveInfo();
        market.activityInfo = new ActivityInfo();
        market.activityInfo.packageName = "com.market";
        market.activityInfo.name = "com.market.Details";
        Intent details = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.zenvinex.zjad"));
        // Only com.market resolves the details link for this package; com.other has no matching
        // activity.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(details, market);

        // None of the listed packages can show the details page, so nothing starts and Unity gets
        // OnMarket(false).
        activity.GoToAppMarket(new String[] {"com.other"}, "OnMarket");
        assertNull(shadowOf(activity).getNextStartedActivity());
        // com.other is skipped and the next listed package that resolves is opened, with the same
        // market URI.
        activity.GoToAppMarket(new String[] {"com.other", "com.market"}, "OnMarket");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.market.Details", started.getComponent().getClassName());
        assertEquals(details.getData(), started.getData());

        // The last two Unity messages are the results of the two calls, in order, each formatted
        // as object.method(argument).
        List<ShadowLog.LogItem> heard = ShadowLog.getLogsForTag(UnityPlayer.TAG);
        assertEquals("Game.OnMarket(false)", heard.get(heard.size() - 2).msg);
        assertEquals("Game.OnMarket(true)", heard.get(heard.size() - 1).msg);
    }
}
