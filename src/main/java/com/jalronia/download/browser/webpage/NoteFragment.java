/*
 * Shows the signed-in user's cloud notes and folders in a pull-to-refresh list, and lets the user
 * browse into folders and back out, sort, add notes or tasks, and open, copy or delete entries.
 * Navigation lives in two parallel stacks of folder ids and names, and the top id is the current
 * folder. Every load goes through loadFileList, which swaps in a loading view, fetches from
 * OfflineFileApi and drops stale replies by request number. updateTitle switches the header
 * between a root layout and a titled folder layout. EventBus events for logout, login, refresh and
 * add-note requests trigger reloads or popups from outside, so the fragment registers in
 * onCreateView and unregisters in onDestroy.
 */
package com.jalronia.download.browser.webpage;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalronia.download.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.hjq.shape.view.ShapeButton;
import com.jaeger.library.StatusBarUtil;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.lxj.xpopup.interfaces.XPopupCallback;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.jalronia.download.api.OfflineFileApi;
import com.jalronia.download.api.PopupHelper;
import com.jalronia.download.api.UserSession;
import com.jalronia.download.base.BaseFragment;
import com.jalronia.download.bean.CloudFileItem;
import com.jalronia.download.config.AppConfig;
import com.jalronia.download.event.BeanHolder;
import com.jalronia.download.event.EntityHolder;
import com.jalronia.download.event.LabelHolder;
import com.jalronia.download.event.NumberHolder;
import com.jalronia.download.event.LogoutEvent;
import com.jalronia.download.event.ShowAddNotePopupEvent;
import com.jalronia.download.event.TaskEntry;
import com.jalronia.download.task.TaskLauncher;
import com.jalronia.download.ui.v1.activity.BuyVipActivity;
import com.jalronia.download.ui.v1.activity.LoginActivity;
import com.jalronia.download.ui.v1.activity.ShowNoteActivity;
import com.jalronia.download.ui.v1.adapter.NoteAdapter;
import com.jalronia.download.ui.v1.popup.AddNotePopup;
import com.jalronia.download.ui.v1.popup.AddTaskPopup;
import com.jalronia.download.ui.v2.addtask.AddTaskType;
import com.jalronia.download.ui.v2.ui.widget.BottomListPopupView;
import com.jalronia.download.util.ClipboardUtils;
import com.jalronia.download.util.IntentUtil;
import com.jalronia.download.util.ThreadUtils;
import com.jalronia.download.util.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Views must exist before any load, because loadFileList uses noteAdapter and refreshLayout;
 * onCreateView therefore runs initViews before loadRootFolder.
 */
public class NoteFragment extends BaseFragment {

    /**
     * Holds the entries of the folder being shown; positions passed to the click listeners and
     * menus index into its getData list.
     */
    private NoteAdapter noteAdapter;
    private RecyclerView recyclerView;
    private com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout;
    private String tag = NoteFragment.class.getSimpleName();
    private View topView;
    private View bottomView;
    private View emptyPlaceholder;
    private TextView titleView; // 标题文本
    private View titleContainer; // 标题控件的容器
    private ImageView sortButton;

    private ConfirmPopupView confirmPopup;
    /**
     * Name of the folder being shown, empty at root; set by a folder click and restored by
     * popFolder from the name stack.
     */
    private String currentFolderName = "";
    /**
     * Index i of folderNameStack holds the name for id i here, and the top entries describe the
     * current folder; only pushFolder and popFolder change the stacks, always both together, so
     * their lengths stay equal.
     */
    private List<Long> folderIdStack = new ArrayList<>();
    private List<String> folderNameStack = new ArrayList<>();
    /**
     * Bumped on every loadFileList call; a reply whose captured number no longer matches this
     * value is ignored.
     */
    private int loadRequestId;

    /**
     * Builds a draggable popup that does not move up with the keyboard; asCustom applies the
     * builder's settings to the popup before show.
     */
    private void showAddTaskPopup(View view) {
        XPopup.Builder builder = new XPopup.Builder(getContext());
        builder.enableDrag(true);
        builder.moveUpToKeyboard(false);
        AddTaskPopup popup = new AddTaskPopup(getContext());
        builder.asCustom(popup);
        popup.show();
    }

    private void openHelp(View view) {
        IntentUtil.openUrl(getActivity(), AppConfig.helpFeedbackUrl);
    }

    /**
     * Back arrow in the title bar. At root it defers to goBack, which returns false there and
     * changes nothing; elsewhere it pops one level and reloads the parent folder.
     */
    private void onBackClick(View view) {
        if (getCurrentFolderId() == OfflineFileApi.ROOT_FOLDER_ID) {
            // 当前在根目录，执行默认回退操作
            goBack();
        } else {
            // 不在根目录，返回上一级
            popFolder();
            loadFileList(getCurrentFolderId());
        }
    }

    /**
     * Paints the status bar white with no translucent overlay (alpha 0) and switches it to dark
     * icons.
     */
    private void setTransparentStatusBar() {
        StatusBarUtil.setColor(getActivity(), Color.WHITE, 0);
        StatusBarUtil.setLightMode(getActivity());
    }

    /**
     * Reflects the persisted AppConfig sort flag, so the icon matches the order used by the next
     * load.
     */
    private void updateSortIcon() {
        if (AppConfig.isSortDescending()) {
            sortButton.setImageResource(R.drawable.ic_note_descending_sort);
        } else {
            sortButton.setImageResource(R.drawable.ic_note_ascending_sort);
        }
    }

    private void toggleSortOrder() {
        if (AppConfig.isSortDescending()) {
            AppConfig.setSortDescending(false);
        } else {
            AppConfig.setSortDescending(true);
        }
        updateSortIcon();
        // The list is reversed in place instead of refetched; since loaded data is reversed only
        // when descending, one reversal per toggle keeps it in the chosen order. For server order
        // [a,b,c], descending shows [c,b,a], and toggling to ascending reverses it back to
        // [a,b,c].
        List<CloudFileItem> list = noteAdapter.getData();
        Collections.reverse(list);
        noteAdapter.setList(list);
        noteAdapter.notifyDataSetChanged();
    }


    /**
     * Builds the adapter's empty view; its text and button depend on the login state at the moment
     * it is built, so callers rebuild it after each load or logout.
     */
    private View createEmptyLoginView() {
        View emptyLoginView = LayoutInflater.from(getContext())
                .inflate(R.layout.view_empty_webpage, recyclerView, false);
        TextView noteTitleView = emptyLoginView.findViewById(R.id.text);
        ShapeButton btn = emptyLoginView.findViewById(R.id.btn_note_empty);
        if (!UserSession.isLoggedIn()) {
            noteTitleView.setText("未登录");
            btn.setText("去登录");
            btn.setOnClickListener(v -> onLoginClick(v));
        } else {
            noteTitleView.setText("当前这里空空如也，还不快添加试试~");
            btn.setText("添加任务");
            // The button only posts NumberHolder(1) on EventBus; whichever subscriber receives it
            // does the work.
            btn.setOnClickListener(view -> EventBus.getDefault().post(new NumberHolder(1)));
        }
        return emptyLoginView;
    }

    /**
     * Clears the list, shows a loading view and fetches folderId's children, finishing any running
     * pull-to-refresh in every path.
     */
    private void loadFileList(long folderId) {
        String tag = "getFileList folderId " + folderId;
        // Example: opening folder 5 takes request 3, and going back to root takes request 4; if
        // folder 5's reply then arrives, 3 != 4 and it is dropped, so it cannot overwrite the root
        // list.
        final int requestId = ++loadRequestId;
        // Logged out: no request is made, but the counter was already bumped, so any reply still
        // in flight is discarded too.
        if (!UserSession.isLoggedIn()) {
            noteAdapter.setList(null);
            noteAdapter.setEmptyView(createEmptyLoginView());
            if (refreshLayout.isRefreshing()) {
                refreshLayout.finishRefresh(100, false, Boolean.FALSE);
            }
            return;
        }
        // Emptying the list makes the adapter show the loading view until a reply arrives.
        noteAdapter.setList(null);
        noteAdapter.setEmptyView(createLoadingView());
        OfflineFileApi.getFileList(String.valueOf(folderId), new OfflineFileApi.FileCallback<List<CloudFileItem>>() {
            @Override
            public void onSuccess(List<CloudFileItem> data) {
                if (requestId != loadRequestId) {
                    return;
                }
                String tag = NoteFragment.this.tag;
                if (refreshLayout.isRefreshing()) {
                    // Ends the refresh after 100 ms, marked successful, with the no-more-data flag
                    // off.
                    refreshLayout.finishRefresh(100, true, Boolean.FALSE);
                }
                // The server order is treated as ascending; descending mode reverses each fetched
                // page once before display.
                if (AppConfig.isSortDescending()) {
                    Collections.reverse(data);
                }
                // addData appends to the list emptied before the request, so the result is exactly
                // this folder's entries.
                noteAdapter.addData(data);
                // Replaces the loading view so an empty folder shows the add prompt instead of a
                // spinner.
                noteAdapter.setEmptyView(createEmptyLoginView());
                long id = getCurrentFolderId();
                // The root folder passes null, which hides the title bar. Any other folder shows
                // currentFolderName, which is set when a folder row is clicked and restored on back.
                updateTitle(id == OfflineFileApi.ROOT_FOLDER_ID ? null : currentFolderName);
            }

            @Override
            public void onFailure(String error) {
                if (requestId != loadRequestId) {
                    return;
                }
                String tag = NoteFragment.this.tag + " failed " + error;
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.finishRefresh(100, false, Boolean.FALSE);
                }
                // The list stays empty from the earlier setList(null); the rebuilt empty view
                // replaces the spinner beside the toast.
                noteAdapter.setEmptyView(createEmptyLoginView());
                ToastUtils.showMessage("文件列表获取失败");
            }
        });
    }

    /**
     * Inflated against recyclerView without attaching, so the layout's params are resolved but the
     * adapter decides where it goes.
     */
    private View createLoadingView() {
        return LayoutInflater.from(getContext())
                .inflate(R.layout.view_empty_loading, recyclerView, false);
    }

    private void onLoginClick(View view) {
        LoginActivity.start(getContext());
    }

    private void onSortClick(View view) {
        toggleSortOrder();
    }

    private void onAddNoteClick(View view) {
        showAddNotePopup();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreateView; the view can be recreated within one fragment
        // lifetime, which is why registration there is guarded.
        EventBus.getDefault().unregister(this);
    }

    /**
     * On an empty stack it returns without change, and getCurrentFolderId then reports root.
     */
    public void popFolder() {
        if (folderIdStack == null || folderIdStack.size() == 0) {
            return;
        }

        // Removes only the top id and name, restoring the parent's name. The caller must reload
        // the list itself, as onBackClick and goBack do.
        folderIdStack.remove(folderIdStack.size() - 1);
        folderNameStack.remove(folderNameStack.size() - 1);
        // Example: ids [root,5,9] with names ["","A","B"] become [root,5] and ["","A"], so
        // currentFolderName becomes "A"; popping again leaves [root] and [""], giving "".
        currentFolderName = folderNameStack.isEmpty() ? "" : folderNameStack.get(folderNameStack.size() - 1);
    }

    public void clearStatusBar() {
        try {
            // Makes the status bar fully transparent over the header; any exception is printed and
            // ignored.
            StatusBarUtil.setTranslucentForImageViewInFragment(getActivity(), 0, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateStatusBar(boolean delay) {
        try {
            if (delay) {
                // With delay, the white status bar is applied after 100 ms on the UI thread;
                // otherwise the same two calls run at once.
                ThreadUtils.runOnUiDelayed(100, () -> {
                    setTransparentStatusBar();
                });
            } else {
                StatusBarUtil.setColor(getActivity(), Color.WHITE, 0);
                StatusBarUtil.setLightMode(getActivity());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null or empty title selects the root header (top view, rounded bottom, placeholder,
     * transparent status bar); any other title selects the folder bar with a white background and
     * status bar. Exceptions, such as views not yet bound, are printed and ignored.
     */
    public void updateTitle(String title) {
        try {
            String tag = "setTitle " + title;
            if (TextUtils.isEmpty(title)) {
                // 清除标题状态相关的设置
                titleContainer.setVisibility(View.GONE);
                topView.setVisibility(View.VISIBLE);
                bottomView.setBackgroundResource(R.drawable.shape_fffafafa_top_radius12);
                emptyPlaceholder.setVisibility(View.VISIBLE);
                clearStatusBar();
            } else {
                titleContainer.setVisibility(View.VISIBLE);
                titleView.setText(title);
                // 设置成标题状态
                topView.setVisibility(View.GONE);
                bottomView.setBackground(new ColorDrawable(Color.WHITE));
                emptyPlaceholder.setVisibility(View.GONE);
                updateStatusBar(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a bottom menu for a file entry whose first option depends on whether its content
     * looks like a link, then acts on the chosen label.
     */
    public void showItemMenu(int pos) {
        CloudFileItem item = noteAdapter.getData().get(pos);
        String content = item.getContent();
        List<PopupHelper.ListItem> list = new ArrayList<>();
        if (!content.startsWith("magnet:?")
                && !content.startsWith("thunder://")
                && !content.startsWith("ed2k://")) {
            content.startsWith("ftp://");
        }
        // 一定是链接
        if (content.startsWith("magnet:?")
                || content.startsWith("thunder://")
                || content.startsWith("ed2k://")
                || content.startsWith("ftp://")
                || content.startsWith("http://")
                || content.startsWith("https://")) {
            // Content starting with any of these six schemes gets online parsing; any other
            // content is treated as a plain note and gets the open-note option.
            list.add(new PopupHelper.ListItem("在线解析", false));
        } else {
            list.add(new PopupHelper.ListItem("打开笔记", false));
        }
        list.add(new PopupHelper.ListItem("查看文件（修改文件）", false));
        list.add(new PopupHelper.ListItem("复制链接", false));
        list.add(new PopupHelper.ListItem("删除文件", false));
        list.add(new PopupHelper.ListItem("取消", false));
        // 显示popup
        PopupHelper popupHelper = new PopupHelper();
        popupHelper.showListPopup(getContext(), "请选择操作", list,
                new BottomListPopupView.OnItemSelectListener() {
                    @Override
                    public void onItemSelect(int position, String label, boolean isVip) {
                        // A VIP-flagged entry chosen without VIP info shows a toast and routes to
                        // login when logged out, or to the purchase screen otherwise, then stops.
                        if (isVip && !UserSession.hasVipInfo()) {
                            ToastUtils.showMessage("该功能只允许会员用户使用");
                            if (!UserSession.isLoggedIn()) {
                                LoginActivity.start(getContext());
                            } else {
                                BuyVipActivity.launch(getContext());
                            }
                            return;
                        }
                        // Dispatch is by label text, so each case must match the string used to
                        // build the list exactly; labels with no case, such as cancel, do nothing.
                        switch (label) {
                            case "在线解析":
                                // The task event carries the raw content and the OFFLINE2 type,
                                // and is posted after a 100 ms delay on the UI thread instead of
                                // from inside the selection callback.
                                ThreadUtils.runOnUiDelayed(100, () -> { // 延迟100ms后发送
                                    EventBus.getDefault().post(new TaskEntry(content, AddTaskType.OFFLINE2));
                                });
                                break;
                            case "在线预览":
                                TaskLauncher.addPlayerTask(getContext(), content, false);
                                break;
                            case "边下边播":
                                ThreadUtils.runOnUiDelayed(100, () -> { // 延迟100ms后发送
                                    EventBus.getDefault().post(new TaskEntry(content, AddTaskType.THUNDER));
                                });
                                break;
                            case "高速下载":
                                ThreadUtils.runOnUiDelayed(100, () -> { // 延迟100ms后发送
                                    EventBus.getDefault().post(new TaskEntry(content, AddTaskType.THUNDER2));
                                });
                                break;
                            case "打开笔记":
                                // 打开笔记显示
                                EventBus.getDefault().post(new BeanHolder(item));
                                break;
                            case "查看文件（修改文件）":
                                ShowNoteActivity.start(getContext(), item);
                                break;
                            case "复制链接":
                                // 复制
                                ClipboardUtils.copyText(getContext(), content);
                                ToastUtils.showMessage("复制成功");
                                break;
                            case "删除文件":
                                // Deletion goes through a confirmation dialog rather than starting
                                // at once.
                                confirmDelete(item);
                                break;
                        }
                    }
                });
    }

    /**
     * Long-press menu for a folder; deleting it removes only its row from the current list,
     * without reloading.
     */
    public void showFolderMenu(int pos) {
        CloudFileItem item = noteAdapter.getData().get(pos);
        List<String> list = new ArrayList<>();
        list.add("删除文件夹");
        // 添加取消选项
        list.add("取消");
        String[] items = list.toArray(new String[list.size()]);
        XPopup.Builder builder = new XPopup.Builder(getContext());
        builder.isDarkTheme(false);
        BasePopupView popup = builder.asBottomList("请选择操作", items, new OnSelectListener() {
            @Override
            public void onSelect(int position, String text) {
                switch (text) {
                    case "删除文件夹":
                        // A blocking loading popup covers the delete request and is dismissed in
                        // both callbacks.
                        BasePopupView loadingPopup = new XPopup.Builder(getContext())
                                .asLoading("正在删除中...");
                        loadingPopup.show();
                        OfflineFileApi.deleteFile(item.getId(), new OfflineFileApi.FileCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean data) {
                                // Checked before dismissing, since the popup may already be gone
                                // when the reply arrives.
                                if (loadingPopup.isShow()) {
                                    loadingPopup.dismiss();
                                }
                                // Only a true result removes the row; false keeps it and reports
                                // an unknown failure.
                                if (data) {
                                    noteAdapter.remove(item);
                                    noteAdapter.notifyDataSetChanged();
                                } else {
                                    ToastUtils.showMessage("删除失败，未知原因");
                                }
                            }

                            @Override
                            public void onFailure(String error) {
                                if (loadingPopup.isShow()) {
                                    loadingPopup.dismiss();
                                }
                                ToastUtils.showMessage("删除失败，错误信息：" + error);
                            }
                        });
                        break;
                }
            }
        });
        popup.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_webpage_note, container, false);

        // initViews must run first, because loadRootFolder reaches the adapter and refresh layout
        // that it creates.
        initViews(root);
        loadRootFolder();

        // Guarded because onCreateView can run again while the fragment is still registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return root;
    }

    /**
     * Stores currentFolderName as the new folder's name, so callers set it before pushing, as the
     * folder click does; at start it is empty, giving root an empty name.
     */
    public void pushFolder(long newFolderId) {
        folderIdStack.add(newFolderId);
        folderNameStack.add(currentFolderName);
    }


    public void showAddNotePopup() {
        // Records the current folder id in OfflineFileApi before the popup opens, so it reflects
        // the folder shown right now.
        OfflineFileApi.setFolderId(String.valueOf(getCurrentFolderId()));

        XPopup.Builder builder = new XPopup.Builder(getContext());
        builder.enableDrag(true);
        builder.moveUpToKeyboard(false);
        AddNotePopup popup = new AddNotePopup(getContext());
        builder.asCustom(popup);
        popup.show();
    }


    /**
     * Returns false at root and changes nothing; otherwise moves up one level, reloads it and
     * returns true.
     */
    public boolean goBack() {
        if (getCurrentFolderId() == OfflineFileApi.ROOT_FOLDER_ID) {
            return false;
        } else {
            popFolder();
            loadFileList(getCurrentFolderId());
            return true;
        }
    }

    /**
     * Shows a delete confirmation whose confirm button deletes the item on the server and, on
     * success, removes its row.
     */
    public void confirmDelete(CloudFileItem item) {
        XPopup.Builder builder = new XPopup.Builder(getContext());
        builder.setPopupCallback(new XPopupCallback() {
            @Override
            public void beforeShow(BasePopupView basePopupView) {
                // Reads the confirmPopup field, so the assignment below has to happen before show;
                // otherwise this callback would see a null or older popup.
                confirmPopup.getContentTextView().setTextColor(Color.BLACK);
                confirmPopup.getConfirmTextView().setTextColor(Color.parseColor("#FFFC011A"));
            }
            @Override
            public boolean onBackPressed(BasePopupView basePopupView) {
                // Returning false leaves back-press handling to the popup itself.
                return false;
            }
            @Override
            public void onCreated(BasePopupView basePopupView) {
            }
            @Override
            public void onDismiss(BasePopupView basePopupView) {
            }
            @Override
            public void onShow(BasePopupView basePopupView) {
            }
        });
        // The null argument means no extra cancel listener, and false keeps the cancel button
        // visible.
        confirmPopup = builder.asConfirm("温馨提示", "确定要删除当前文件，删除后无法恢复?", "取消", "删除",
                new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        BasePopupView loadingPopup = new XPopup.Builder(getContext())
                                .asLoading("正在删除中...");
                        loadingPopup.show();
                        OfflineFileApi.deleteFile(item.getId(), new OfflineFileApi.FileCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean data) {
                                if (loadingPopup.isShow()) {
                                    loadingPopup.dismiss();
                                }
                                if (data) {
                                    noteAdapter.remove(item);
                                    noteAdapter.notifyDataSetChanged();
                                } else {
                                    ToastUtils.showMessage("删除失败，未知原因");
                                }
                            }

                            @Override
                            public void onFailure(String error) {
                                if (loadingPopup.isShow()) {
                                    loadingPopup.dismiss();
                                }
                                ToastUtils.showMessage("删除失败，错误信息：" + error);
                            }
                        });
                    }
                }, null, false);
        confirmPopup.show();
    }

    /**
     * Runs on the main thread: clears the list and rebuilds the empty view, which now shows the
     * login prompt.
     */
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void onLoginOutEvent(LogoutEvent event) {
        noteAdapter.setList(null);
        noteAdapter.setEmptyView(createEmptyLoginView());
    }

    @Subscribe(sticky = false, threadMode = ThreadMode.POSTING)
    public void onLoginSucceedEvent(EntityHolder event) {
        // Runs on the posting thread and touches views, so the event has to be posted from the
        // main thread.
        loadRootFolder();
    }

    /**
     * Sticky, so a refresh posted before registration is still delivered once this fragment
     * registers.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onRefreshNoteEvent(LabelHolder event) {
        String tag = "RefreshNoteEvent " + event.getLabel();
        // The label must be a numeric folder id; Long.valueOf throws NumberFormatException
        // otherwise.
        loadFileList(Long.valueOf(event.getLabel()));
    }


    @Subscribe(sticky = false, threadMode = ThreadMode.POSTING)
    public void onShowAddNotePopupEvent(ShowAddNotePopupEvent event) {
        // Also runs on the posting thread and opens a popup, so it must be posted from the main
        // thread.
        showAddNotePopup();
    }

    // 获取当前文件夹id
    public long getCurrentFolderId() {
        if (folderIdStack == null || folderIdStack.size() == 0) {
            return OfflineFileApi.ROOT_FOLDER_ID;
        }
        return folderIdStack.get(folderIdStack.size() - 1);
    }

    // MainActivity's tab 0: the root is loaded once the views exist, later selections reload.
    public boolean isLoaded() {
        return !folderIdStack.isEmpty();
    }

    public void load() {
        // Does nothing until initViews has created the adapter; onCreateView loads root itself in
        // that case.
        if (noteAdapter != null) loadRootFolder();
    }

    public void refresh(boolean showLoading) {
        // Reloads whatever folder is current, showing the loading view as every load does.
        loadFileList(getCurrentFolderId());
    }

    public void loadRootFolder() {
        // 加载根目录
        pushFolder(OfflineFileApi.ROOT_FOLDER_ID);
        loadFileList(getCurrentFolderId());
    }

    /**
     * Binds the header, title bar, pull-to-refresh and list; fields set here are used by
     * updateTitle and loadFileList, so it must run before either.
     */
    public void initViews(View root) {
        // 顶部设置item
        sortButton = root.findViewById(R.id.btn_note_sort);
        sortButton.setOnClickListener(this::onSortClick);
        updateSortIcon();
        root.findViewById(R.id.btn_note_add).setOnClickListener(this::onAddNoteClick);
        ImageView headerIcon = root.findViewById(R.id.iv_note_icon);
        View state = root.findViewById(R.id.state);
        View header_view = root.findViewById(R.id.rl_note);
        topView = root.findViewById(R.id.top);
        bottomView = root.findViewById(R.id.bottom);
        emptyPlaceholder = root.findViewById(R.id.empty_placeholder);
        titleContainer = root.findViewById(R.id.container_title);
        titleView = root.findViewById(R.id.title);
        // Starts in the root header layout until a folder with a name is opened.
        updateTitle(null);
        root.findViewById(R.id.iv_task_add).setOnClickListener(this::showAddTaskPopup);
        root.findViewById(R.id.iv_help).setOnClickListener(this::openHelp);
        // 位于标题栏中的控件
        root.findViewById(R.id.iv_back).setOnClickListener(this::onBackClick);

        // 下拉刷新控件
        refreshLayout = (com.scwang.smart.refresh.layout.api.RefreshLayout) root.findViewById(R.id.ref_note);
        // Pull-to-refresh reloads the current folder, and loadFileList ends the refresh in every
        // path.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
                loadFileList(getCurrentFolderId());
            }
        });
        // Each request fetches the whole folder, so loading more is turned off.
        refreshLayout.setEnableLoadMore(false);
        // 内容列表控件
        recyclerView = root.findViewById(R.id.recycler_note);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        noteAdapter = new NoteAdapter(R.layout.adapter_webpage_note);
        noteAdapter.setOnItemClickListener(new OnItemClickListener() {
                                               @Override
                                               public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                                                   // isFolder is a string: "1" means folder, "0" means
                                                   // file, and any other value is ignored.
                                                   if (noteAdapter.getData().get(position).getIsFolder().equals("1")) {
                                                       // The name is set before pushFolder so the name
                                                       // stack records it for this folder; the string id is
                                                       // parsed to a long for the stack and the request.
                                                       currentFolderName = noteAdapter.getData().get(position).getName();
                                                       pushFolder(Long.valueOf(noteAdapter.getData().get(position).getId()));
                                                       loadFileList(Long.valueOf(noteAdapter.getData().get(position).getId()));
                                                   } else if (noteAdapter.getData().get(position).getIsFolder().equals("0")) {
                                                       // 显示菜单
                                                       showItemMenu(position);
                                                   }
                                               }
                                           }
        );
        noteAdapter.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                // Only folders react to a long press; it returns false, leaving the event
                // unconsumed.
                if (noteAdapter.getData().get(position).getIsFolder().equals("1")) {
                    showFolderMenu(position);
                }
                return false;
            }
        });
        recyclerView.setAdapter(noteAdapter);
    }

    /**
     * True whenever the current folder is not root, meaning goBack will move up one level.
     */
    public boolean hasParentFolder() {
        return getCurrentFolderId() != OfflineFileApi.ROOT_FOLDER_ID;
    }
}
