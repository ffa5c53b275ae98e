/*
 * Binds download tasks into rows showing name, status, size, speed, progress and a status icon,
 * and sends every tap to one listener as a row position. Row and check-box taps both go to
 * onItemClick and long presses go to onItemLongClick. This lets the owner switch multi-select and
 * checked state on the task objects. The adapter keeps the caller's list itself, so changes to
 * that list need a notify call before they show.
 */
package com.jalronia.download.ui.v2.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalronia.download.R;
import com.jalronia.download.bean.DownloadTask2;

import java.util.List;

/**
 * Rows of the download task lists. A task in multi-select shows its check box; taps are
 * reported by position.
 */
public class TaskAdapter extends RecyclerView.Adapter<TaskAdapter.TaskViewHolder> {

    public interface OnItemActionListener {
        void onItemClick(int position);

        void onItemLongClick(int position);

        void onOpenClick(int position);

        /** The status button of a row; the lists name it either way. */
        default void onActionClick(int position) {
            // Forwards to onToggleClick, so a listener may override either method. If it overrides
            // neither, the status button does nothing.
            onToggleClick(position);
        }

        default void onToggleClick(int position) {
        }
    }

    private final Context context;
    private final List<DownloadTask2> tasks;
    private final OnItemActionListener listener;

    public TaskAdapter(Context context, List<DownloadTask2> tasks, OnItemActionListener listener) {
        this.context = context;
        this.tasks = tasks;
        this.listener = listener;
    }

    @Override
    public TaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TaskViewHolder(LayoutInflater.from(context).inflate(R.layout.item_task, parent, false));
    }

    @Override
    public void onBindViewHolder(TaskViewHolder holder, int position) {
        DownloadTask2 task = tasks.get(position);
        holder.name.setText(task.getDecodedName());
        holder.status.setText(task.getStatusText());
        holder.size.setText(task.getSizeText());
        holder.speed.setText(task.getSpeedText());
        // The cast truncates, so a progress of 57.9 shows as 57.
        holder.progress.setProgress((int) task.getProgress());
        holder.action.setImageResource(task.getStatusIcon());
        // The box shows only for selected tasks. GONE removes it from the row's layout, and
        // isChecked sets its tick separately.
        holder.check.setVisibility(task.isSelected() ? View.VISIBLE : View.GONE);
        holder.check.setChecked(task.isChecked());
        holder.itemView.setOnClickListener(v -> listener.onItemClick(holder.getAdapterPosition()));
        // Returning true consumes the long press, so no ordinary click follows it.
        holder.itemView.setOnLongClickListener(v -> {
            listener.onItemLongClick(holder.getAdapterPosition());
            return true;
        });
        // Ticking the box acts like a row tap. The box's own toggle is replaced by isChecked on
        // the next bind.
        holder.check.setOnClickListener(v -> listener.onItemClick(holder.getAdapterPosition()));
        holder.open.setOnClickListener(v -> listener.onOpenClick(holder.getAdapterPosition()));
        holder.action.setOnClickListener(v -> listener.onActionClick(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return tasks.size();
    }

    static class TaskViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView status;
        final TextView size;
        final TextView speed;
        final ProgressBar progress;
        final ImageView action;
        final View open;
        final CheckBox check;

        TaskViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.task_name);
            status = itemView.findViewById(R.id.task_status);
            size = itemView.findViewById(R.id.task_size);
            speed = itemView.findViewById(R.id.task_speed);
            progress = itemView.findViewById(R.id.task_progress);
            action = itemView.findViewById(R.id.task_action);
            open = itemView.findViewById(R.id.task_open);
            check = itemView.findViewById(R.id.task_check);
        }
    }
}
