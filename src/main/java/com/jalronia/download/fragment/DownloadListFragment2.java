/*
 * Shows the rows of an adapter passed in from outside, with a separate empty-list view. The
 * adapter is attached when the view is built, and the owner calls updateEmptyState and
 * setEmptyMessage to switch between the list and its empty message.
 */
package com.jalronia.download.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalronia.download.R;
import com.jalronia.download.base.BaseFragment;
import com.jalronia.download.manager.LinearLayoutManager;
import com.jalronia.download.ui.v1.adapter.DownloadAdapter2;
import com.jalronia.download.ui.v1.widget.MyRecylerView;
import com.jalronia.download.util.SpacingDecoration;

public class DownloadListFragment2 extends BaseFragment {
    private String TAG = "DownloadListFragment";
    private DownloadAdapter2 adapter;
    private View emptyView;
    private RecyclerView recyclerView;

    /**
     * The adapter is stored in a field, not in the arguments bundle, so a fragment recreated by
     * the system has a null adapter and shows no list.
     */
    public static DownloadListFragment2 newInstance(String test, DownloadAdapter2 adapter) {
        DownloadListFragment2 downloadListFragment = new DownloadListFragment2();
        downloadListFragment.adapter = adapter;
        return downloadListFragment;
    }

    public static DownloadListFragment2 newInstanceWithIndex(String test, DownloadAdapter2 adapter, int index) {
        DownloadListFragment2 downloadListFragment = new DownloadListFragment2();
        downloadListFragment.adapter = adapter;
        return downloadListFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup contentView, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_download_list_2, null);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.downloaded_file_list);
        this.emptyView = view.findViewById(R.id.empty_list_ll);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        this.recyclerView.setLayoutManager(linearLayoutManager);
        // With a change duration of 0, updated rows are redrawn immediately with no change
        // animation.
        this.recyclerView.getItemAnimator().setChangeDuration(0);
        this.recyclerView.addItemDecoration(SpacingDecoration.create(0, 0, 0, 0));
        // The adapter is only attached if a factory method set one, and the refresh shows whatever
        // data it already holds.
        if (this.adapter != null) {
            this.recyclerView.setAdapter(this.adapter);
            this.adapter.notifyDataSetChanged();
        }
        return view;
    }

    public MyRecylerView getRecyclerView() {
        return (MyRecylerView) this.recyclerView;
    }


    /**
     * An empty adapter shows the empty view and hides the list. If the adapter or views are still
     * null, the exception is caught and visibility is left unchanged.
     */
    public void updateEmptyState() {
        try {
            if (this.adapter.getItemCount() == 0) {
                this.emptyView.setVisibility(View.VISIBLE);
                this.recyclerView.setVisibility(View.GONE);
            } else {
                this.emptyView.setVisibility(View.GONE);
                this.recyclerView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {

        }
    }


    /**
     * A null or empty message is ignored, so the previous text stays. Before the view is built,
     * emptyView is null and nothing is set.
     */
    public void setEmptyMessage(String s) {

        try {
            if (TextUtils.isEmpty(s)) {
                return;
            }

            if (this.emptyView != null) {
                TextView textView = (TextView) this.emptyView.findViewById(R.id.statusTextView);

                String str = "textView == null " + (textView == null);

                if (textView != null) {
                    textView.setText(s);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
