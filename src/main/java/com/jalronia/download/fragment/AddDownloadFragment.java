/*
 * A screen for adding a task from a pasted link, in one of two modes: a direct download parsed on
 * the device, or an offline download that accepts only magnet links and needs a logged-in user.
 * The mode field is set by the mode icons and by a sticky EventBus StateHolder, and the action
 * text runs the branch for that mode through startByMode. initViews wires every view and registers
 * with EventBus, so it must run before anything that touches the views. setUrlText holds a link
 * until that happens.
 */
package com.jalronia.download.fragment;

import android.Manifest;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jalronia.download.R;
import com.jalronia.download.api.CloudApi;
import com.jalronia.download.api.LexiconFilter;
import com.jalronia.download.api.PermissionHelper;
import com.jalronia.download.api.TaskCreator;
import com.jalronia.download.api.TorrentDownloader;
import com.jalronia.download.api.UserSession;
import com.jalronia.download.base.BaseFragment;
import com.jalronia.download.config.AppConfig;
import com.jalronia.download.constant.DownloadMode;
import com.jalronia.download.constant.MembershipType;
import com.jalronia.download.dialog.LoadingDialog;
import com.jalronia.download.event.StateHolder;
import com.jalronia.download.ui.v1.activity.LoginActivity;
import com.jalronia.download.util.LinkParser;
import com.jalronia.download.util.ToastUtils;
import com.norvetra.download.util.FileSizeFormatter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddDownloadFragment extends BaseFragment {
    private static String TAG = AddDownloadFragment.class.getSimpleName();
    private TextView modeSwitchText;
    private View downloadModeButton;
    private View offlineModeButton;
    private ImageView downloadModeIcon;
    private ImageView offlineModeIcon;
    /**
     * Set to 0 for rb_v1 and 1 for rb_v2, then passed as the source index to LinkParser.parseLink.
     */
    private int selectedSource = 0;
    private EditText urlInput;
    private TextView quotaText;
    private ImageView clearButton;
    /**
     * Holds a link passed to setUrlText before the input exists; initViews copies it into the
     * input.
     */
    private String pendingUrl = "";
    /**
     * Read by the action text's click handler, so the value here decides which start method runs
     * until the user or an event picks a mode.
     */
    private DownloadMode mode = DownloadMode.OFFLINE_DOWNLOAD_MODE;

    private int getSelectedSource() {
        return selectedSource;
    }

    private void initViews(View view) {
        quotaText = view.findViewById(R.id.quota);
        // Called this early because refreshQuota only touches quotaText, which is assigned on the
        // line before.
        refreshQuota();
        downloadModeButton = view.findViewById(R.id.download_mode);
        downloadModeIcon = view.findViewById(R.id.download);
        offlineModeButton = view.findViewById(R.id.offline_mode);
        offlineModeIcon = view.findViewById(R.id.offline);

        downloadModeButton.setOnClickListener(v -> onDownloadButtonClick(v));
        downloadModeIcon.setOnClickListener(v -> onDownloadIconClick(v));
        offlineModeButton.setOnClickListener(v -> onOfflineButtonClick(v));
        offlineModeIcon.setOnClickListener(v -> onOfflineIconClick(v));
        ((RadioButton) view.findViewById(R.id.rb_v1)).setChecked(true);
        ((RadioGroup) view.findViewById(R.id.rg)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only these two ids change the source; any other checked id keeps the previous
                // value.
                if (checkedId == R.id.rb_v1) {
                    selectedSource = 0;
                }
                if (checkedId == R.id.rb_v2) {
                    selectedSource = 1;
                }
            }
        });
        ((ImageView) view.findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        ((TextView) view.findViewById(R.id.mobile_avail_size)).setText("手机可用空间" + FileSizeFormatter.format(com.blankj.utilcode.util.SDCardUtils.getInternalAvailableSize()));
        urlInput = view.findViewById(R.id.download_link);
        modeSwitchText = view.findViewById(R.id.clipboard);
        com.blankj.utilcode.util.ClickUtils.applyPressedViewScale(modeSwitchText);
        // The text is set before the watcher is attached and before clearButton is looked up, so
        // the watcher, which needs clearButton, does not fire for this first value.
        urlInput.setText(pendingUrl);
        urlInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    clearButton.setVisibility(View.INVISIBLE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });
        clearButton = view.findViewById(R.id.clear);
        // The watcher missed the initial text, so the same empty-or-not rule is applied here by
        // hand.
        if (TextUtils.isEmpty(urlInput.getText().toString())) {
            clearButton.setVisibility(View.INVISIBLE);
        } else {
            clearButton.setVisibility(View.VISIBLE);
        }
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                urlInput.setText("");
            }
        });
        modeSwitchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the mode as it stands at click time, so the last icon tap or StateHolder
                // event decides which flow starts.
                startByMode(mode);
            }
        });
        // A sticky StateHolder is delivered at once on registration and calls refreshModeUi, so
        // this must follow the icon lookups that method uses.
        EventBus.getDefault().register(this);
    }

    /**
     * A mode's button and its icon both select that same mode.
     */
    private void onDownloadButtonClick(View view) {
        refreshModeUi(DownloadMode.DOWNLOAD_MODE);
    }

    private void onDownloadIconClick(View view) {
        refreshModeUi(DownloadMode.DOWNLOAD_MODE);
    }

    private void onOfflineButtonClick(View view) {
        refreshModeUi(DownloadMode.OFFLINE_DOWNLOAD_MODE);
    }

    private void onOfflineIconClick(View view) {
        refreshModeUi(DownloadMode.OFFLINE_DOWNLOAD_MODE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering along with the view stops events from reaching views that have been torn
        // down.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_download_add, container, false);
        initViews(view);
        return view;
    }

    /**
     * Empty input stops at a toast; otherwise storage permission is requested and the link is
     * parsed only once it is granted.
     */
    public void startDownload() {
        if (TextUtils.isEmpty(urlInput.getText().toString())) {
            Toast.makeText(getContext(), "请输入下载链接", Toast.LENGTH_SHORT).show();
            return;
        }
        PermissionHelper.requestPermissions(getContext(), new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {

                // The input is read again when permission is granted, so edits made while the
                // prompt was open are used.
                LinkParser.parseLink(getActivity(), getSelectedSource(), urlInput.getText().toString(), true);
            }

            @Override
            public void onDenied() {
                showMessage("请授予\"存储空间\"权限，否则程序无法正常运行！");
            }
        }, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    /**
     * Sticky delivery on the main thread lets the last posted mode reach a fragment created after
     * the post, and keeps icon updates on the UI thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onAddTaskModeEvent(StateHolder stateHolder) {
        refreshModeUi(stateHolder.getTaskState());
    }

    /**
     * Remaining count is the membership's daily total minus the server's used count. With no VIP
     * info the normal count applies; VIP and VIP_PLUS share one total, SVIP has its own, and any
     * other type leaves the total at 0. A logged-out user sees a login prompt and no request is
     * made.
     */
    public void refreshQuota() {
        if (UserSession.getUserInfo() != null) {
            // The daily offline download quota depends on the membership level.
            int total = 0;
            if (!UserSession.hasVipInfo()) {
                total = AppConfig.offlineNormalCount;
            } else {
                int type = UserSession.getUserInfo().getVipInfo().getVipType();
                if (type == MembershipType.VIP || type == MembershipType.VIP_PLUS) {
                    total = AppConfig.offlineVipCount;
                } else if (type == MembershipType.SVIP) {
                    total = AppConfig.offlineSvipCount;
                }
            }
            // Copied into an effectively final local so the anonymous callback can read it.
            int finalTotal = total;

            CloudApi.getDownCount(new CloudApi.ResultCallback<Integer>() {
                @Override
                public void onError(String errorMsg) {
                    quotaText.setText("获取当前剩余次数失败");
                }

                @Override
                public void onSuccess(Integer data) {
                    // For example, a total of 5 with 2 used reports 3; with no matching tier the
                    // result is 0 minus the used count.
                    quotaText.setText("当前有" + (finalTotal - data) + "次/日机会");
                }
            });

        } else {
            quotaText.setText("登录后使用离线下载");
        }
    }

    /**
     * Checks run in order: logged in, non-empty, magnet prefix, then storage permission, the word
     * filter, and the parse.
     */
    public void startOfflineDownload() {
        if (UserSession.getUserInfo() == null) {
            ToastUtils.showMessage("未登录");
            LoginActivity.start(getContext());
            return;
        }
        String magnetLink = urlInput.getText().toString();
        if (TextUtils.isEmpty(magnetLink)) {
            Toast.makeText(getContext(), "请输入下载链接", Toast.LENGTH_SHORT).show();
            return;
        }
        // The prefix match is exact and case-sensitive, so anything not starting with "magnet:?"
        // is rejected.
        if (!magnetLink.startsWith("magnet:?")) {
            Toast.makeText(getContext(), "离线下载支持magnet链接", Toast.LENGTH_SHORT).show();

            return;
        }
        PermissionHelper.requestPermissions(getContext(), new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                // The filter runs only after permission is granted, and a match stops before any
                // loading dialog or parse.
                if (LexiconFilter.hasMagnetWord(magnetLink)) {
                    ToastUtils.showMessage("违规磁力链接，禁止解析");
                    return;
                } else {
                    LoadingDialog loadingDialog = new LoadingDialog(getActivity());
                    loadingDialog.show("正在解析磁力...");
                    LinkParser.parseTorrentLink(urlInput.getText().toString(), new TorrentDownloader.TaskCallback() {
                        @Override
                        public void onTaskSuccess(long taskId, String jsonPayload) {
                            loadingDialog.dismiss();
                            ToastUtils.showMessage("解析成功");
                            // Stores the result under magnetLink, the text captured before the
                            // permission request, not the input as re-read for the parse.
                            TaskCreator.addOfflineParseResult(magnetLink, jsonPayload);
                            // The callback can arrive after the fragment is detached, when
                            // getActivity returns null.
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        }

                        @Override
                        public void onTaskFailure(long taskId, int errorCode) {
                            loadingDialog.dismiss();
                            ToastUtils.showMessage("解析失败");
                        }
                    });

                }


            }

            @Override
            public void onDenied() {
                showMessage("请授予\"存储空间\"权限，否则程序无法正常运行！");
            }
        }, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    /**
     * The chosen mode's icon gets the select drawable and the other icon gets the normal one; a
     * mode matching neither branch only updates the field.
     */
    public void refreshModeUi(DownloadMode downloadMode) {
        String str = "refreshUi action " + downloadMode;
        this.mode = downloadMode;
        if (DownloadMode.DOWNLOAD_MODE == downloadMode) {
            downloadModeIcon.setImageResource(R.drawable.btn_adtaskdl_select);
            offlineModeIcon.setImageResource(R.drawable.btn_adtaskoffline_normal);
        } else if (DownloadMode.OFFLINE_DOWNLOAD_MODE == downloadMode) {
            offlineModeIcon.setImageResource(R.drawable.btn_adtaskdl_select);
            downloadModeIcon.setImageResource(R.drawable.btn_adtaskoffline_normal);
        }
    }


    /**
     * The two checks are exclusive, so at most one flow starts, and any other mode starts nothing.
     */
    public void startByMode(DownloadMode downloadMode) {
        if (DownloadMode.DOWNLOAD_MODE == downloadMode) {
            startDownload();
        }
        if (DownloadMode.OFFLINE_DOWNLOAD_MODE == downloadMode) {
            startOfflineDownload();
        }
    }


    /**
     * Before the view exists the link is kept in pendingUrl and applied by initViews; afterwards
     * it replaces the input text directly.
     */
    public void setUrlText(String url) {
        if (this.urlInput != null) {
            urlInput.setText(url);
        } else {
            pendingUrl = url;
        }
    }
}
