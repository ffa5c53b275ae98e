/*
 * Builds the account page: it inflates the layout, binds the header views, fills a list of action
 * entries and shows the current user's name, membership badge, level, expiry date and avatar, or a
 * sign-in prompt when no user info exists. refreshUserInfo reads UserSession and runs on view
 * creation, on each EntityHolder event, and after a logout or a successful account cancellation.
 * EventBus registration spans onCreate to onDestroy, so events can arrive while no view exists.
 * Taps on list rows, the header, the wallet and the settings view start another activity, open a
 * popup or dialog, or call HttpHelper.
 */
package com.jalronia.download.browser.webpage;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.XPopupCallback;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.jalronia.download.R;
import com.jalronia.download.base.BaseFragment;
import com.jalronia.download.bean.ActionItem;
import com.jalronia.download.dialog.AgreementDialog;
import com.jalronia.download.dialog.ConfirmDialog;
import com.jalronia.download.config.AppConfig;
import com.jalronia.download.constant.MembershipType;
import com.jalronia.download.api.HttpHelper;
import com.jalronia.download.api.UserSession;
import com.jalronia.download.event.EntityHolder;
import com.jalronia.download.event.ConfigLoadedEvent;
import com.jalronia.download.manager.UpdateChecker;
import com.jalronia.download.util.IntentUtil;
import com.jalronia.download.util.ShareUtils;
import com.jalronia.download.util.ToastUtils;
import com.jalronia.download.ui.v1.activity.BuyVipActivity;
import com.jalronia.download.ui.v1.activity.LoginActivity;
import com.jalronia.download.ui.v2.ui.activity.InviteAwardActivity;
import com.jalronia.download.ui.v2.ui.activity.SettingsActivity;
import com.jalronia.download.ui.v2.ui.activity.WalletActivity;
import com.jalronia.download.ui.v2.ui.adapter.UserActionAdapter;
import com.jalronia.download.ui.v2.ui.popup.InvitationCodePopup;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineFragment extends BaseFragment {

    /**
     * Header views bound in initViews; they stay null until onCreateView runs, and refreshUserInfo
     * and bindListeners dereference them.
     */
    private TextView logoutView;
    private TextView userNameText;
    private TextView levelText;
    private TextView expireText;
    private AppCompatImageView avatarImage;
    private ImageView vipBadgeImage;
    private ImageView vipFlagImage;
    /**
     * Created in initRecyclerView and then filled by addActionItems, in that order.
     */
    private UserActionAdapter actionAdapter;
    /**
     * Assigned from asConfirm before show is called, so the beforeShow callback can reach its text
     * views; replaced on each logout tap.
     */
    private ConfirmPopupView logoutPopup;
    private View walletEntry;
    /**
     * Assigned the same way as logoutPopup, once per cancel-account request that passes the login
     * check.
     */
    private ConfirmPopupView cancelAccountPopup;
    /**
     * Stays null until initViews binds it, which the sticky config handler checks before touching
     * it.
     */
    private TextView serverNoticeText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);//注册
        // Registering here, before any view exists, means a sticky ConfigLoadedEvent that was
        // already posted is delivered during this call, while serverNoticeText is still null.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Paired with the register in onCreate so the bus stops delivering to this fragment once
        // it is destroyed.
        EventBus.getDefault().unregister(this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews must run first: it creates actionAdapter, which addActionItems fills, and
        // binds walletEntry, logoutView, avatarImage and userNameText, which bindListeners
        // dereferences.
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        initViews(view);
        addActionItems();
        bindListeners();
        return view;
    }

    public void  initViews(View view){
        serverNoticeText = view.findViewById(R.id.ServerNotice_TextView);
        view.findViewById(R.id.v_setting).setOnClickListener(this::openSettings);
        vipBadgeImage = view.findViewById(R.id.image_badge);
        vipFlagImage = view.findViewById(R.id.image_vip_flag);
        logoutView = view.findViewById(R.id.v_logout);
        avatarImage = view.findViewById(R.id.image_avatar);
        userNameText = view.findViewById(R.id.t_user_name);
        levelText = view.findViewById(R.id.t_user_level);
        expireText = view.findViewById(R.id.t_user_expire);
        walletEntry = view.findViewById(R.id.v_wallet_entry);
        // The adapter is built before refreshUserInfo, and refreshUserInfo needs every header
        // field above already bound.
        initRecyclerView(view);
        refreshUserInfo();
    }


    /**
     * Any EntityHolder post triggers a full header refresh on the main thread; the event's
     * contents are not read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginSucceedEvent(EntityHolder entityHolder){
        refreshUserInfo();
    }


    /**
     * Sticky, so the latest ConfigLoadedEvent is replayed at registration as well as delivered on
     * each new post; the notice text comes from AppConfig.adTips, not from the event.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onServerConfigGetOverEvent(ConfigLoadedEvent event) {
        try{
            //显示公告
            if(serverNoticeText != null){
                // Reached only once the view is bound; an event delivered earlier shows nothing.
                serverNoticeText.setVisibility(View.VISIBLE);
                serverNoticeText.setText(AppConfig.adTips);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    public void  bindListeners()
    {
        // Avatar and user name both lead to login when signed out and to the membership purchase
        // screen when signed in.
        walletEntry.setOnClickListener(this::openWallet);
        logoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLogoutDialog();
            }
        });
        avatarImage.setOnClickListener(this::onAvatarClick);
        userNameText.setOnClickListener(this::onVipButtonClick);

    }



    public void  refreshUserInfo()
    {
        try{



            // A non-null user info selects the signed-in display; each branch reads UserSession
            // again instead of caching the object.
            if (UserSession.getUserInfo()!= null) {
                // Badge and flag are shown only when VIP info exists; the badge drawable depends
                // on the type, with VIP and SVIP sharing one logo.
                if (UserSession.hasVipInfo()) {
                    vipBadgeImage.setVisibility(View.VISIBLE);
                    vipFlagImage.setVisibility(View.VISIBLE);
                    int type = UserSession.getUserInfo().getVipInfo().getVipType();
                    if (type == MembershipType.VIP || type == MembershipType.SVIP) {
                        // Glide needs a context, so when the fragment is detached the load is
                        // skipped while the visibility changes above still apply.
                        if(getContext() != null){
                            Glide.with(getContext())
                                    .load(R.drawable.ic_vip_member_logo)
                                    .into(vipBadgeImage);
                        }
                    } else  if (type == MembershipType.NORMAL) {
                        // A type other than VIP, SVIP or NORMAL leaves the badge visible with
                        // whatever drawable it held before.
                        if(getContext() != null){
                            Glide.with(getContext())
                                    .load(R.drawable.ic_noraml_user_logo)
                                    .into(vipBadgeImage);
                        }

                    }
                } else {
                    vipBadgeImage.setVisibility(View.GONE);
                    vipFlagImage.setVisibility(View.GONE);
                }


                userNameText.setText(UserSession.getDisplayName(false));
                levelText.setVisibility(View.VISIBLE);
                expireText.setVisibility(View.VISIBLE);
                // Any exception thrown from here on is caught at the end of the method, so views
                // after the failing line keep their previous state.
                levelText.setText(UserSession.getUserInfo().getVipInfo().getVipName());
                expireText.setText("到期时间：" + UserSession.getUserInfo().getVipInfo().getVipEndDate());
                logoutView.setVisibility(View.VISIBLE);
                walletEntry.setVisibility(View.VISIBLE);
                // A null or empty avatar URL keeps the current image rather than loading the
                // default.
                if (!TextUtils.isEmpty(UserSession.getHeadimgurl())) {
                    if(getContext() != null){
                        Glide.with(this)
                                .load(UserSession.getHeadimgurl())
                                .transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop()))
                                .into(avatarImage);
                    }

                }
            } else {
                // Signed out: hides the badges, loads the bundled default avatar cropped to a
                // circle, shows the sign-in prompt, and clears and hides level, expiry, logout and
                // wallet.
                vipFlagImage.setVisibility(View.GONE);
                vipBadgeImage.setVisibility(View.GONE);
                if(getContext() != null){
                    Glide.with(this)
                            .load(R.drawable.khjh_default)
                            .transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop()))
                            .into(avatarImage);
                }

                userNameText.setText("点击登录");
                levelText.setVisibility(View.GONE);
                expireText.setVisibility(View.GONE);
                levelText.setText("");
                expireText.setText("");
                logoutView.setVisibility(View.GONE);
                walletEntry.setVisibility(View.GONE);
            }
        }catch (Exception e){
            // Errors are only printed, so a failed refresh leaves the header partly updated
            // without telling the user.
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * Titles added here also serve as keys in the click switch in initRecyclerView; a title
     * changed in one place but not the other matches no case and its tap does nothing.
     */
    private void addActionItems() {
        actionAdapter.addData(new ActionItem(R.drawable.ic_buy_vip, "购买会员"));
        actionAdapter.addData(new ActionItem(R.drawable.ic_invite_code, "填写邀请码"));
        actionAdapter.addData(new ActionItem(R.drawable.ic_friend, "邀请好友"));
        actionAdapter.addData(new ActionItem(R.drawable.ic_setting, "软件设置"));
        actionAdapter.addData(new ActionItem(R.drawable.ic_rules, "用户、隐私协议"));
        actionAdapter.addData(new ActionItem(R.drawable.ic_qq, "QQ交流群"));
        actionAdapter.addData(new ActionItem(R.drawable.ic_share_friend, "分享好友"));
        actionAdapter.addData(new ActionItem(R.drawable.ic_check_update, "检测更新"));
        actionAdapter.addData(new ActionItem(R.drawable.ic_logout, "注销账号"));
    }



    private void initRecyclerView(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        actionAdapter = new UserActionAdapter(R.layout.list_item_action);
        actionAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // Dispatches on the tapped row's title rather than its position, so reordering
                // addActionItems needs no change here.
                switch (actionAdapter.getData().get(position).getTitle()){
                    case "分享好友":
                        //分享好友
                        ShareUtils.shareText(getContext(),AppConfig.shareTips,AppConfig.shareContent);
                        break;
                    case "邀请好友":
                        // Invite, invitation-code and purchase rows test getUserInfo for null and
                        // send signed-out users to LoginActivity, whereas the header taps test
                        // isLoggedIn.
                        if (UserSession.getUserInfo() == null) {
                            LoginActivity.start(getContext());
                        }else{
                            InviteAwardActivity.start(getContext());
                        }
                        break;
                    case "检测更新":
                        UpdateChecker.checkUpdate(getContext(), true);
                        break;
                    case "QQ交流群":
                        IntentUtil.joinQqGroup(getActivity(), AppConfig.qqGroup);
                        break;
                    case "填写邀请码":
                        //填写邀请码
                        if(UserSession.getUserInfo() == null){
                            LoginActivity.start(getContext());
                        }else{
                            // The popup is passed to a builder with drag and keyboard lift
                            // enabled, then shown.
                            BasePopupView popupView = new InvitationCodePopup(getContext());
                            XPopup.Builder builder = new XPopup.Builder(getContext());
                            builder.enableDrag(true);
                            builder.moveUpToKeyboard(true);
                            builder.asCustom(popupView);
                            popupView.show();
                        }
                        break;
                    case "软件设置":
                        SettingsActivity.start3(getContext());
                        break;
                    case "购买会员":
                        //购买会员
                        if (UserSession.getUserInfo() == null) {
                            LoginActivity.start(getContext());
                        }else{
                            BuyVipActivity.launch(getContext());
                        }
                        break;
                    case "注销账号":
                        //注销账号
                        showCancelAccountDialog();
                        break;
                    case "用户、隐私协议":
                        // Agreeing only dismisses; disagreeing opens a confirmation whose positive
                        // choice just closes it and whose negative choice finishes the host
                        // activity and kills the app process.
                        AgreementDialog dialog = new AgreementDialog();
                        dialog.show(getActivity(), new AgreementDialog.AgreementCallback() {
                            @Override
                            public void onAgree() {
                                dialog.dismiss();

                            }

                            @Override
                            public void onDisagree() {
                                ConfirmDialog.show(getActivity(), new ConfirmDialog.ConfirmCallback() {
                                    @Override
                                    public void onPositive() {
                                        ConfirmDialog.dismiss();
                                    }

                                    @Override
                                    public void onNegative() {
                                        ConfirmDialog.dismiss();
                                        getActivity().finish();
                                        android.os.Process.killProcess(android.os.Process.myPid());


                                    }
                                });

                            }
                        });

                        break;
                }


            }
        });
        recyclerView.setAdapter(actionAdapter);
    }

    private void openSettings(View view){
        SettingsActivity.start3(getContext());
    }

    private void openWallet(View view){
        WalletActivity.start(getContext());
    }


    private void onAvatarClick(View view){
        if (!UserSession.isLoggedIn()){
            LoginActivity.start(getContext());
        }else{
            BuyVipActivity.launch(getContext());
        }
    }

    private void onVipButtonClick(View view){
        if (!UserSession.isLoggedIn()){
            LoginActivity.start(getContext());
        }else{
            BuyVipActivity.launch(getContext());
        }
    }

    private void showLogoutDialog() {
        // A new builder and popup are made each time the logout view is tapped.
        XPopup.Builder builder = new XPopup.Builder(getContext());
        builder.setPopupCallback(new XPopupCallback() {
            @Override
            public void beforeShow(BasePopupView popupView) {
                // Runs after asConfirm below has assigned logoutPopup, so the field is set; it
                // colors the message black and the confirm button with a fixed ARGB color.
                logoutPopup.getContentTextView().setTextColor(Color.BLACK);
                logoutPopup.getConfirmTextView().setTextColor(Color.parseColor("#FFFC011A"));
            }

            @Override
            public void onShow(BasePopupView popupView) {

            }

            @Override
            public void onDismiss(BasePopupView popupView) {

            }

            @Override
            public boolean onBackPressed(BasePopupView popupView) {
                // Returning false leaves back-press handling to the popup's default behaviour.
                return false;
            }

            @Override
            public void onCreated(BasePopupView popupView) {

            }
        });
        // Arguments are title, message, cancel label, confirm label, confirm action, no cancel
        // action, and false so the cancel button stays visible.
        logoutPopup = builder.asConfirm(
                "温馨提示",
                "确定要退出当前登录?",
                "取消", "退出"
                ,new OnConfirmListener() {
                    @Override
                    public void onConfirm() {

                        // The session is cleared first so that refreshUserInfo then takes the
                        // signed-out branch.
                        UserSession.logout();
                        refreshUserInfo();
                    }
                },null,false);
        logoutPopup.show();
    }

    private void showCancelAccountDialog() {
        // Checked before any popup is built; a signed-out user only gets a toast.
        if(!UserSession.isLoggedIn()){
            ToastUtils.showMessage("未登录");
            return;
        }
        XPopup.Builder builder = new XPopup.Builder(getContext());
        builder.setPopupCallback(new XPopupCallback() {
            @Override
            public void beforeShow(BasePopupView popupView) {
                // Same styling as the logout popup; cancelAccountPopup is assigned by asConfirm
                // before show triggers this.
                cancelAccountPopup.getContentTextView().setTextColor(Color.BLACK);
                cancelAccountPopup.getConfirmTextView().setTextColor(Color.parseColor("#FFFC011A"));
            }

            @Override
            public void onShow(BasePopupView popupView) {

            }

            @Override
            public void onDismiss(BasePopupView popupView) {

            }

            @Override
            public boolean onBackPressed(BasePopupView popupView) {
                return false;
            }

            @Override
            public void onCreated(BasePopupView popupView) {

            }
        });
        cancelAccountPopup = builder.asConfirm(
                "温馨提示",
                "确定要注销当前账号所有数据?注意：此操作不是退出登录，是清除账号所有数据，请谨慎操作！！！",
                "取消", "确定注销"
                ,new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // The server request runs only after the user confirms, and the local
                        // session is cleared only on success, so a failure leaves the user signed
                        // in with an error toast.
                        HttpHelper.unregisterCurrent(new HttpHelper.UnregisterCallback() {
                            @Override
                            public void onSuccess() {
                                ToastUtils.showMessage("注销成功");
                                UserSession.logout();
                                refreshUserInfo();
                            }

                            @Override
                            public void onError(String error) {
                                // The error text from the callback is appended to the failure
                                // message.
                                ToastUtils.showMessage("注销失败，错误信息："+error);
                            }
                        });
                    }
                },null,false);
        cancelAccountPopup.show();

    }


}
