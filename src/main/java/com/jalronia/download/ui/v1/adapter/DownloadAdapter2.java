/*
 * Binds a list of DownloadTask entries into a RecyclerView using two row layouts: a full row with
 * icon, progress, status, speed, play action, node count, tag and time, and a compact row for
 * tasks holding more than one file. getItemViewType picks the layout, and onCreateViewHolder
 * inflates it and wires click listeners once per holder. onBindViewHolder copies the task's
 * current state into the reused views. Each listener reads the holder's adapter position when the
 * event fires, skips the callback if it is NO_POSITION, and otherwise passes the position to
 * OnItemActionListener.
 */
package com.jalronia.download.ui.v1.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.TimeUtils;
import com.jalronia.download.R;
import com.jalronia.download.bean.DownloadTask;

import java.util.List;

public class DownloadAdapter2 extends RecyclerView.Adapter<DownloadAdapter2.BaseViewHolder> {
    private List<DownloadTask> items;
    private OnItemActionListener listener;
    /**
     * When false, every task uses the full layout regardless of its file count.
     */
    private boolean multiTypeEnabled = true;

    public DownloadAdapter2(List<DownloadTask> items, boolean multiTypeEnable, OnItemActionListener listener) {
        this.items = items;
        this.multiTypeEnabled = multiTypeEnable;
        this.listener = listener;
    }

    /**
     * Compact rows report taps and long presses through their own callbacks, so the listener can
     * tell them apart from full rows.
     */
    private void onCompactItemClick(CompactViewHolder holder, View view) {
        if (listener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            listener.onCompactItemClickAt(holder.getAdapterPosition());
        }
    }

    private boolean onCompactItemLongClick(CompactViewHolder holder, View view) {
        if (listener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            listener.onCompactItemLongClickAt(holder.getAdapterPosition());
        }
        // Returning false leaves the long press unconsumed by this handler.
        return false;
    }

    /**
     * Returns the adapter's own list reference. Callers that change it must notify the adapter
     * themselves.
     */
    public List<DownloadTask> getData() {
        return items;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView binds nothing and never asks
        // getItemViewType to read it.
        return items == null ? 0 : items.size();
    }

    /**
     * Example: with multi-type enabled, a task with 3 files gets 1001 (compact layout). A
     * single-file task, or any task when multi-type is off, gets 1000 (full layout).
     */
    @Override
    public int getItemViewType(int position) {
        // Tasks holding more than one file use the compact layout
        if (multiTypeEnabled && items.get(position).getFileCount() > 1) {
            return 1001;
        } else {
            return 1000;
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Both holder branches read the same task. A holder from the fallback branch of
        // onCreateViewHolder matches neither branch and shows nothing.
        DownloadTask item = items.get(position);
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            // The int cast drops any fractional part, so 57.9 shows as 57. The bar is hidden when
            // the task says not to show progress.
            if (item.isShowProgress()) {
                itemHolder.progressBar.setVisibility(View.VISIBLE);
                itemHolder.progressBar.setProgress((int) item.getProgress());
            } else {
                itemHolder.progressBar.setVisibility(View.GONE);
            }
            itemHolder.iconView.setImageResource(item.getIconRes());
            itemHolder.titleView.setText(item.getTitle());

            itemHolder.subtitleView.setText(item.getSubtitle());
            itemHolder.sizeView.setText(item.getSizeText());

            // Status 2: download finished
            if (item.getStatus() == 2) {
                itemHolder.statusView.setVisibility(View.GONE);
                itemHolder.speedView.setVisibility(View.GONE);
                itemHolder.actionLabel.setText("播放");
                itemHolder.statusLabel.setText("已下载完成可播放");
            } else {
                // Every status other than 2 shows status and speed text with the partial-playback
                // labels. Each branch sets visibility both ways because holders are reused.
                itemHolder.statusView.setVisibility(View.VISIBLE);
                itemHolder.speedView.setVisibility(View.VISIBLE);
                itemHolder.statusView.setText(item.getStatusText());
                itemHolder.speedView.setText(item.getSpeedText());
                itemHolder.actionLabel.setText("边下边播");
                itemHolder.statusLabel.setText("已下载部分可播放");
            }
            itemHolder.actionIcon.setImageResource(item.getActionIconRes());

            itemHolder.checkIcon.setVisibility(item.isShowCheck() ? View.VISIBLE : View.GONE);
            itemHolder.checkIcon.setImageResource(item.isChecked() ? R.drawable.check_fill : R.drawable.check);
            itemHolder.actionLayout.setVisibility(item.isShowAction() ? View.VISIBLE : View.GONE);
            // For status 1 the node count is shown, with a warning appended when it is below 100.
            // A count of 42 shows the count plus the warning; 150 shows the count alone.
            if (item.getStatus() == 1) {
                itemHolder.nodeText.setVisibility(View.VISIBLE);
                itemHolder.nodeText.setText(item.getNodeCount() < 100 ?
                        "下载节点：" + item.getNodeCount() + " (小于100,可能会失败)"
                        : "下载节点：" + item.getNodeCount()
                );
            } else {
                itemHolder.nodeText.setVisibility(View.GONE);
            }
            if (item.isShowTag()) {
                itemHolder.tagView.setVisibility(View.VISIBLE);
            } else {
                itemHolder.tagView.setVisibility(View.GONE);
            }
            // The time is a string of epoch milliseconds, formatted by TimeUtils.millis2String. A
            // null or empty value hides the field. A value that Long.valueOf rejects, such as
            // "abc", is caught and also hides it.
            if (item.getTime() != null && !item.getTime().equals("")) {
                Long time = null;
                try {
                    time = Long.valueOf(item.getTime());
                    itemHolder.timeView.setText(TimeUtils.millis2String(time));
                    itemHolder.timeView.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                    itemHolder.timeView.setVisibility(View.GONE);
                }
            } else {
                itemHolder.timeView.setVisibility(View.GONE);
            }
        }

        // Compact rows show the task name rather than its title. Unlike full rows, they show
        // status and speed only for status 1. A task whose status is neither 1 nor 2 shows them in
        // a full row but not here.
        if (holder instanceof CompactViewHolder) {
            CompactViewHolder compactHolder = (CompactViewHolder) holder;
            compactHolder.titleView.setText(item.getName());
            compactHolder.sizeView.setText(item.getSizeText());
            if (item.isShowProgress()) {
                compactHolder.progressBar.setVisibility(View.VISIBLE);
                compactHolder.progressBar.setProgress((int) item.getProgress());
            } else {
                compactHolder.progressBar.setVisibility(View.GONE);
            }
            compactHolder.subtitleView.setText(item.getSubtitle());

            if (item.getStatus() == 1) {
                compactHolder.nodeText.setVisibility(View.VISIBLE);
                compactHolder.nodeText.setText(item.getNodeCount() < 100 ?
                        "下载节点：" + item.getNodeCount() + " (小于100,可能会失败)"
                        : "下载节点：" + item.getNodeCount()
                );
            } else {
                compactHolder.nodeText.setVisibility(View.GONE);
            }
            if (item.getStatus() == 1) {
                compactHolder.statusView.setVisibility(View.VISIBLE);
                compactHolder.statusView.setText(item.getStatusText());
                compactHolder.speedView.setVisibility(View.VISIBLE);
                compactHolder.speedView.setText(item.getSpeedText());
            } else {
                compactHolder.statusView.setVisibility(View.GONE);
                compactHolder.speedView.setVisibility(View.GONE);
            }

            compactHolder.checkIcon.setVisibility(item.isShowCheck() ? View.VISIBLE : View.GONE);
            compactHolder.checkIcon.setImageResource(item.isChecked() ? R.drawable.check_fill : R.drawable.check);
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Full rows wire four targets: the whole row for click and long press, clickArea for
        // onActionClick, and actionIcon for onPlayClick. Taps on those two child views go to their
        // own handlers instead of the row's.
        if (viewType == 1000) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_download_task_adapter2, parent, false);
            ItemViewHolder itemHolder = new ItemViewHolder(view);

            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The NO_POSITION check skips events from a holder that is being removed or
                    // whose position is pending after a data change.
                    if (listener != null && itemHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onItemClick(itemHolder.getAdapterPosition());
                    }
                }
            });

            itemHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null && itemHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onItemLongClick(itemHolder.getAdapterPosition());
                    }
                    // The long press is not consumed here, the same as for compact rows.
                    return false;

                }
            });

            itemHolder.clickArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null && itemHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onActionClick(itemHolder.getAdapterPosition());
                    }
                }
            });

            itemHolder.actionIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null && itemHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onPlayClick(itemHolder.getAdapterPosition());
                    }
                }
            });


            return itemHolder;
        }

        // Compact rows wire only click and long press on the whole row, routed through the
        // adapter's private handlers.
        if (viewType == 1001) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_download_compact_task_adapter2, parent, false);
            CompactViewHolder compactHolder = new CompactViewHolder(view);

            compactHolder.itemView.setOnClickListener(v -> {
                DownloadAdapter2.this.onCompactItemClick(compactHolder, v);
            });

            compactHolder.itemView.setOnLongClickListener(v -> {
                return DownloadAdapter2.this.onCompactItemLongClick(compactHolder, v);
            });
            return compactHolder;
        }

        // Fallback for any view type other than 1000 and 1001, which returns a blank view.
        // getItemViewType only ever returns those two values.
        View view = new View(parent.getContext());
        return new BaseViewHolder(view);
    }

    /**
     * Common base so that one adapter can hold both row kinds. It adds nothing to
     * RecyclerView.ViewHolder.
     */
    class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    class ItemViewHolder extends BaseViewHolder {
        ImageView iconView;
        TextView titleView;
        TextView subtitleView;
        TextView sizeView;
        TextView statusView;
        TextView speedView;
        TextView statusLabel;
        ProgressBar progressBar;
        ImageView actionIcon;
        TextView actionLabel;
        ImageView checkIcon;
        View actionLayout;
        View clickArea;
        TextView nodeText;
        TextView tagView;
        TextView timeView;

        /**
         * Looks up each child view once at creation. Binding then sets only text, images and
         * visibility.
         */
        public ItemViewHolder(@NonNull View view) {
            super(view);
            iconView = view.findViewById(R.id.icon);
            titleView = view.findViewById(R.id.title);
            subtitleView = view.findViewById(R.id.subTitle);
            sizeView = view.findViewById(R.id.size);
            statusView = view.findViewById(R.id.status);
            speedView = view.findViewById(R.id.speed);
            progressBar = view.findViewById(R.id.progressBar);
            actionIcon = view.findViewById(R.id.actionIcon);
            checkIcon = view.findViewById(R.id.checkIcon);
            actionLayout = view.findViewById(R.id.actionLayout);
            clickArea = view.findViewById(R.id.clickArea);
            actionLabel = view.findViewById(R.id.actionLabel);
            statusLabel = view.findViewById(R.id.statusLabel);
            nodeText = view.findViewById(R.id.nodeText);
            tagView = view.findViewById(R.id.tagView);
            timeView = view.findViewById(R.id.timeView);
            // The row background is forced to opaque white in code, whatever the layout declares.
            view.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
        }
    }

    class CompactViewHolder extends BaseViewHolder {
        ImageView iconView;
        TextView titleView;
        TextView subtitleView;
        TextView sizeView;
        TextView statusView;
        TextView speedView;
        ProgressBar progressBar;
        ImageView actionIcon;
        ImageView checkIcon;
        TextView nodeText;

        public CompactViewHolder(@NonNull View view) {
            super(view);
            iconView = view.findViewById(R.id.icon);
            titleView = view.findViewById(R.id.title);
            subtitleView = view.findViewById(R.id.subTitle);
            sizeView = view.findViewById(R.id.size);
            statusView = view.findViewById(R.id.status);
            speedView = view.findViewById(R.id.speed);
            progressBar = view.findViewById(R.id.progressBar);
            actionIcon = view.findViewById(R.id.actionIcon);
            checkIcon = view.findViewById(R.id.checkIcon);
            nodeText = view.findViewById(R.id.nodeText);
            view.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
        }
    }

    /**
     * Callbacks receive adapter positions that have already been checked against NO_POSITION. Full
     * rows use onItemClick, onItemLongClick, onActionClick and onPlayClick; compact rows use the
     * two methods ending in At.
     */
    public interface OnItemActionListener {
        void onItemClick(int position);

        void onItemLongClick(int position);
        void onCompactItemLongClickAt(int adapterPosition);

        void onActionClick(int position);

        void onPlayClick(int position);

        void onCompactItemClickAt(int adapterPosition);
    }
}
