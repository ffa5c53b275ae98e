/*
 * Lists stored BrowserCollectEntity rows read from LitePal and lets the user open or delete each
 * one. loadData appends every stored row to the adapter in reversed query order. Pull-to-refresh
 * first empties the adapter and then reloads after a delay. Tapping a row shows a bottom menu:
 * "open" posts the row's URL on EventBus as a TextHolder, and "delete" removes the row from the
 * list and from the database.
 */
package com.jalronia.download.ui.v2.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.jalronia.download.R;
import com.jalronia.download.base.BaseActivity;
import com.jalronia.download.entity.BrowserCollectEntity;
import com.jalronia.download.event.TextHolder;
import com.jalronia.download.util.StatusBarUtil;
import com.jalronia.download.util.ThreadUtils;
import com.jalronia.download.ui.v2.ui.adapter.BrowserCollectAdapter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePal;

public class BrowserCollectActivity extends BaseActivity {

    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private BrowserCollectAdapter adapter;

    public static void start(Context context) {
        Intent intent = new Intent(context, BrowserCollectActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_browser_collect);
        StatusBarUtil.setColor(this, Color.WHITE, 0);
        StatusBarUtil.setLightMode(this);
        initViews();
        loadData();
    }

    /**
     * addData appends rather than replaces, so the adapter must be empty first or rows would show
     * twice; it starts empty in onCreate, and onRefresh clears it.
     */
    private void loadData() {
        List<BrowserCollectEntity> list = LitePal.where().find(BrowserCollectEntity.class);
        // Reverses the order LitePal returns, so rows found as A, B, C are shown as C, B, A.
        Collections.reverse(list);
        adapter.addData(list);
        adapter.notifyDataSetChanged();
    }

    private void initViews() {
        findViewById(R.id.back).setOnClickListener(v -> onBackClick(v));
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // The list stays empty for one second; then loadData refills it, and the header
                // closes 100 ms later, marked successful and without a no-more-data flag.
                adapter.setList(null);
                ThreadUtils.runOnUiDelayed(1000, () -> {
                    reloadList();
                });
            }

            private void reloadList() {
                loadData();
                refreshLayout.finishRefresh(100, true, false);
            }
        });
        // Only pull-down refresh is used, because one query loads every row and there is no
        // paging.
        refreshLayout.setEnableLoadMore(false);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter must exist before loadData runs, which is why onCreate calls initViews
        // first.
        adapter = new BrowserCollectAdapter(R.layout.item_browser_record);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // The outer field is named explicitly because the callback's adapter parameter
                // shadows it.
                BrowserCollectEntity browserCollectEntity = BrowserCollectActivity.this.adapter.getData().get(position);
                List<String> strings = new ArrayList<>();
                strings.add("打开");
                strings.add("删除");
                strings.add("取消");
                String[] items = strings.toArray(new String[strings.size()]);
                XPopup.Builder builder = new XPopup.Builder(BrowserCollectActivity.this);
                builder.isDarkTheme(false);
                BasePopupView basePopupView = builder.asBottomList("请选择操作", items, new OnSelectListener() {
                    @Override
                    public void onSelect(int position, String text) {
                        // Dispatch matches on the label text, so these cases must stay identical
                        // to the strings added above; the cancel case does nothing.
                        switch (text) {
                            case "打开": {
                                // Whatever subscribes to TextHolder handles the URL; this screen
                                // does not finish here.
                                EventBus.getDefault().post(new TextHolder(browserCollectEntity.getUrl()));
                            }
                            break;
                            case "删除": {
                                // The row leaves the in-memory list and the view is redrawn before
                                // the database row is deleted.
                                BrowserCollectActivity.this.adapter.getData().remove(browserCollectEntity);
                                BrowserCollectActivity.this.adapter.notifyDataSetChanged();
                                browserCollectEntity.delete();
                            }
                            break;
                            case "取消": {
                            }
                            break;
                        }
                    }
                });
                basePopupView.show();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void onBackClick(View v) {
        finish();
    }
}
