/*
 * Shows a four-column grid of recommended sites fetched by HttpHelper.getRecommendSites, and opens
 * a tapped site's URL in AgentWebActivity. onCreate sets up the grid and adapter before calling
 * loadSites, because loadSites uses the adapter. Each load puts a loading tip in the adapter's
 * empty view. A successful load appends the sites and shows an empty tip if the list is still
 * empty; an error shows a tip that reloads when tapped.
 */
package com.jalronia.download.ui.v2.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.jalronia.download.R;
import com.jalronia.download.api.HttpHelper;
import com.jalronia.download.base.BaseActivity;
import com.jalronia.download.entity.WebSite;
import com.jalronia.download.ui.v2.ui.adapter.WebSiteAdapter;
import com.jalronia.download.util.StatusBarUtil;

import java.util.List;

public class RecommendSiteActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private WebSiteAdapter adapter;

    private View createEmptyView() {
        View emptyView = LayoutInflater.from(this).inflate(R.layout.tips_site_empty, recyclerView, false);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        return emptyView;
    }

    private View createErrorView() {
        View errorView = LayoutInflater.from(this).inflate(R.layout.tips_site_error, recyclerView, false);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry calls loadSites without clearing the adapter, and onSuccess appends,
                // so any sites already listed stay in place.
                loadSites();
            }
        });
        return errorView;
    }

    private View createLoadingView() {
        View loadingView = LayoutInflater.from(this).inflate(R.layout.tips_site_loading, recyclerView, false);
        loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        return loadingView;
    }

    private void loadSites() {
        adapter.setEmptyView(createLoadingView());
        HttpHelper.getRecommendSites(new HttpHelper.SiteListCallback() {
            @Override
            public void onSuccess(List<WebSite> sites) {
                adapter.addData(sites);
                adapter.notifyDataSetChanged();
                // This is checked after appending, so the empty tip appears only when no sites are
                // listed at all.
                if (adapter.getData().size() == 0) {
                    adapter.setEmptyView(createEmptyView());
                }
            }

            @Override
            public void onError(String error) {
                adapter.setEmptyView(createErrorView());
            }
        });
    }

    private void initViews() {
        findViewById(R.id.leftIcon).setOnClickListener(view -> onBackClicked(view));
        recyclerView = findViewById(R.id.recyclerview);
        // Four sites per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        adapter = new WebSiteAdapter(R.layout.website);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter, @NonNull View view, int i) {
                // No headers are added to this adapter, so position i indexes getData() directly.
                AgentWebActivity.start(RecommendSiteActivity.this, adapter.getData().get(i).getUrl());
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void onBackClicked(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.magic_activity_recommend_site);
        StatusBarUtil.setColor(this, Color.WHITE, 0);
        StatusBarUtil.setLightMode(this);
        initViews();
        // Runs after initViews because it needs the adapter that initViews creates.
        loadSites();
    }
}
