/*
 * Stand-in for the WeChat app on the phone (its sign-in, share and pay service), which is not
 * rebuilt here. install() registers the package com.tencent.mm through Robolectric as the OpenSDK
 * checks it, and this class as WeChat's content provider, which keeps each query that the SDK sends
 * it (mini programs, customer-service chat) in queries. reply() delivers a response the way WeChat
 * does, as an intent to the app's .wxapi activity that the SDK's handleIntent accepts. It makes up
 * no result: the caller hands it the response to send.
 */
package com.tencent.mm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.a.b;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class WeChatApp extends ContentProvider {

    public static final String PACKAGE = ConstantsAPI.WXApp.WXAPP_PACKAGE_NAME;

    /** Each query as its path and arguments, for example "launchWXMiniprogram [wx1, gh_1, ...]". */
    public final List<String> queries = new ArrayList<>();

    /** Installs WeChat, telling the SDK that it supports the given API level. */
    public static WeChatApp install(int supportApi) throws ReflectiveOperationException {
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.signatures = new Signature[] {new Signature((String) signature.get(null))};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", supportApi);
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME",
                PACKAGE + ".PayEntryActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        return Robolectric.setupContentProvider(WeChatApp.class, "com.tencent.mm.sdk.comm.provider");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        queries.add(uri.getLastPathSegment() + " " + Arrays.toString(selectionArgs));
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /** Sends resp back to this app, to .wxapi.WXPayEntryActivity for pay, else .wxapi.WXEntryActivity. */
    public static Activity reply(BaseResp resp) throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        String entry = resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String content = "weixin://resp/" + resp.getType();
        Intent intent = new Intent().setClassName(app.getPackageName(), app.getPackageName() + entry).putExtras(bundle)
                .putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG)
                .putExtra(ConstantsAPI.CONTENT, content)
                .putExtra(ConstantsAPI.SDK_VERSION, Build.SDK_INT)
                .putExtra(ConstantsAPI.APP_PACKAGE, PACKAGE)
                .putExtra(ConstantsAPI.CHECK_SUM, b.a(content, Build.SDK_INT, PACKAGE));
        ActivityInfo target = app.getPackageManager().resolveActivity(intent, 0).activityInfo;
        String name = target.targetActivity != null ? target.targetActivity : target.name;
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
    }
}
