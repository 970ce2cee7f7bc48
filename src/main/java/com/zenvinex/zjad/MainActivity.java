/*
 * Bridges a Unity game to the WeChat Open SDK, the Android package installer and app stores,
 * through public methods that Unity calls. SetWXAppID must run first: it creates the shared IWXAPI
 * that every WeChat method uses, and it stores the app id and the Unity object name in WXUtil's
 * static fields. Each WeChat method checks that WeChat is installed, re-registers the app, records
 * the success and failure callback names in WXUtil, then builds one request from a positional
 * string array and sends it. APK installation runs as a chain through installApk, the permission
 * callback and the settings-screen result, which share the apkFile field.
 */
package com.zenvinex.zjad;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.zenvinex.zjad.playerActivity.UnityPlayerActivity;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class MainActivity extends UnityPlayerActivity {

    //微信分享的缩略图大小
    private static final int THUMB_SIZE = 150;

    /**
     * Request codes that route onRequestPermissionsResult and onActivityResult back into the
     * install chain; the two must stay distinct.
     */
    private static final int INSTALL_PACKAGES_REQUESTCODE = 10011;
    private static final int GET_UNKNOWN_APP_SOURCES = 10012;

    /**
     * Set by InstallApk and read later by installApk, possibly after the permission or settings
     * round trip, so it always holds the most recently requested file.
     */
    private File apkFile;       //安装文件

    /**
     * Null until SetWXAppID creates it; every WeChat method dereferences it with no null check, so
     * calling one before SetWXAppID throws.
     */
    public IWXAPI api = null;
    /**
     * 开始走流程
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Creates the API object only once and reuses it on later calls, but registers the id on every
     * call, so a new appId is registered on the existing object. unity_obj names the Unity
     * GameObject that GoToAppMarket sends its replies to.
     */
    public void SetWXAppID(String appId, String unity_obj)
    {
        WXUtil.APP_ID = appId;
        WXUtil.UNITY_OBJ = unity_obj;
        if(api == null)
        {
            api = WXAPIFactory.createWXAPI(this, WXUtil.APP_ID, true);
        }
        api.registerApp(WXUtil.APP_ID);
    }

    public void SetWXOpenID(String openId)
    {
        // The stored open id is attached as userOpenId to image, video, web and mini-program share
        // requests.
        WXUtil.OPEN_ID = openId;
    }

    /*微信登录*/
    public void Login(String callbak,String failed) {
        // When WeChat is missing, a toast is shown and the method returns before the callback
        // names are recorded, so the earlier names stay in WXUtil.
        if (!api.isWXAppInstalled()) {
            Toast.makeText(this, "未安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        api.registerApp(WXUtil.APP_ID);
        // These names overwrite the pair from any earlier request, so only the latest request's
        // callbacks are kept.
        WXUtil.SUCCESS_CALLBACK = callbak;
        WXUtil.FAILED_CALLBACK = failed;

        SendAuth.Req req = new SendAuth.Req();
        // The scope asks for user-info authorization, and state is a fixed string rather than a
        // per-request value.
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        try {
            api.sendReq(req);
        } catch (Exception e) {
            Toast.makeText(this, "微信登录授权异常:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public void WXShareText(String[] data, String callbak,String failed) {

        // Share methods read a positional array in which data[0] is the scene as an integer
        // string; here data[3] is the text. A null or empty text returns before the install check,
        // so no toast is shown.
        String text = data[3];
        if(text == null || text.length() == 0)
        {
            return;
        }
        if (!api.isWXAppInstalled()) {
            Toast.makeText(this, "未安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        api.registerApp(WXUtil.APP_ID);
        WXUtil.SUCCESS_CALLBACK = callbak;
        WXUtil.FAILED_CALLBACK = failed;
        // 初始化一个 WXTextObject 对象
        WXTextObject textObj = new WXTextObject();
        textObj.text = text;

        // 用 WXTextObject 对象初始化一个 WXMediaMessage 对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        // 发送文本类型的消息时，title 字段不起作用
        msg.description = text;

        // 构造一个 Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text"); // transaction 字段用于唯一标识一个请求
        req.message = msg;
        // Integer.parseInt throws NumberFormatException on a non-numeric scene, and this happens
        // outside the try block, so the exception reaches the caller.
        req.scene = Integer.parseInt(data[0]);

        // 调用 api 接口，发送数据到微信
        try {
            api.sendReq(req);
        } catch (Exception e) {
            Toast.makeText(this, "分享文本异常:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    /*
    *分享图片
     */
    public void WXShareImage(String[] data, String callbak,String failed) {

        if (!api.isWXAppInstalled()) {
            Toast.makeText(this, "未安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        api.registerApp(WXUtil.APP_ID);
        WXUtil.SUCCESS_CALLBACK = callbak;
        WXUtil.FAILED_CALLBACK = failed;

        // data[1] is a direct file path, used on older WeChat versions; newer versions get a
        // content Uri built from data[2], a file name inside the app's external files shareData
        // folder.
        String filePath = data[1];

        // Compares WeChat's reported API level with a fixed threshold. At or above it, the image
        // goes out as a FileProvider Uri with read access granted to WeChat; below it, the raw
        // path is used after an existence check.
        if (api.getWXAppSupportAPI() >= 0x27000D00) {
            String shareDataPath = getExternalFilesDir(null) + "/shareData/";
            String path = shareDataPath + data[2];
            File file = new File(path);
            filePath =  getFileUri(file);
        } else {
            File file = new File(filePath);
            if (!file.exists()) {
                Toast.makeText(this,"图片不存在， path = " + filePath,Toast.LENGTH_LONG).show();
                return;
            }
        }

        WXImageObject imgObj = new WXImageObject();
        imgObj.setImagePath(filePath);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        //分享的缩略图，压缩后传输
        SetThumbBmp(data[4],msg);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = Integer.parseInt(data[0]);
        // userOpenId is whatever SetWXOpenID last stored, and it is null if that method was never
        // called.
        req.userOpenId = WXUtil.OPEN_ID;
        try {
            api.sendReq(req);
        } catch (Exception e) {
            Toast.makeText(this, "分享图片异常:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    /*
    *分享视频
     */
    public void WXShareVideo(String[] data, String callbak,String failed) {
        if (!api.isWXAppInstalled()) {
            Toast.makeText(this, "未安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        api.registerApp(WXUtil.APP_ID);
        WXUtil.SUCCESS_CALLBACK = callbak;
        WXUtil.FAILED_CALLBACK = failed;

        WXVideoObject video = new WXVideoObject();
        // For video, data[1] is the video URL, data[2] the title, data[3] the description and
        // data[4] a local thumbnail path; web shares use the same layout with a page URL.
        video.videoUrl = data[1];

        WXMediaMessage msg = new WXMediaMessage(video);
        msg.title = data[2];
        msg.description = data[3];

        SetThumbBmp(data[4],msg);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("video");
        req.message = msg;
        req.scene = Integer.parseInt(data[0]);
        req.userOpenId = WXUtil.OPEN_ID;
        try {
            api.sendReq(req);
        } catch (Exception e) {
            Toast.makeText(this, "分享视频异常:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    /*
    *分享网址
     */
    public void WXShareWeb(String[] data, String callbak,String failed) {
        if (!api.isWXAppInstalled()) {
            Toast.makeText(this, "未安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        api.registerApp(WXUtil.APP_ID);
        WXUtil.SUCCESS_CALLBACK = callbak;
        WXUtil.FAILED_CALLBACK = failed;

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = data[1];
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = data[2];
        msg.description = data[3];

        SetThumbBmp(data[4],msg);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = Integer.parseInt(data[0]);
        req.userOpenId = WXUtil.OPEN_ID;
        try {
            api.sendReq(req);
        } catch (Exception e) {
            Toast.makeText(this, "分享网址异常:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /*
    *分享微信小程序
     */
    public void WXShareMiniProgram(String[] data, String callbak,String failed) {
        if (!api.isWXAppInstalled()) {
            Toast.makeText(this, "未安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        api.registerApp(WXUtil.APP_ID);
        WXUtil.SUCCESS_CALLBACK = callbak;
        WXUtil.FAILED_CALLBACK = failed;
        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        // Mini-program shares also read data[5] as the program's id and data[6] as a web link for
        // older WeChat versions, on top of the usual path, title, description and thumbnail slots.
        miniProgramObj.webpageUrl = data[6]; // 兼容低版本的网页链接
        miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;// 正式版:0，测试版:1，体验版:2
        miniProgramObj.userName = data[5];     // 小程序原始id
        miniProgramObj.path = data[1];            //小程序页面路径；对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar"
        miniProgramObj.withShareTicket = true;
        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        msg.title = data[2];                    // 小程序消息title
        msg.description = data[3];               // 小程序消息desc

        SetThumbBmp(data[4],msg);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("miniProgram");
        req.message = msg;
        req.scene = Integer.parseInt(data[0]);
        req.userOpenId = WXUtil.OPEN_ID;
        try {
            api.sendReq(req);
        } catch (Exception e) {
            Toast.makeText(this, "分享小程序异常:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public void WXLaunchMiniProgram(String[] data, String callbak,String failed) {
        if (!api.isWXAppInstalled()) {
            Toast.makeText(this, "未安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        api.registerApp(WXUtil.APP_ID);
        WXUtil.SUCCESS_CALLBACK = callbak;
        WXUtil.FAILED_CALLBACK = failed;
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        // A launch reads only data[5] and data[1]; the type is fixed to release, so development or
        // trial builds cannot be opened from here.
        req.userName = data[5]; // 填小程序原始id
        req.path = data[1];////拉起小程序页面的可带参路径，不填默认拉起小程序首页，对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar"。
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        try {
            api.sendReq(req);
        } catch (Exception e) {
            Toast.makeText(this, "跳转小程序异常:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /*用于客服接入*/
    public void WXOpenCustomerServiceChat(String[] data, String callbak,String failed) {
        if (!api.isWXAppInstalled()) {
            Toast.makeText(this, "未安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        api.registerApp(WXUtil.APP_ID);
        WXUtil.SUCCESS_CALLBACK = callbak;
        WXUtil.FAILED_CALLBACK = failed;
        WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
        // data[1] is the customer-service URL and data[2] the corp id.
        req.corpId = data[2];
        req.url = data[1];
        try {
            api.sendReq(req);
        } catch (Exception e) {
            Toast.makeText(this, "跳转客服:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /*支付*/
    public void WXPay(String[] data, String callbak,String failed) {
        if (!api.isWXAppInstalled()) {
            Toast.makeText(this, "未安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        api.registerApp(WXUtil.APP_ID);
        WXUtil.SUCCESS_CALLBACK = callbak;
        WXUtil.FAILED_CALLBACK = failed;
        PayReq request = new PayReq();
        // Payment expects a seven-element array in this exact order: app id, partner id, prepay
        // id, package, nonce, timestamp and signature. Nothing is parsed, and the app id comes
        // from data rather than WXUtil.APP_ID.
        request.appId =  data[0];
        request.partnerId = data[1];
        request.prepayId= data[2];
        request.packageValue = data[3];
        request.nonceStr= data[4];
        request.timeStamp= data[5];
        request.sign =data[6];
        try {
            api.sendReq(request);
        } catch (Exception e) {
            Toast.makeText(this, "支付异常:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private String buildTransaction(final String type) {
        // Appends the current time in milliseconds to the type, so type "img" at millis 1234 gives
        // "img1234", and a null type gives only the digits. Two calls with the same type in the
        // same millisecond produce equal ids.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 使用FileProvider，获取文件的Uri，并授权微信读取
     *
     * @return 转换后的文件地址
     */
    private String getFileUri(File outFile) {
        // Returns null when the file is missing. The authority must match the FileProvider
        // declared for this package, and read permission is granted to WeChat's package so that
        // WeChat can open the Uri.
        if (outFile != null && outFile.exists()) {
            String authority = getPackageName() + ".fileprovider";
            Uri fileUri = FileProvider.getUriForFile(this, authority, outFile);
            grantUriPermission("com.tencent.mm", fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return fileUri.toString();
        } else {
            return null;
        }
    }

    //分享的缩略图，压缩后传输
    private void SetThumbBmp(String path,WXMediaMessage msg)
    {
        // 设置缩略图
        if(path != null && path != "")
        {
            // Returns silently when the file is absent, leaving thumbData unset. The thumbnail is
            // always 150 by 150, so non-square images are stretched; the decoded original is
            // recycled at once, and bmpToByteArray recycles the scaled copy.
            File file = new File(path);
            if (file.exists()) {
                Bitmap bmp = BitmapFactory.decodeFile(path);
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
                bmp.recycle();
                msg.thumbData = WXUtil.bmpToByteArray(thumbBmp, true);
            }
        }
    }

    /**
     * Starts the install chain: a missing file ends it with a toast, otherwise checkAndroidO
     * decides whether to install now or ask for permission first.
     */
    public void InstallApk(String apkPath){
        apkFile = new File(apkPath);
        if(!apkFile.exists()){
            Toast.makeText(this,"文件不存在",Toast.LENGTH_SHORT).show();
            return;
        }
        checkAndroidO();
    }
    private void installApk(){
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        // The grant flag lets the installer read the FileProvider Uri, and NEW_TASK starts the
        // installer in its own task.
        installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri apkUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apkFile);
        installIntent.addCategory(Intent.CATEGORY_DEFAULT);
        installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        startActivity(installIntent);
    }
    /**
     *  当系统大于等于26时候判断 权限是否打开,不等于时候直接安装
     */
    private void checkAndroidO() {
        // Devices on API 26 or later need permission to install unknown apps before installing;
        // older devices install directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (getPackageManager().canRequestPackageInstalls()) {
                installApk();
            } else {
                //请求安装未知应用来源的权限
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, INSTALL_PACKAGES_REQUESTCODE);
            }
        } else {
            installApk();
        }
    }

    /**
     * 检查到版本大于O（8.0） 申请权限的回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If the request is denied or returns an empty result, the user is sent to this app's
        // unknown-sources settings page, and its result arrives in onActivityResult.
        switch (requestCode) {
            case INSTALL_PACKAGES_REQUESTCODE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    installApk();
                } else {
                    Uri packageURI = Uri.parse("package:" + getPackageName());
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                    startActivityForResult(intent, GET_UNKNOWN_APP_SOURCES);
                }
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case GET_UNKNOWN_APP_SOURCES: {
                // resultCode is ignored. Returning from settings installs only if the permission
                // is now on; otherwise nothing is asked again until the next InstallApk call.
                if (getPackageManager().canRequestPackageInstalls()) {
                    installApk();
                }
                break;
            }
            default: {

            }
        }
    }

    /*跳转到指定市场*/
    public void GoToAppMarket(String[] packageNames, String callbak){
        try {
            // Lists every installed activity that handles a market link for this app's own
            // package; packageNames filters which store apps are acceptable.
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri );
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PackageManager packageManager = getPackageManager();
            List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(
                    goToMarket, 0);
            List<String> target_packages = Arrays.asList(packageNames);
            if (resolveInfoList.size() > 0) {
                for (int i = 0; i < resolveInfoList.size(); i++) {
                    ResolveInfo bean = resolveInfoList.get(i);
                    String packageName = bean.activityInfo.packageName;
                    // Only the installed package name is lowercased, so entries in packageNames
                    // must be lowercase to match. The first match in resolver order is launched
                    // explicitly, and Unity then gets "true".
                    if (target_packages.contains(packageName.toLowerCase())) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.setComponent(new ComponentName(packageName, bean.activityInfo.name));
                        startActivity(intent);
                        UnityPlayer.UnitySendMessage(WXUtil.UNITY_OBJ, callbak, "true");
                        return;
                    }
                }
            }
            // No match, an empty resolver list or any exception sends "false" to the same callback
            // on WXUtil.UNITY_OBJ.
            UnityPlayer.UnitySendMessage(WXUtil.UNITY_OBJ, callbak, "false");
        }catch (Exception e)
        {
            e.printStackTrace();
            UnityPlayer.UnitySendMessage(WXUtil.UNITY_OBJ, callbak, "false");
        }
    }
}
