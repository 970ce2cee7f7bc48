/*
 * Receives WeChat SDK results for this app and passes each result on to a Unity scene object.
 * onCreate creates the API handle from WXUtil.APP_ID, registers it, and hands the launching intent
 * to handleIntent with this activity as the handler, which leads to an onResp call. onResp chooses
 * the success or failure Unity callback from the response type and error code, and sends a string
 * payload through UnitySendMessage. Every branch then finishes the activity.
 */
package com.zenvinex.zjad.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.zenvinex.zjad.WXUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{

    //微信api
	public IWXAPI api = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //若为空 则需要创建api
        if(api == null) {
            // api is an instance field, so on each new activity it is still null here and a handle
            // is created on every onCreate.
            api = WXAPIFactory.createWXAPI(this, WXUtil.APP_ID);
        }
        api.registerApp(WXUtil.APP_ID);
        // The intent from WeChat carries the result; handleIntent decodes it and calls onReq or
        // onResp on this handler.
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {

        //微信回调消息
        switch (baseResp.getType()) {

            //微信验证消息返回判断
            case ConstantsAPI.COMMAND_SENDAUTH:
                //errCode 为0证明成功，否则就是登陆失败，errStr为错误消息
                if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                    // The cast is valid only for auth responses, so it stays inside the SENDAUTH
                    // success branch; Unity receives the authorization code.
                    SendAuth.Resp authResp = (SendAuth.Resp) baseResp;
                    UnityPlayer.UnitySendMessage(WXUtil.UNITY_OBJ, WXUtil.SUCCESS_CALLBACK, authResp.code);
                } else {
                    UnityPlayer.UnitySendMessage(WXUtil.UNITY_OBJ, WXUtil.FAILED_CALLBACK, baseResp.errStr);
                }
                this.finish();
                break;

            //微信支付返回结果，回传errCode
            case ConstantsAPI.COMMAND_PAY_BY_WX:
                if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                    // Payment sends the numeric error code as text, for example "0" on success; on
                    // failure it sends the nonzero code, not errStr.
                    UnityPlayer.UnitySendMessage(WXUtil.UNITY_OBJ, WXUtil.SUCCESS_CALLBACK, String.valueOf(baseResp.errCode));
                    this.finish();
                } else {
                    UnityPlayer.UnitySendMessage(WXUtil.UNITY_OBJ, WXUtil.FAILED_CALLBACK, String.valueOf(baseResp.errCode));
                    this.finish();
                }
                break;

            //微信分享回调消息，以及类型19、37的回调，成功时回传transaction
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
            case ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM:
            case ConstantsAPI.COMMAND_OPEN_CUSTOMER_SERVICE_CHAT:
                if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                    // On success Unity receives the transaction string echoed from the request; on
                    // failure it receives errStr.
                    UnityPlayer.UnitySendMessage(WXUtil.UNITY_OBJ, WXUtil.SUCCESS_CALLBACK, baseResp.transaction);
                } else {
                    UnityPlayer.UnitySendMessage(WXUtil.UNITY_OBJ, WXUtil.FAILED_CALLBACK, baseResp.errStr);
                }
                this.finish();
                break;

            //其他类型直接关闭页面
            default:
                // Other response types send nothing to Unity, but the activity still closes.
                this.finish();
                break;
        }

    }
}
