/*
 * Covers each WeChat job that MainActivity offers Unity: sign-in, the share kinds, mini-program
 * launch, customer-service chat and pay. Each test starts with a fresh activity, WeChat installed
 * at a fixed support level and Game as the Unity object. Requests are read back either from the
 * extras of the started intent or from the provider's queries list. Responses go back through
 * WeChatApp.reply, and the test compares the last new Unity log line, if there is one. data()
 * builds the seven-field argument array that most of these jobs take.
 */
package com.zenvinex.zjad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.WeChatApp;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.AddCardToWXCardPackage;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WeChatTest {

    private WeChatApp weChat;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        InstallAndMarketTest.clearFileProviderRoots();
        // At this support level image shares use content URIs. The image test later installs one
        // level lower to get raw paths.
        weChat = WeChatApp.install(0x27000D00);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.SetWXAppID("wx123", "Game");
    }

    /** data[] as MainActivity's comment lays it out. */
    private static String[] data(String path, String thumb) {
        // As the tests below read it: index 0 picks the scene, 1 is the path or URL, 2 is the
        // image name, share title and chat argument, 3 is the text, 4 is the thumbnail path, 5 is
        // the mini-program user name, and 6 is the mini-program web URL.
        return new String[] {"1", path, "pic.png", "Text", thumb, "gh_mini", "https://example.com/old"};
    }

    private SendMessageToWX.Req sentShare() {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The share request arrives as bundle extras on the started intent; fromBundle rebuilds it
        // so its fields can be checked.
        req.fromBundle(sent().getExtras());
        return req;
    }

    private Intent sent() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // This also shows that the request went to the WeChat package and not to another app.
        assertEquals(WeChatApp.PACKAGE, intent.getComponent().getPackageName());
        return intent;
    }

    /** Has WeChat reply, checks that the reply activity finishes, and gives what Unity heard, if anything. */
    private static String reply(BaseResp resp) throws Exception {
        // Counting first lets a reply that sends nothing to Unity come back as null, instead of
        // repeating an earlier message.
        int before = ShadowLog.getLogsForTag(UnityPlayer.TAG).size();
        // isFinishing shows that the entry activity closes itself after it handles the reply.
        assertTrue(WeChatApp.reply(resp).isFinishing());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(UnityPlayer.TAG);
        return logs.size() == before ? null : logs.get(logs.size() - 1).msg;
    }

    /**
     * Writes a real 40 by 30 PNG so that decoding and thumbnail scaling have pixels to work on.
     * mkdirs covers nested paths such as shareData/pic.png.
     */
    private File image(String path) throws Exception {
        File file = new File(activity.getExternalFilesDir(null), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void loginReachesWeChatAndItsReplyReachesUnity() throws Exception {
        activity.Login("OnLogin", "OnLoginFailed");
        SendAuth.Req req = new SendAuth.Req(sent().getExtras());
        assertEquals("snsapi_userinfo", req.scope);

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "CODE1";
        // errCode starts at zero, which counts as success, so the code goes to the success
        // callback. With a nonzero errCode, errStr goes to the failure callback instead.
        assertEquals("Game.OnLogin(CODE1)", reply(resp));
        resp.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        resp.errStr = "denied";
        assertEquals("Game.OnLoginFailed(denied)", reply(resp));
    }

    @Test
    public void withoutWeChatEveryJobShowsTheToastAndSendsNothing() {
        // Removing the package installed in setUp makes every call below find WeChat missing.
        shadowOf(activity.getPackageManager()).removePackage(WeChatApp.PACKAGE);
        String[] data = data("/x", null);
        activity.Login("a", "b");
        activity.WXShareText(data, "a", "b");
        activity.WXShareImage(data, "a", "b");
        activity.WXShareVideo(data, "a", "b");
        activity.WXShareWeb(data, "a", "b");
        activity.WXShareMiniProgram(data, "a", "b");
        activity.WXLaunchMiniProgram(data, "a", "b");
        activity.WXOpenCustomerServiceChat(data, "a", "b");
        activity.WXPay(data, "a", "b");
        // Nine calls give nine toasts: each job checks for WeChat first and stops there, making no
        // provider query either.
        assertEquals(9, ShadowToast.shownToastCount());
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(weChat.queries.isEmpty());
    }

    @Test
    public void shareTextCarriesTextAndSceneAndItsReplyReachesUnity() throws Exception {
        String[] data = data("/x", null);
        // Empty text is dropped silently, with no intent and, unlike the missing-WeChat case, no
        // toast.
        data[3] = "";
        activity.WXShareText(data, "OnShared", "OnShareFailed");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(ShadowToast.getLatestToast());

        data[3] = "hello";
        activity.WXShareText(data, "OnShared", "OnShareFailed");
        SendMessageToWX.Req req = sentShare();
        assertEquals("hello", ((WXTextObject) req.message.mediaObject).text);
        // The scene comes from data[0], which here gives WXSceneTimeline.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);

        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        // Copying the transaction shows that the success callback receives the transaction id that
        // the activity put on the request.
        resp.transaction = req.transaction;
        assertEquals("Game.OnShared(" + req.transaction + ")", reply(resp));
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        resp.errStr = "cancelled";
        assertEquals("Game.OnShareFailed(cancelled)", reply(resp));
    }

    @Test
    public void shareImageSendsAContentUriFromThisSupportLevelOnAndTheRawPathBelowIt() throws Exception {
        // At the setUp level the image is taken from shareData/pic.png under the external files
        // folder, a name built from data[2]; data[1] is not used.
        File shared = image("shareData/pic.png");
        activity.WXShareImage(data("/unused", null), "a", "b");
        String uri = ((WXImageObject) sentShare().message.mediaObject).imagePath;
        assertTrue(uri, uri.startsWith("content://com.zenvinex.zjad.fileprovider/"));
        // Opening the content URI and comparing sizes shows that it points at the written file and
        // can be read through the provider.
        assertEquals(shared.length(), activity.getContentResolver().openFileDescriptor(android.net.Uri.parse(uri), "r").getStatSize());

        // One support level below the setUp value switches the activity to sending the file path
        // itself, taken from data[1].
        WeChatApp.install(0x27000CFF);
        String raw = image("raw.png").getPath();
        activity.WXShareImage(data(raw, null), "a", "b");
        assertEquals(raw, ((WXImageObject) sentShare().message.mediaObject).imagePath);

        // At the lower level a missing file gives the image-missing toast with its path, and
        // nothing is sent.
        activity.WXShareImage(data("/missing.png", null), "a", "b");
        assertEquals("图片不存在， path = /missing.png", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void shareWebVideoAndMiniProgramCarryTheirFieldsAndThumbnail() throws Exception {
        // Index 4 names a missing thumbnail here, so the web share goes out with no thumbData
        // instead of failing.
        String[] data = data("https://example.com/page", "/missing.png");
        activity.WXShareWeb(data, "a", "b");
        SendMessageToWX.Req req = sentShare();
        assertEquals(data[1], ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("pic.png", req.message.title);
        assertNull(req.message.thumbData);

        activity.WXShareVideo(data, "a", "b");
        assertEquals(data[1], ((WXVideoObject) sentShare().message.mediaObject).videoUrl);

        // A real 40 by 30 thumbnail comes back as 150 by 150 thumbData, so the activity scales it
        // to a fixed square whatever its aspect.
        data[4] = image("thumb.png").getPath();
        activity.WXShareMiniProgram(data, "a", "b");
        req = sentShare();
        WXMiniProgramObject mini = (WXMiniProgramObject) req.message.mediaObject;
        assertEquals(data[6], mini.webpageUrl);
        // startsWith leaves room for the activity to append to the user name and the path.
        assertTrue(mini.userName.startsWith("gh_mini") && mini.path.startsWith(data[1]));
        Bitmap thumb = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length);
        assertEquals(150, thumb.getWidth());
        assertEquals(150, thumb.getHeight());
    }

    @Test
    public void miniProgramAndCustomerServiceReachWeChatAndTheirRepliesReachUnity() throws Exception {
        String[] data = data("/page", null);
        activity.WXLaunchMiniProgram(data, "OnLaunched", "OnLaunchFailed");
        // Mini-program launch reaches WeChat as a provider query rather than an intent. Its
        // arguments are the app ID, data[5], data[1] and two further values.
        assertEquals(List.of("launchWXMiniprogram [wx123, gh_mini, /page, 0, ]"), weChat.queries);
        WXLaunchMiniProgram.Resp launched = new WXLaunchMiniProgram.Resp();
        launched.transaction = "t19";
        assertEquals("Game.OnLaunched(t19)", reply(launched));

        activity.WXOpenCustomerServiceChat(data, "OnChat", "OnChatFailed");
        // Customer-service chat is also a query, carrying the app ID, data[2] and data[1].
        assertEquals("openCustomerServiceChat [wx123, pic.png, /page]", weChat.queries.get(1));
        WXOpenCustomerServiceChat.Resp chat = new WXOpenCustomerServiceChat.Resp();
        chat.errCode = BaseResp.ErrCode.ERR_COMM;
        chat.errStr = "no chat";
        assertEquals("Game.OnChatFailed(no chat)", reply(chat));
        // A reply type that the activity doesn't route, such as adding a card, leaves no new Unity
        // message.
        assertNull(reply(new AddCardToWXCardPackage.Resp()));
    }

    @Test
    public void payReachesWeChatAndItsReplyReachesUnityThroughThePayEntry() throws Exception {
        // Pay reads the array in its own order: app ID, partner, prepay ID, package, nonce,
        // timestamp and sign, as the next assertion maps them.
        String[] data = {"wxpay", "partner", "prepay", "Sign=WXPay", "nonce", "1700000000", "sign"};
        activity.WXPay(data, "OnPaid", "OnPayFailed");
        PayReq req = new PayReq();
        req.fromBundle(sent().getExtras());
        assertEquals(String.join(",", data), String.join(",", req.appId, req.partnerId, req.prepayId, req.packageValue,
                req.nonceStr, req.timeStamp, req.sign));

        PayResp resp = new PayResp();
        // Pay callbacks carry the errCode, not a code or a transaction: 0 on success and -2 when
        // the user cancels.
        assertEquals("Game.OnPaid(0)", reply(resp));
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        assertEquals("Game.OnPayFailed(-2)", reply(resp));
    }
}
