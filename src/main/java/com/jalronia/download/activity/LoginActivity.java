/*
 * Signs a user in through QQ or WeChat and then against the app's own login API. For QQ, loginQq
 * starts the SDK login with qqListener, whose onComplete applies the token, stores the openid and
 * calls loginWithType. For WeChat, the button hands off to LoginConfig; the result comes back as a
 * WechatLoginEvent in onEvent, where the code is exchanged for a token before loginWithType runs.
 * loginWithType fetches the profile once per button tap, and the fetch calls loginWithType again
 * with the nickname and no progress dialog. A sign-in whose profile fetch succeeds therefore makes
 * two LoginApi.login calls.
 */
package com.jalronia.download.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.e4a.runtime.android.E4Aapplication;
import com.jalronia.download.R;
import com.jalronia.download.base.BaseActivity;
import com.jalronia.download.bean.UserBean;
import com.jalronia.download.config.AppConfig;
import com.jalronia.download.event.WechatLoginEvent;
import com.jalronia.download.login.LoginApi;
import com.jalronia.download.login.LoginConfig;
import com.jalronia.download.util.StatusBarUtils;
import com.jalronia.download.util.ToastUtils;
import com.tencent.connect.UserInfo;
import com.tencent.connect.common.Constants;
import com.tencent.tauth.DefaultUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import h.a.a.c_2;
import h.a.a.m;

import java.util.HashMap;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    public String tag = "LoginActivity";
    /**
     * Assigned in loginQq and read by qqListener and fetchQqUserInfo, so the QQ profile fetch
     * needs a prior loginQq on this activity.
     */
    public Tencent tencent;
    /**
     * Per-tap guards: each login button resets its flag, and loginWithType sets the flag after
     * starting the profile fetch. The second loginWithType call, which comes from that fetch,
     * therefore does not fetch again.
     */
    public boolean qqInfoFetched = false;
    public boolean wxInfoFetched = false;

    public static void start(Context context) {
        Intent starter = new Intent(context, LoginActivity.class);
        context.startActivity(starter);
    }

    /**
     * All three keys must be present; otherwise getString throws, the exception is swallowed and
     * nothing is applied. Values that are present but empty are also skipped, which leaves the
     * Tencent instance without a token.
     */
    public static void applyQqToken(Tencent tencent, JSONObject jsb) {
        try {
            String token = jsb.getString("access_token");
            String expires = jsb.getString("expires_in");
            String openId = jsb.getString("openid");
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
                tencent.setAccessToken(token, expires);
                tencent.setOpenId(openId);
            }
        } catch (Exception e) {
            e.toString();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        StatusBarUtils.setColor(this, -1, 0);
        StatusBarUtils.setLightMode(this);

        // Paired with c_2.c().q(this) in onDestroy on the same receiver; onEvent below carries the
        // @m annotation with ThreadMode.MAIN.
        c_2.c().o(this);

        bindClickListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        c_2.c().q(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only these two request codes are forwarded to the Tencent SDK with qqListener; every
        // result still reaches super.
        if (requestCode == 11101 || requestCode == 10102) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @m(threadMode = ThreadMode.MAIN)
    public void onEvent(WechatLoginEvent event) {
        // Any result code other than 1 is ignored, with no message shown.
        if (event.getResultCode() == 1) {
            LoginApi.getWechatToken(event.getAuthCode(), new LoginApi.WechatTokenCallback() {
                @Override
                public void onError(String msg) {
                    ToastUtils.show(msg);
                    ToastUtils.show("微信登录失败：" + msg);
                }

                @Override
                public void onSuccess(String accessToken, String openId) {
                    // The token and openid are stored before startLogin because
                    // fetchWechatUserInfo, reached through loginWithType, reads both back from
                    // LoginConfig.
                    LoginConfig.setWxOpenId(openId);
                    LoginConfig.setWxAccessToken(accessToken);
                    startLogin(LoginActivity.this, LoginConfig.TYPE_WECHAT, openId, "", true);
                    ToastUtils.show("微信登录成功");
                }
            });
        }
    }

    public final void bindClickListeners() {
        View close = findViewById(R.id.back);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAndReturn();
            }
        });

        View qqLogin = findViewById(R.id.loginQQBtn);
        qqLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qqInfoFetched = false;
                loginQq();
            }
        });

        View wxLogin = findViewById(R.id.loginWxBtn);
        wxLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wxInfoFetched = false;
                LoginConfig.loginWechat(LoginActivity.this);
            }
        });
    }

    public void loginQq() {
        // A null instance aborts with a toast. The provider authority is the package name plus
        // ".fileprovider".
        tencent = Tencent.createInstance(AppConfig.QQ_APP_ID, this, getPackageName() + ".fileprovider");
        if (tencent == null) {
            ToastUtils.show("QQ登录失败，请重试");
            return;
        }
        HashMap<String, Object> queryMap = new HashMap<>();
        // Restore-landscape is requested only when this activity asks for sensor landscape; scope
        // is "all", and the QR code and download link options are off.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            queryMap.put(Constants.KEY_RESTORE_LANDSCAPE, true);
        }
        queryMap.put(Constants.KEY_SCOPE, "all");
        queryMap.put(Constants.KEY_QRCODE, false);
        queryMap.put(Constants.KEY_ENABLE_SHOW_DOWNLOAD_URL, false);
        tencent.login(this, qqListener, queryMap);
    }

    public DefaultUiListener qqListener = new DefaultUiListener() {
        @Override
        public void onComplete(Object obj) {
            // A null or empty JSON result is reported as an empty response, and nothing else
            // happens.
            if (obj == null) {
                ToastUtils.show("QQ登录失败，错误信息：返回为空");
                return;
            }

            JSONObject json = (JSONObject) obj;
            if (json.length() == 0) {
                ToastUtils.show("QQ登录失败，错误信息：返回为空");
                return;
            }

            try {
                // The token is applied first because fetchQqUserInfo builds its UserInfo from
                // tencent.getQQToken(). The openid is stored for the later profile-based login. A
                // missing openid throws JSONException, which shows the "no openid" toast and skips
                // login.
                applyQqToken(tencent, json);
                String openId = json.getString("openid");
                LoginConfig.setQqOpenId(openId);
                startLogin(LoginActivity.this, LoginConfig.TYPE_QQ, openId, "", true);
                ToastUtils.show("QQ登录成功");
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtils.show("QQ登录失败，错误信息：未获取到openid");
            }
        }

        @Override
        public void onError(UiError e) {
            ToastUtils.show("QQ登录错误，错误信息：" + e.toString());
        }

        @Override
        public void onCancel() {
            ToastUtils.show("QQ登录取消");
        }
    };

    public static void startLogin(LoginActivity activity, int type, String id, String name, boolean loadingRequired) {
        activity.loginWithType(type, id, name, loadingRequired);
    }

    @Override
    public void onBackPressed() {
        finishAndReturn();
    }

    public void finishAndReturn() {
        // Assumes MainActivity.getInstance() returns a live instance. The ad load there is delayed
        // by 1000 ms, and then this screen finishes.
        MainActivity.getInstance().delayLoadAd(1000);
        finish();
    }

    public final void fetchWechatUserInfo() {
        // Uses the token and openid stored in onEvent. A response without nickname or headimgurl
        // throws JSONException, which is only printed, so the second login call with the name
        // never happens; onError does nothing.
        LoginApi.getWechatUserInfo(LoginConfig.getWxAccessToken(), LoginConfig.getWxOpenId(), new LoginApi.WechatUserInfoCallback() {
            @Override
            public void onSuccess(String resp) {
                try {
                    JSONObject jsonObject = new JSONObject(resp);
                    String userName = jsonObject.getString("nickname");
                    String avatarUrl = jsonObject.getString("headimgurl");

                    updateUserInfo(LoginActivity.this, userName, avatarUrl);
                    startLogin(LoginActivity.this, LoginConfig.TYPE_WECHAT, LoginConfig.getWxOpenId(), userName, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    public final void fetchQqUserInfo() {
        // Depends on loginQq having created tencent and on qqListener having applied the token to
        // it.
        UserInfo mInfo = new UserInfo(this, tencent.getQQToken());
        mInfo.getUserInfo(new com.tencent.tauth.DefaultUiListener() {
            @Override
            public void onComplete(Object response) {
                JSONObject json = (JSONObject) response;
                try {
                    String userName = json.getString("nickname");
                    String avatarUrl = json.getString("figureurl");

                    updateUserInfo(LoginActivity.this, userName, avatarUrl);
                    startLogin(LoginActivity.this, LoginConfig.TYPE_QQ, LoginConfig.getQqOpenId(), userName, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public final void loginWithType(int type, String id, String name, boolean loadingRequired) {
        ProgressDialog progressDialog = new ProgressDialog(this);

        // A ProgressDialog is built on every call but shown only when loadingRequired is true; its
        // dismiss listener does nothing.
        if (loadingRequired) {
            progressDialog.setMessage("正在登录中...");
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
            progressDialog.show();
        }

        // Trace for QQ: the first call comes from qqListener with an empty name and
        // loadingRequired true; it starts the profile fetch and sets qqInfoFetched. The fetch
        // later calls back with the nickname and loadingRequired false, finds the flag set and
        // goes straight to LoginApi.login. Type values other than QQ and WeChat skip both
        // branches.
        if (type == LoginConfig.TYPE_QQ) {
            if (!qqInfoFetched) {
                fetchQqUserInfo();
                qqInfoFetched = true;
            }
        } else if (type == LoginConfig.TYPE_WECHAT) {
            if (!wxInfoFetched) {
                fetchWechatUserInfo();
                wxInfoFetched = true;
            }
        }

        LoginApi.login(type, id, name, new LoginApi.LoginCallback() {
            @Override
            public void onError(String error) {
                // Errors from the silent second call are dropped; only the loading call dismisses
                // its dialog and shows a toast.
                if (loadingRequired) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtils.show("登录失败，错误信息：" + error);
                }
            }

            @Override
            public void onSuccess(UserBean localBean) {
                // The user is stored on every successful call. The loading call then closes this
                // screen through finishAndReturn. The silent call only asks MainActivity's user
                // fragment, if one exists, to show its prompt.
                E4Aapplication.setUser(localBean);
                if (loadingRequired) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtils.show("登录成功");
                    finishAndReturn();
                } else {
                    if (MainActivity.getUserFragment() != null) {
                        MainActivity.getUserFragment().showMagnetPrompt();
                    }
                }
            }
        });
    }

    public static void updateUserInfo(LoginActivity activity, String nickName, String headimgurl) {
        activity.logUserInfo(nickName, headimgurl);
    }

    public final void logUserInfo(String nickName, String headimgurl) {
        String info = "setUserInfo nickName " + nickName + " headimgurl " + headimgurl;
    }
}
