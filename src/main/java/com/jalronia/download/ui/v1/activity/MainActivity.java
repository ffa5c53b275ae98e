/*
 * Hosts the app's five tab pages and routes incoming links into the add-task flow. onCreate builds
 * the pager and bottom bar, handles a link in the launch intent and registers for EventBus.
 * onResume shows the agreement dialog until both consents are stored. Once they are, initApp runs
 * a one-time chain: host probe, then config and login refresh and service setup, plus a storage
 * permission request that may lead to the first-run test download popup. Links from intents, QR
 * scans and EventBus events end either in launchAddTaskActivity or in opening torrent info. The
 * static instance and homeFragment let other code reach this activity and its download list.
 */
package com.jalronia.download.ui.v1.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.blankj.utilcode.util.SDCardUtils;
import com.e4a.runtime.android.E4Aapplication;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.one.zxinglibrary.android.CaptureActivity;
import com.roughike.bottombar.BottomBar;
import com.jalronia.download.R;
import com.jalronia.download.api.CloudApi;
import com.jalronia.download.api.CrashTestHelper;
import com.jalronia.download.api.DownloadServiceConnector;
import com.jalronia.download.api.HostChecker;
import com.jalronia.download.api.HttpHelper;
import com.jalronia.download.api.LexiconFilter;
import com.jalronia.download.api.NotificationServiceHelper;
import com.jalronia.download.api.PermissionHelper;
import com.jalronia.download.api.TabIndexMapper;
import com.jalronia.download.api.TorrentFileHelper;
import com.jalronia.download.api.UserSession;
import com.jalronia.download.base.BaseAgentWebActivity;
import com.jalronia.download.api.CloudApi.ResultCallback;
import com.jalronia.download.config.AppConfig;
import com.jalronia.download.constant.DownloadMode;
import com.jalronia.download.entity.UserInfo2;
import com.jalronia.download.event.BeanHolder;
import com.jalronia.download.event.CountHolder;
import com.jalronia.download.event.EntityHolder;
import com.jalronia.download.event.IntValueHolder;
import com.jalronia.download.event.NameHolder;
import com.jalronia.download.event.NumberHolder;
import com.jalronia.download.event.TaskEntry;
import com.jalronia.download.manager.AppConfigManager;
import com.jalronia.download.manager.UpdateChecker;
import com.jalronia.download.browser.webpage.MineFragment;
import com.jalronia.download.browser.webpage.NoteFragment;
import com.jalronia.download.browser.webpage.SearchFragment;
import com.jalronia.download.dialog.AgreementDialog;
import com.jalronia.download.dialog.ConfirmDialog;
import com.jalronia.download.fragment.DownloadListFragment;
import com.jalronia.download.magnet.MagnetApi;
import com.jalronia.download.pay.wechat.WechatLoginHelper;
import com.jalronia.download.payment.alipay.AlipaySdk;
import com.jalronia.download.service.DownloadService;
import com.jalronia.download.task.TorrentUtils;
import com.jalronia.download.ui.v1.adapter.TabPagerAdapter;
import com.jalronia.download.ui.v1.popup.FileBrowserPopup;
import com.jalronia.download.ui.v1.widget.NoSwipeViewPager;
import com.jalronia.download.ui.v2.addtask.AddTaskFragment;
import com.jalronia.download.ui.v2.addtask.AddTaskType;
import com.jalronia.download.util.FileUtils;
import com.jalronia.download.util.LinkParser;
import com.jalronia.download.util.SpUtils;
import com.jalronia.download.util.ThreadUtils;
import com.jalronia.download.util.TimeUtils;
import com.jalronia.download.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import startup.gate.core.StartupGate;
import startup.gate.core.callback.ReadyCallback;

public class MainActivity extends BaseAgentWebActivity {
	private static final String TAG = MainActivity.class.getSimpleName();

	/**
	 * Tab index shared across instances: the tab listeners and launch write it, and onNewIntent
	 * reads it when openTabOnNewIntent is set.
	 */
	private static int selectedTab = 0;
	/**
	 * Only launch writes this; while it is true, each onNewIntent re-selects selectedTab.
	 */
	private static boolean openTabOnNewIntent = false;
	/**
	 * Main-looper handler used for the delayed new-user popup, the delayed config fetch and the
	 * consent check.
	 */
	private static Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Set in onCreate; getInstance returns it, and the torrent chooser and new-user popup pass it
	 * on as their activity.
	 */
	private static MainActivity instance;

	/**
	 * Returns the statically held download list, or null until some instance has run initViews.
	 */
	public static DownloadListFragment getHomeFragment() {
		return homeFragment;
	}
	
	public static MainActivity getInstance() {
		return instance;
	}


	/**
	 * Page 0 of the pager; selectTab loads or refreshes it, and a back press asks it to go back
	 * first.
	 */
	private NoteFragment tab0Fragment;

	/**
	 * Page 3; a back press gives it the first chance to consume the key.
	 */
	private SearchFragment tab3Fragment;

	/**
	 * Page 2, the download list; static so getHomeFragment can reach it, and each initViews
	 * replaces it with a new fragment.
	 */
	private static DownloadListFragment homeFragment;

	private BottomBar bottomBar;
	private NoSwipeViewPager viewPager;
	private TabPagerAdapter pagerAdapter;
	private BroadcastReceiver adReceiver;
	/**
	 * Held so the popup callback's beforeShow can recolour its text views; it is assigned before
	 * show is called.
	 */
	private ConfirmPopupView confirmPopup;

	/**
	 * Request code passed with the CaptureActivity launch.
	 */
	private int captureRequestCode = 111;
	/**
	 * Time of the last back press that showed the exit hint; it starts at 0, so the first press
	 * always shows the hint.
	 */
	private long lastBackPressTime;
	/**
	 * Keeps new-user popups from stacking: cleared when one is built and set again on confirm or
	 * cancel.
	 */
	private boolean canShowNewUserPopup = true;
	/**
	 * True while the agreement dialog is open, so repeated onResume calls don't open another.
	 */
	private boolean checkingPrivacy;
	/**
	 * Lets initApp run its body once per activity instance; it is set only after the whole chain
	 * has been started.
	 */
	private boolean appInitialized = false;

	/**
	 * Builds the pager with swiping off and an offscreen limit of 5, which covers the four pages
	 * not shown, so none are destroyed. The list order fixes the indexes used elsewhere: 0
	 * NoteFragment, 1 AddTaskFragment, 2 homeFragment, 3 SearchFragment, 4 MineFragment.
	 */
	private void initViews() {
		viewPager = findViewById(R.id.NoSwipeViewPager);
		viewPager.setCanSwipe(false);
		viewPager.setOffscreenPageLimit(5);

		List<Fragment> fragments = new ArrayList<>();
		tab0Fragment = new NoteFragment();
		homeFragment = new DownloadListFragment();
		tab3Fragment = new SearchFragment();

		fragments.add(tab0Fragment);
		fragments.add(new AddTaskFragment()); // create task
		fragments.add(homeFragment);
		fragments.add(tab3Fragment);
		fragments.add(new MineFragment());

		// With this behaviour only the visible page reaches RESUMED; the other pages stay STARTED.
		pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, fragments);
		viewPager.setAdapter(pagerAdapter);

		TextView crashView = findViewById(R.id.crashBt);
		// The value goes straight into setVisibility, so CrashTestHelper.maxCount must hold one of
		// View.VISIBLE, INVISIBLE or GONE.
		crashView.setVisibility(CrashTestHelper.maxCount);
		crashView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CrashTestHelper.testCrash(MainActivity.this);
			}
		});

		bottomBar = findViewById(R.id.bottom_bar);
		bottomBar.setOnTabSelectListener(new com.roughike.bottombar.OnTabSelectListener() {
			@Override
			public void onTabSelected(int tabId) {
				// Bottom bar ids are resource ids, not positions; TabIndexMapper turns them into
				// the pager index.
				int tapPosition = TabIndexMapper.toTabIndex(tabId);
				
				selectedTab = tapPosition;

				selectTab(tapPosition);

			}
		});
		// Reselecting runs the same path as selecting, so tapping tab 0 again refreshes its page.
		bottomBar.setOnTabReselectListener(new com.roughike.bottombar.OnTabReselectListener() {
			@Override
			public void onTabReSelected(int tabId) {
				int tapPosition = TabIndexMapper.toTabIndex(tabId);
				
				selectedTab = tapPosition;

				selectTab(tapPosition);

			}
		});
	}

	/**
	 * Plain wrapper; the delay comes from the caller in showPrivacyDialog.
	 */
	private void initAppDelayed() {
		initApp();
	}

	/**
	 * The host probe is asynchronous, so requestStoragePermissionAndInit and migrateVersionConfig
	 * run before its onSuccess. Only code inside onSuccess can rely on AppConfig.domain being the
	 * probed host. If anything throws before the flag is set, appInitialized stays false and the
	 * next call runs the whole chain again.
	 */
	private void initApp() {
		Log.i(TAG, "init isInit " + appInitialized);
		try {
			if (!appInitialized) {
				if (!E4Aapplication.getInstance().getInitialized()) {
					E4Aapplication.getInstance().initApp();
				}

				AppConfigManager.getInstance().init(this, true);
				AppConfigManager.getInstance().onResume(this);

				HostChecker.findAvailableHost(this, AppConfig.domain, new HostChecker.HostCallback() {
					@Override
					public void onSuccess(String host) {
						try {
							Log.i(TAG, "startTest succeed " + host);

							// Replaces the configured domain with the reachable one; every later
							// request built from AppConfig.domain uses it, including the URL on
							// the lines below.
							AppConfig.domain = host;

							Log.i(TAG, "app host " + AppConfig.domain);

							// 获取一次配置
							fetchConfigNow();

							// These three calls must follow the domain update, because the first
							// one is given a URL built from it.
							com.xieqing.yfoo.advertising.a.f().i("http://adverts." + AppConfig.domain);
							com.xieqing.yfoo.advertising.a.f().g(AppConfigManager.getInstance().getPusherId(), MainActivity.this);
							com.xieqing.yfoo.advertising.a.f().k();

							// 注册接收器
							registerAdReceiver();

							// Each config is fetched only while its helper reports that it is not
							// initialized.
							if (!AlipaySdk.isInitialized()) {
								HttpHelper.loadAlipayConfig();
							}
							if (!WechatLoginHelper.isInitialized()) {
								HttpHelper.loadWechatConfig();
							}

							LexiconFilter.fetchLexicon(new LexiconFilter.LexiconCallback() {
								@Override
								public void onSuccess() {

								}

								@Override
								public void onError(String error) {
									Log.i(TAG, "error " + error);
								}
							});

							CloudApi.init();

							TimeUtils.syncNetworkDate();

							// When the download service is not bound yet, the engine is not
							// initialized on this path.
							if (E4Aapplication.getInstance().getDownloadService() != null) {
								E4Aapplication.getInstance().getDownloadService().initEngine(new DownloadService.InitCallback() {
									@Override
									public void onFailure(String error) {
										ToastUtils.showMessage("下载引擎初始化失败");
									}

									@Override
									public void onSuccess() {
										ToastUtils.showMessage("下载引擎初始化成功");
									}
								});
							}

							MagnetApi.getInstance().loadHosts(new ResultCallback<Void>() {
								@Override
								public void onError(String error) {
									Log.w(TAG, "OfflineDownloadCore init failed：" + error);
								}

								@Override
								public void onSuccess(Void data) {
								}
							});

						} catch (Exception e) {
							// A failure anywhere above is only logged, and the rest of onSuccess
							// is skipped.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(String reason) {
						Log.i(TAG, "startTest fialed " + reason);

						// With no reachable host, none of the onSuccess setup runs; only the
						// server error is shown.
						HostChecker.showServerError(MainActivity.this);
					}
				});

				// Runs as soon as the probe has started, not after it succeeds.
				requestStoragePermissionAndInit();

				migrateVersionConfig();

				appInitialized = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * One-shot migrations keyed by boolean prefs. With a version code above 11, the stored version
	 * is set to upgradeVersion once. With 20 or above, it is saved only if the stored value is not
	 * above upgradeVersion; otherwise the flag stays unset and the check repeats on each launch.
	 * Example: stored 5 and upgradeVersion 7 saves 7 and sets the flag, while stored 9 leaves both
	 * unchanged.
	 */
	private void migrateVersionConfig() {
		if (UpdateChecker.getVersionCode(this) > 11 && !(boolean) SpUtils.get("versionConfig_11", false)) {
			AppConfig.saveStoredVersion(AppConfig.upgradeVersion);

			SpUtils.put("versionConfig_11", true);
		}

		if (UpdateChecker.getVersionCode(this) >= 20 && !(boolean) SpUtils.get("versionConfig_20", false)) {
			if (AppConfig.getStoredVersion() <= AppConfig.upgradeVersion) {
				AppConfig.saveStoredVersion(AppConfig.upgradeVersion);

				SpUtils.put("versionConfig_20", true);
			}
		}
	}
	
	/**
	 * Forced refresh used right after the host resolves; any exception is caught here, so it never
	 * reaches the host callback.
	 */
	public void  fetchConfigNow() {
		try {
			fetchConfig(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Switches page without animation, then sets up the status bar. Page 0 is loaded on its first
	 * visit and refreshed on later ones. Pages 0, 1, 2 and 4 apply the same translucent status bar
	 * call; page 3 leaves the status bar as it was.
	 */
	public void selectTab(int position) {
		try {
			viewPager.setCurrentItem(position, false);

			if (position == 0) {
				if (tab0Fragment != null) {
					if (tab0Fragment.isLoaded()) {
						tab0Fragment.refresh(true);
					} else {
						tab0Fragment.load();
					}
				}
				com.jaeger.library.StatusBarUtil.setTranslucentForImageViewInFragment(this, 0, null);
			} else if (position == 1) {
				com.jaeger.library.StatusBarUtil.setTranslucentForImageViewInFragment(this, 0, null);
			} else if (position == 2) {
				com.jaeger.library.StatusBarUtil.setTranslucentForImageViewInFragment(this, 0, null);
			} else if (position == 4) {
				com.jaeger.library.StatusBarUtil.setTranslucentForImageViewInFragment(this, 0, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void showFirstRunPopupDelayed() {
		// The popup is queued one second later, and only while the test is pending and both
		// agreements are stored.
		if (AppConfig.isTestPending() && AppConfig.isLawAccepted() && AppConfig.isPrivacyAccepted()) {
			mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					showNewUserPopup();
				}
			}, 1000);
		}
	}

	/**
	 * Stores the target tab in the static fields before starting the activity, so onNewIntent of
	 * the running instance can read them.
	 */
	public void launch(Context context, int tabIndex, boolean openTab) {
		selectedTab = tabIndex;
		openTabOnNewIntent = openTab;
		context.startActivity(new Intent(context, MainActivity.class));
	}

	/**
	 * Entry for intent links, QR results and note events; each goes through the permission path
	 * with DOWNLOAD_MODE.
	 */
	public void addDownloadTask(String like) {
		launchAddTaskActivity(like, DownloadMode.DOWNLOAD_MODE);
	}

	/**
	 * Needs storage permission. After a grant it prepares storage and the download list, waits for
	 * StartupGate, then 100 ms later posts a TaskEntry of type OFFLINE2 on the UI thread. The link
	 * reaches its handler only through that event.
	 */
	public void launchAddTaskActivity(final String url, final DownloadMode downloadMode) {
		Log.i(TAG, "launchAddTaskActivity like " + url);

		PermissionHelper.requestPermissions(this, new PermissionHelper.PermissionCallback() {
			@Override
			public void onGranted() {
				MainActivity.this.initStorage();

				// homeFragment must already exist from initViews; the isInitialized guard keeps
				// repeated grants from initializing it again.
				if (!homeFragment.isInitialized()) {
					homeFragment.initialize();
				}
				
				StartupGate gate = StartupGate.getInstance();
				gate.runWhenReady(MainActivity.this, new ReadyCallback() {
					@Override
					public void onReady() {
						ThreadUtils.runOnUiDelayed(100, () -> {
							Log.i(TAG, "parse " + url);
							
							EventBus.getDefault().post(new TaskEntry(url, AddTaskType.OFFLINE2));
						});
					}
				});
			}

			@Override
			public void onDenied() {
				MainActivity.this.showToast("请授予\"存储空间\"权限，否则程序无法正常运行！");
			}
		}, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}


	/**
	 * Posts fetchConfig(false) on the main looper after delayMillis milliseconds.
	 */
	public void fetchConfigDelayed(long delayMillis) {
		try {
			mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					fetchConfig(false);
				}
			}, delayMillis);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Refreshes the user only for the two stored login modes, logging in again with the saved open
	 * id and an empty second argument; any other mode does nothing. On success the info is stored
	 * and posted sticky, so subscribers that register later still get the latest EntityHolder.
	 * Login errors are ignored.
	 */
	public void fetchConfig(boolean showResult) {
		try {

			if (UserSession.getLoginMode() == UserSession.loginModeQq) {
				HttpHelper.login(UserSession.loginModeQq, UserSession.getQqOpenId(), "", new HttpHelper.LoginCallback() {
					@Override
					public void onError(String error) {
					}

					@Override
					public void onSuccess(UserInfo2 data) {
						UserSession.setUserInfo(data);

						EventBus.getDefault().postSticky(new EntityHolder(data));
					}
				});
			} else if (UserSession.getLoginMode() == UserSession.loginModeWechat) {
				HttpHelper.login(UserSession.loginModeWechat, UserSession.getWechatOpenId(), "", new HttpHelper.LoginCallback() {
					@Override
					public void onError(String error) {
					}

					@Override
					public void onSuccess(UserInfo2 data) {
						UserSession.setUserInfo(data);

						EventBus.getDefault().postSticky(new EntityHolder(data));
					}
				});
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Double-press exit. Example: presses at t=10000 and t=11500 are 1500 ms apart, so the app
	 * exits; presses at 10000 and 12500 are 2500 ms apart, so the second one only shows the hint
	 * again and resets the timer.
	 */
	public void handleExit() {
		if (System.currentTimeMillis() - lastBackPressTime > 2000) {
			lastBackPressTime = System.currentTimeMillis();

			showToast("再按一次退出应用");
		} else {
			DownloadServiceConnector.stopAndUnbindService();

			NotificationServiceHelper.stopNotificationService();

			finish();
			// Services are stopped before the process is killed, since nothing runs after this
			// call.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onBottomBarVisibilityEvent(CountHolder event) {
		// setVisibility takes the event's count as a View visibility constant.
		if (bottomBar != null)
			bottomBar.setVisibility(event.getCount());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// The update check is deferred until StartupGate reports ready.
		StartupGate.getInstance().runWhenReady(this, new ReadyCallback() {
			@Override
			public void onReady() {

				UpdateChecker.checkUpdate(MainActivity.this, false);
			}
		});

		com.jaeger.library.StatusBarUtil.setTranslucentForImageViewInFragment(this, 0, null);
		String like = getIntent().getDataString();

		// Set before initViews and the link handling, which may hand the activity to other
		// helpers.
		instance = this;

		initViews();

		if (!TextUtils.isEmpty(like)) {
			Log.i(TAG, "link -> " + like);

			// A link that is not a magnet URI and ends in .torrent is resolved to a file path and
			// opened as torrent info; any other link goes to addDownloadTask. Failures while
			// opening are only logged.
			if (!like.startsWith("magnet:?xt=urn:btih:") && FileUtils.getExtension(like).equals("torrent")) {
				try {

					String videoPath = TorrentFileHelper.getPathFromUri(this, Uri.parse(like));
					Log.i(TAG, "videoPath -> " + videoPath);
					TorrentFileHelper.openTorrentInfo(this, "", videoPath, false);
				} catch (Throwable e) {
					e.printStackTrace();
				}
				// This branch returns early, so it registers here; every path through onCreate
				// registers exactly once.
				EventBus.getDefault().register(this);
				return;
			}


			addDownloadTask(like);
		}

		SDCardUtils.getSDCardPathByEnvironment();

		EventBus.getDefault().register(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Undoes the registration from onCreate; every path through onCreate registered, so this
		// is balanced.
		EventBus.getDefault().unregister(this);
		
		// The receiver exists only if the host probe succeeded; nulling it keeps a later call from
		// unregistering it twice.
		if (adReceiver != null) {
			MainActivity.this.unregisterReceiver(adReceiver);
			adReceiver = null;
		}
	}

	/**
	 * Back first goes to the current page. On page 2 it leaves edit mode or closes the inner page
	 * and returns false; on pages 0 and 3 the fragment may consume it. Only when none of these
	 * applies does handleExit run. Other keys are not handled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (viewPager.getCurrentItem() == 2) {
				if (homeFragment.editMode) {
					homeFragment.setEditMode(false);
					return false;
				}

				if (homeFragment.hasInnerPage()) {
					homeFragment.closeInnerPage();
					return false;
				}
			} else if (viewPager.getCurrentItem() == 0) {
				if (tab0Fragment.goBack()) {
					return true;
				}
			} else if (viewPager.getCurrentItem() == 3) {
				if (tab3Fragment.handleBackPressed()) {
					return true;
				}
			}

			handleExit();

			return true;
		}

		return false;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		try {
			super.onNewIntent(intent);

			Log.i(TAG, "onNewIntent path " + (intent.getData() != null ? intent.getData().getPath() : null));

			// setIntent makes getIntent return the new intent; without it the old data string
			// would be read.
			setIntent(intent);

			String param = getIntent().getDataString();

			Log.i(TAG, "onNewIntent param " + param);

			String videoPath = "";
			try {

				// The path is resolved before the empty check, so a null data string fails in
				// Uri.parse and lands in this catch.
				videoPath = TorrentFileHelper.getPathFromUri(this, Uri.parse(param));

				Log.i(TAG, "videoPath " + videoPath);
			} catch (Throwable e) {
				e.printStackTrace();
			}

			if (!TextUtils.isEmpty(param)) {
				Log.i(TAG, "link -> " + param);

				if (!param.startsWith("magnet:?xt=urn:btih:") && FileUtils.getExtension(param).equals("torrent")) {
					try {
						Log.i(TAG, "videoPath -> " + videoPath);
						TorrentFileHelper.openTorrentInfo(this, "", videoPath, false);
					} catch (Throwable e) {
						e.printStackTrace();
					}

					// The torrent branch returns before the tab switch, so openTabOnNewIntent is
					// applied only for plain links or intents without data.
					return;
				}

				addDownloadTask(param);
			}

			if (openTabOnNewIntent) {

				selectTab(selectedTab);
				bottomBar.selectTabAtPosition(selectedTab);

				// Tab 0 also receives an IntValueHolder(0) event.
				if (selectedTab == 0) {
					EventBus.getDefault().post(new IntValueHolder(0));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Subscribe(threadMode = ThreadMode.POSTING)
	public void onOpenNoteEvent(BeanHolder event) {
		// Treats the bean's content as a link and sends it through addDownloadTask.
		addDownloadTask(event.getBean().getContent());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Each resume queues the consent check 100 ms later; checkingPrivacy and appInitialized
		// keep repeats from stacking dialogs or redoing init.
		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showPrivacyDialog();
			}
		}, 100);
	}

	/**
	 * With both flags stored, init runs 500 ms later. Otherwise agreeing stores both flags and
	 * starts init. Disagreeing opens a confirm dialog: the negative choice finishes and kills the
	 * process, while the positive one stores nothing, so the next resume shows the agreement
	 * again.
	 */
	private void showPrivacyDialog() {
		if (checkingPrivacy) return;
		if (AppConfig.isLawAccepted() && AppConfig.isPrivacyAccepted()) {
			ThreadUtils.runOnUiDelayed(500, () -> { initAppDelayed(); });
			return;
		}
		checkingPrivacy = true;
		AgreementDialog dialog = new AgreementDialog();
		dialog.show(this, new AgreementDialog.AgreementCallback() {
			private void initAfterAgreement() {
				initApp();
			}

			@Override
			public void onAgree() {
				dialog.dismiss();
				SpUtils.put("law", true);
				SpUtils.put("privacy", true);
				showToast("您已经同意，欢迎使用");
				ThreadUtils.runOnUiDelayed(500, () -> { initAfterAgreement(); });
				checkingPrivacy = false;
			}
			@Override
			public void onDisagree() {
				ConfirmDialog.show(MainActivity.this, new ConfirmDialog.ConfirmCallback() {
					@Override
					public void onNegative() {
						ConfirmDialog.dismiss();
						finish();
						android.os.Process.killProcess(android.os.Process.myPid());
					}
					@Override
					public void onPositive() {
						ConfirmDialog.dismiss();
					}
				});
				checkingPrivacy = false;
			}
		});
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onSetHomeTabPosition(NumberHolder event) {
		if (viewPager != null)
			viewPager.setCurrentItem(event.getNumber(), false);
		if (bottomBar != null)
			bottomBar.selectTabAtPosition(event.getNumber());
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Subscribe(threadMode = ThreadMode.POSTING)
	public void onToOfflineDownloadEvent(NameHolder event) {
		// Routes the event's name through the same permission and StartupGate path as other links.
		launchAddTaskActivity(event.getName(), DownloadMode.OFFLINE_DOWNLOAD_MODE);
	}

	/**
	 * Called from initApp. After a grant it prepares storage and the download list, then offers
	 * the first-run popup.
	 */
	public void requestStoragePermissionAndInit() {
		PermissionHelper.requestPermissions(this, new PermissionHelper.PermissionCallback() {
			@Override
			public void onGranted() {
				MainActivity.this.initStorage();

				if (!homeFragment.isInitialized()) {
					homeFragment.initialize();
				}
				
				showFirstRunPopupDelayed();
			}

			@Override
			public void onDenied() {
				MainActivity.this.showToast("请授予\"存储空间\"权限，否则程序无法正常运行！");
			}
		}, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/**
	 * Asks for camera and storage at runtime. After a grant it sets a static scan callback and
	 * starts CaptureActivity with beep and full-screen scan off. Results beginning with one of the
	 * six prefixes go to addDownloadTask, and anything else shows an invalid-link toast. On denial
	 * the app's settings page opens.
	 */
	public void scanQrCode(final Context context) {
		com.yanzhenjie.permission.runtime.PermissionRequest request = com.yanzhenjie.permission.AndPermission.with(this).runtime().permission(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
		request.onGranted(new com.yanzhenjie.permission.Action<List<String>>() {
			@Override
			public void onAction(List<String> data) {
				Intent intent = new Intent(context, CaptureActivity.class);
				
				// The callback is registered before the activity starts, so it is in place when
				// the scanner reports.
				CaptureActivity.setScanCallback(new CaptureActivity.ScanCallback() {
					@Override
					public void onNothingFound() {
						showToast(getString(R.string.kitty_got_nothing));
					}

					@Override
					public void onScanResult(String text) {
						if (text.startsWith("magnet") || text.startsWith("thunder://")
								|| text.startsWith("ed2k://") || text.startsWith("ftp://")
								|| text.startsWith("http://") || text.startsWith("https://")) {
							addDownloadTask(text);
						} else {
							showToast("无效链接：" + text);
						}
					}
				});
				
				com.one.zxinglibrary.bean.ZxingConfig config = new com.one.zxinglibrary.bean.ZxingConfig(context);
				
				config.setPlayBeep(false);
				config.setFullScreenScan(false);
				
				intent.putExtra("zxingConfig", config);
				
				startActivityForResult(intent, captureRequestCode);
			}
		});
		request.onDenied(new com.yanzhenjie.permission.Action<List<String>>() {
			@Override
			public void onAction(List<String> data) {
				Uri packageURI = Uri.parse("package:" + getPackageName());
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
				// NEW_TASK lets the settings screen start as its own task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				
				startActivity(intent);
				
				Toast.makeText(context, "没有权限无法扫描呦", Toast.LENGTH_LONG).show();
			}
		});
		request.start();
	}
	
	/**
	 * On Android 11 (R) and later it shows FileBrowserPopup rooted at AppConfig.downloadDir; older
	 * versions use a storage chooser filtered to .torrent files. A chosen file is opened only if
	 * isValidTorrentFile accepts it, with a magnet URI built from its info hash.
	 */
	public void pickTorrentFile() {
		PermissionHelper.requestPermissions(this, new PermissionHelper.PermissionCallback() {
			@Override
			public void onGranted() {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
					com.lxj.xpopup.XPopup.Builder builder = new com.lxj.xpopup.XPopup.Builder(MainActivity.this);

					builder.isDestroyOnDismiss(true);
					builder.enableDrag(true);
					builder.moveUpToKeyboard(false);

					BasePopupView view = new FileBrowserPopup(MainActivity.this, AppConfig.downloadDir);
					builder.asCustom(view);

					view.show();

				} else {

					MainActivity.this.initStorage();

					List<String> fileTypes = new ArrayList<>();
					fileTypes.add("torrent");

					com.codekidlabs.storagechooser.Content chooserBuilder = new com.codekidlabs.storagechooser.Content();

					chooserBuilder.setOverviewHeading("选择种子文件");
					chooserBuilder.setSelectLabel("选择");
					chooserBuilder.setCancelLabel("取消");
					chooserBuilder.setInternalStorageText("内部存储卡");
					chooserBuilder.setFreeSpaceText("剩余 %s");

					com.codekidlabs.storagechooser.StorageChooser.Builder chooser = new com.codekidlabs.storagechooser.StorageChooser.Builder();

					chooser.withActivity(MainActivity.this);
					chooser.withFragmentManager(MainActivity.this.getFragmentManager());
					chooser.withMemoryBar(true);
					chooser.withContent(chooserBuilder);
					chooser.allowCustomPath(true);
					chooser.setType("file");
					chooser.customFilter(fileTypes);

					com.codekidlabs.storagechooser.StorageChooser storage = chooser.build();
					storage.show();

					storage.setOnSelectListener(new com.codekidlabs.storagechooser.StorageChooser.OnSelectListener() {
						@Override
						public void onSelect(String path) {

							try {

								// The hash is read before the validity check, so a file it can't
								// parse throws here and ends in the catch.
								String infoHash = TorrentUtils.getInfoHashUnsafe(path);

								if (TorrentFileHelper.isValidTorrentFile(path, false)) {


									TorrentFileHelper.openTorrentInfo(MainActivity.getInstance(), "magnet:?xt=urn:btih:" + infoHash, path, false);
								}

							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					});
				}
			}

			@Override
			public void onDenied() {
				MainActivity.this.showToast("请授予\"存储空间\"权限，否则程序无法正常运行！");
			}
		}, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}
	
	public void showNewUserPopup() {
		if (!canShowNewUserPopup) {
			return;
		}
		
		canShowNewUserPopup = false;
		
		com.lxj.xpopup.XPopup.Builder builder = new com.lxj.xpopup.XPopup.Builder(this);
		
		builder.setPopupCallback(new com.lxj.xpopup.interfaces.XPopupCallback() {
			@Override
			public void beforeShow(BasePopupView popupView) {
				// confirmPopup is assigned before show, so it is set by the time beforeShow runs.
				confirmPopup.getContentTextView().setTextColor(Color.BLACK);
				
				// getColor(int) needs API 23 (M); older versions parse AppConfig.themeColor
				// instead.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					confirmPopup.getConfirmTextView().setTextColor(getColor(R.color.red));
				} else {
					confirmPopup.getConfirmTextView().setTextColor(Color.parseColor(AppConfig.themeColor));
				}
			}
			
			@Override
			public void onCreated(BasePopupView popupView) {
				
			}
			
			@Override
			public void onDismiss(BasePopupView popupView) {
				
			}
			
			@Override
			public void onShow(BasePopupView popupView) {
				
			}
			
			@Override
			public boolean onBackPressed(BasePopupView popupView) {
				return false;
			}
		});
		
		// Confirm parses AppConfig.testMagnet as a link, and both buttons call
		// setTestPending(false). Both also re-enable the popup, while showFirstRunPopupDelayed
		// still checks isTestPending before showing it.
		confirmPopup = builder.asConfirm("提示", "嗨，新用户您好，浩克检测您首次打开，我这有个磁力链接，可点击下载测试一下软件的下载速度，下载速度将取决于资源本身和网络速度，是否尝试下载？", "取消", "尝试下载", new com.lxj.xpopup.interfaces.OnConfirmListener() {
			@Override
			public void onConfirm() {
				String testDownloadUrl = AppConfig.testMagnet;
				
				LinkParser.parseLinkDefault(MainActivity.getInstance(), testDownloadUrl, false);
				
				AppConfig.setTestPending(false);
				
				canShowNewUserPopup = true;
			}
		}, new com.lxj.xpopup.interfaces.OnCancelListener() {
			@Override
			public void onCancel() {
				AppConfig.setTestPending(false);
				
				canShowNewUserPopup = true;
			}
		}, false);
		
		confirmPopup.show();
	}
	
	/**
	 * Runs from the host probe's onSuccess, once per instance. It listens for a single action and
	 * opens the login-checked VIP purchase when the content extra matches the fixed string.
	 */
	private void registerAdReceiver() {
		adReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("action.adverts.broadcast.send")) {
					String content = intent.getStringExtra("content");
					Log.i(TAG, "content:" + content);
					
					if (content.equals("购买盲盒会员")) {
						BuyVipActivity.launchWithLoginCheck(context);
					}
				}
			}
		};
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action.adverts.broadcast.send");
		
		registerReceiver(adReceiver, intentFilter);
	}

	@Override
	public void onNoop() {

	}
}
