/*
 * Shows the user's invited users in a list with pull-to-refresh and load-more, fetched through
 * InvitationApi. onCreate inflates the layout, tints the status bar, wires the views and then
 * starts the first load. Every load first sets the adapter's empty view to a loading tip. The
 * callback then either appends the users or shows an error tip. Refresh and load-more clear the
 * adapter before reloading, so the appended users do not pile on top of the old ones. Both
 * callbacks close whichever refresh-layout spinner is active, and an empty result shows a tip that
 * opens InviteAwardActivity.
 */
package com.jalronia.download.ui.v2.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.jalronia.download.R;
import com.jalronia.download.api.InvitationApi;
import com.jalronia.download.base.BaseActivity;
import com.jalronia.download.entity.InvitationUser;
import com.jalronia.download.ui.v2.ui.adapter.InvitationUserAdapter;
import com.jalronia.download.util.StatusBarUtil;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.List;

public class MyInvitationActivity extends BaseActivity {

    private String tag = MyInvitationActivity.class.getSimpleName();

    private RecyclerView recyclerView;
    private InvitationUserAdapter adapter;
    private RefreshLayout refreshLayout;

    private void loadInitialData() {
        loadInvitations();
    }

    private void initViews() {
        // The back icon only finishes this screen, and the invite button opens
        // InviteAwardActivity.
        findViewById(R.id.leftIcon).setOnClickListener(view -> onBackClicked(view));

        findViewById(R.id.invite).setOnClickListener(view -> onInviteClicked(view));

        // 刷新控件
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Clearing first matters because onSuccess appends with addData; without it, each
                // pull would add the same users again.
                adapter.setList(null);
                loadInvitations();
            }
        });
        refreshLayout.setOnLoadMoreListener(new com.scwang.smart.refresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // A reload here runs only when refreshLayout.isLoading() holds. The callbacks below check
                // the same condition before calling finishLoadMore(...).
                if (refreshLayout.isLoading()) {
                    adapter.setList(null);
                    loadInvitations();
                }
            }
        });

        // 列表
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new InvitationUserAdapter(R.layout.item_invite_user);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter, @NonNull View view, int i) {

            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void onInviteClicked(View view) {
        InviteAwardActivity.start(this);
    }

    /**
     * Launches this screen with no extras, since the list is fetched when the screen opens.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MyInvitationActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.magic_activity_invitation);
        StatusBarUtil.setColor(this, Color.parseColor("#CD4050"), 0);
        StatusBarUtil.setTransparent(this);
        initViews();
        // initViews must run first, because loadInvitations uses adapter and refreshLayout, which
        // are only assigned there.
        loadInitialData();
    }


    public void loadInvitations() {
        // The loading tip is visible only while the adapter holds no items, and the callbacks
        // later replace it with the error tip or the empty tip.
        adapter.setEmptyView(createLoadingView());

        InvitationApi.getInvitationUser(new InvitationApi.InvitationUserCallback() {
            @Override
            public void onSuccess(List<InvitationUser> users) {
                String logTag = tag;
                adapter.addData(users);
                adapter.notifyDataSetChanged();
                // finishRefresh(100) closes the spinner after a 100 ms delay. The isRefreshing and
                // isLoading checks skip whichever mode is not active; the first load from onCreate
                // has neither.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.finishRefresh(100);
                }
                if (refreshLayout.isLoading()) {
                    refreshLayout.finishLoadMore(100);
                }
                // This is checked after appending, so the invite tip appears only when the list is
                // still empty after the users are added.
                if (adapter.getData().size() == 0) {
                    adapter.setEmptyView(createInviteEmptyView());
                }
            }

            @Override
            public void onFailure(String error) {
                String logTag = tag;
                // The error tip is visible only when the list is empty. In the finish calls, the
                // first false marks the refresh or load-more as failed and the second leaves "no
                // more data" unset.
                adapter.setEmptyView(createErrorView());
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.finishRefresh(100, false, false);
                }
                if (refreshLayout.isLoading()) {
                    refreshLayout.finishLoadMore(100, false, false);
                }
            }
        });

    }

    private View createInviteEmptyView() {
        // The view is inflated against the RecyclerView for its layout params but not attached,
        // because the adapter places it. Tapping it opens the invite-award screen.
        View errorView = LayoutInflater.from(this).inflate(R.layout.empty_invite_list, recyclerView, false);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InviteAwardActivity.start(MyInvitationActivity.this);
            }
        });
        return errorView;
    }

    private View createErrorView() {
        // Tapping the error tip retries loadInvitations without clearing the adapter first.
        View errorView = LayoutInflater.from(this).inflate(R.layout.tips_search_error, recyclerView, false);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadInvitations();
            }
        });
        return errorView;
    }

    private View createLoadingView() {
        View loadingView = LayoutInflater.from(this).inflate(R.layout.tips_search_loading, recyclerView, false);
        loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        return loadingView;
    }
}
