/*
 * Checks the app's start-up wiring under Robolectric. The package's launcher intent names
 * MainActivity, building it puts a UnityPlayer first in the content view, and taking the activity
 * through its life cycle reaches the player in order. A second test checks that the generated R
 * ids match the application's icon, its theme, the app name string and the file-provider paths
 * XML.
 */
package com.zenvinex.zjad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStartsMainActivityHostingTheUnityPlayer() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.zenvinex.zjad");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        // setup() has already resumed the activity, so pause, stop and destroy are what remain.
        // The log then holds exactly resume, pause and destroy, which shows that stop passes
        // nothing on to the player.
        controller.pause().stop().destroy();
        List<String> calls = ShadowLog.getLogsForTag(UnityPlayer.TAG).stream().map(log -> log.msg).collect(Collectors.toList());
        assertEquals(List.of("resume", "pause", "destroy"), calls);
    }

    @Test
    public void idsInRNameThePackagedResources() {
        ApplicationInfo app = RuntimeEnvironment.getApplication().getApplicationInfo();
        assertEquals(R.mipmap.app_icon, app.icon);
        assertEquals(R.style.UnityThemeSelector, app.theme);
        assertEquals("zjad", RuntimeEnvironment.getApplication().getString(R.string.app_name));
        // Looking up the entry name, rather than comparing ids, confirms that
        // R.xml.file_provider_paths refers to a packaged resource with that name.
        assertEquals("file_provider_paths", RuntimeEnvironment.getApplication().getResources().getResourceEntryName(R.xml.file_provider_paths));
    }
}
