/*
 * Signs the user in through QQ or WeChat, then logs into the app server with the resulting openid.
 * QQ runs through Tencent.login with qqLoginListener, and its results arrive via onActivityResult.
 * WeChat starts in UserSession and comes back as a WechatAuthEvent on the EventBus, whose code is
 * exchanged for an access token. Either path calls loginToServer with an empty nickname and a
 * progress dialog, which also fetches the profile once; the profile callback saves nickname and
 * avatar and calls loginToServer again, silently, with the real nickname. Back and a successful
 * login both leave through goToMain.
 */
package com.jalronia.download.ui.v1.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.jalronia.download.R;
import com.jalronia.download.api.HttpHelper;
import com.jalronia.download.api.UserSession;
import com.jalronia.download.base.BaseActivity;
import com.jalronia.download.constant.GlobalState;
import com.jalronia.download.entity.UserInfo2;
import com.jalronia.download.pay.wechat.WechatAuthEvent;
import com.jalronia.download.util.StatusBarUtil;
import com.jalronia.download.util.ToastUtils;
import com.tencent.connect.UserInfo;
import com.tencent.connect.common.Constants;
import com.tencent.tauth.DefaultUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    private String TAG = "LoginActivity";

    private Tencent tencent;
    /**
     * These flags make the profile fetch happen once per login attempt: loginToServer sets them
     * after the first request, and the click handlers clear them before a new attempt. Without
     * them, the profile callback's second loginToServer call would fetch the profile again and
     * loop.
     */
    private boolean qqUserInfoRequested = false;
    private boolean wechatUserInfoRequested = false;
    /**
     * Receives the QQ authorization result. A null or empty JSON object is reported as an empty
     * response. Otherwise the token is applied to tencent, and the openid is stored and sent to
     * loginToServer with a progress dialog. The success toast shows as soon as the server login
     * starts, before its result arrives, and a missing openid lands in the JSONException branch.
     */
    private DefaultUiListener qqLoginListener = new DefaultUiListener() {
        @Override
        public void onCancel() {
            ToastUtils.showMessage("QQ登录取消");
        }

        @Override
        public void onComplete(Object object) {
            if (object == null) {
                ToastUtils.showMessage("QQ登录失败，错误信息：返回为空");
                return;
            }
            JSONObject jo = (JSONObject) object;
            if (jo.length() == 0) {
                ToastUtils.showMessage("QQ登录失败，错误信息：返回为空");
                return;
            }
            try {
                applyAccessToken(tencent, jo);
                String openID = (String) jo.getString("openid");
                UserSession.setQqOpenId(openID);
                loginToServer(UserSession.loginModeQq, openID, "", true);
                ToastUtils.showMessage("QQ登录成功");
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtils.showMessage("QQ登录失败，错误信息：" + "未获取到openid");
            }
        }

        @Override
        public void onError(UiError error) {
            ToastUtils.showMessage("QQ登录错误，错误信息：" + error.toString());
        }
    };

    /**
     * Reads the QQ profile with the token set by applyAccessToken and takes the nickname and the
     * figureurl_qq_2 avatar. It saves them and repeats the server login without a dialog, so the
     * server receives the nickname; JSON errors are only printed.
     */
    private void requestQqUserInfo() {
        if (tencent != null) {
            UserInfo info = new UserInfo(this, tencent.getQQToken());
            info.getUserInfo(new DefaultUiListener() {
                @Override
                public void onComplete(Object resp) {
                    JSONObject jObj = (JSONObject) resp;
                    try {
                        String nickname = jObj.getString("nickname");
                        String headimgurl = jObj.getString("figureurl_qq_2");
                        saveUserInfo(nickname, headimgurl);
                        loginToServer(UserSession.loginModeQq, UserSession.getQqOpenId(), nickname, false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            ToastUtils.showMessage("获取QQ用户信息失败，请重试");
        }
    }

    /**
     * Same as requestQqUserInfo, but for WeChat: it uses the token and openid stored by the
     * WechatAuthEvent handler, and the avatar comes from headimgurl.
     */
    private void requestWeChatUserInfo() {
        HttpHelper.getUserInfo(UserSession.getWechatAccessToken(), UserSession.getWechatOpenId(), new HttpHelper.UserInfoCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jObj = new JSONObject(result);
                    String nickname = jObj.getString("nickname");
                    String headimgurl = jObj.getString("headimgurl");
                    saveUserInfo(nickname, headimgurl);
                    loginToServer(UserSession.loginModeWechat, UserSession.getWechatOpenId(), nickname, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    /**
     * Sets the token and openid on tencent only when access_token, expires_in and openid are all
     * present and non-empty. A missing key makes getString throw, the catch swallows it, nothing
     * is set, and the caller carries on.
     */
    public static void applyAccessToken(Tencent tencent, JSONObject values) {
        try {
            String token = values.getString("access_token");
            String expires = values.getString("expires_in");
            String openId = values.getString("openid");
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils
                    .isEmpty(openId)) {
                tencent.setAccessToken(token, expires);
                tencent.setOpenId(openId);
            }
        } catch(Exception e) {
            e.toString();
        }
    }

    private void bindClickListeners() {
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToMain();
            }
        });
        findViewById(R.id.login_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the flag before each attempt lets this attempt fetch the profile again.
                qqUserInfoRequested = false;
                loginWithQq();
            }
        });
        findViewById(R.id.login_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wechatUserInfoRequested = false;
                UserSession.startWechatLogin(LoginActivity.this);
            }
        });
    }

    /**
     * Server login shared by the first and second calls. With showProgress true the dialog is
     * shown; on success the user info is stored, the dialog is dismissed and goToMain is called,
     * and on error a failure toast shows. With showProgress false, success only stores the user
     * info and errors are silent. Example for QQ: the first call ("", true) requests the profile
     * and sets qqUserInfoRequested; the profile callback then calls (nickname, false), which skips
     * the request and logs in again quietly.
     */
    private void loginToServer(int mode, String openId, String nickName, boolean showProgress) {
        ProgressDialog progressDialog = new ProgressDialog(this);
        if (showProgress) {
            progressDialog.setMessage("正在登录中...");
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
            progressDialog.show();
        }
        if (mode == UserSession.loginModeQq) {
            if (!qqUserInfoRequested) {
                requestQqUserInfo();
                qqUserInfoRequested = true;
            }
        } else if (mode == UserSession.loginModeWechat) {
            if (!wechatUserInfoRequested) {
                requestWeChatUserInfo();
                wechatUserInfoRequested = true;
            }
        }
        HttpHelper.login(mode, openId, nickName, new HttpHelper.LoginCallback() {

            @Override
            public void onSuccess(UserInfo2 userInfo) {
                UserSession.setUserInfo(userInfo);
                if (showProgress) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtils.showMessage("登录成功");
                    goToMain();
                }
            }

            @Override
            public void onError(String error) {
                if (showProgress) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtils.showMessage("登录失败，错误信息：" + error);
                }
            }
        });
    }

    private void saveUserInfo(String nickName, String headimgurl) {
        String setUserInfo = "setUserInfo nickName " + nickName + " headimgurl " + headimgurl;

        UserSession.setNickName(nickName);
        UserSession.setHeadimgurl(headimgurl);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    /**
     * Asks the MainActivity instance to fetch config after 1000 ms and closes this screen. The
     * back arrow, system back and a successful login with a shown dialog all come here.
     */
    public void goToMain() {
        MainActivity.getInstance().fetchConfigDelayed(1000);
        finish();
    }

    public void loginWithQq() {
        // The third argument is the FileProvider authority: the package name plus .fileprovider.
        tencent = Tencent.createInstance(GlobalState.appId, this, getPackageName() + ".fileprovider");
        if (tencent == null) {
            ToastUtils.showMessage("QQ登录失败，请重试");
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        int curOrientation = getRequestedOrientation();
        // Landscape is restored after login only when this activity had requested sensor
        // landscape. Scope is all, and both QR code login and the download URL are turned off.
        if (curOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            // restore landscape orientation after login
            params.put(Constants.KEY_RESTORE_LANDSCAPE, true);
        }
        params.put(Constants.KEY_SCOPE, "all");
        params.put(Constants.KEY_QRCODE, false);
        params.put(Constants.KEY_ENABLE_SHOW_DOWNLOAD_URL, false);
        tencent.login(this, qqLoginListener, params);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only these two request codes are handed to the Tencent SDK, which then calls
        // qqLoginListener; every result still reaches super.
        if (requestCode == 11101
                || requestCode == 10102) {
            Tencent.onActivityResultData(requestCode,
                    resultCode, data, qqLoginListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        goToMain();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        StatusBarUtil.setColor(this, Color.WHITE, 0);
        StatusBarUtil.setLightMode(this);

        // Registering here and unregistering in onDestroy bound the time during which
        // WechatAuthEvent can reach this activity.
        EventBus.getDefault().register(this);
        bindClickListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final WechatAuthEvent event) {
        // Only events of type 1 are handled. The auth code is exchanged for a token and openid,
        // and both are stored in UserSession before loginToServer runs, because
        // requestWeChatUserInfo reads them back from there.
        if (event.getType() == 1) {
            HttpHelper.getAccessToken(event.getCode(), new HttpHelper.AccessTokenCallback() {
                @Override
                public void onSuccess(String accessToken, String openId) {
                    UserSession.setWechatOpenId(openId);
                    UserSession.setWechatAccessToken(accessToken);
                    loginToServer(UserSession.loginModeWechat, openId, "", true);
                    ToastUtils.showMessage("微信登录成功");
                }

                @Override
                public void onError(String errorMsg) {
                    ToastUtils.showMessage(errorMsg);
                    ToastUtils.showMessage("微信登录失败：" + errorMsg);
                }
            });
        }
    }

}
