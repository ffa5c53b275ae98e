/*
 * Shows a list of FileItem rows, each with an icon, name, size text and a CheckBox, and reports
 * row taps and checkbox toggles to an OnItemCheckListener by adapter position. Listeners are
 * attached once per holder in onCreateViewHolder. onBindViewHolder then only copies item state
 * into the reused views. While it does, the shared binding flag stays true so that its own
 * setChecked calls are not forwarded.
 */
package com.jalronia.download.ui.v1.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalronia.download.R;
import com.jalronia.download.bean.FileItem;

import java.util.List;

public class CheckListAdapter extends RecyclerView.Adapter<CheckListAdapter.CheckViewHolder> {

    private Context context;
    private List<FileItem> items;
    private OnItemCheckListener listener;
    /**
     * True only while onBindViewHolder sets the checkbox state. The check listener reads it to
     * drop changes made by code rather than by the user.
     */
    private boolean binding;

    public CheckListAdapter(Context context, List<FileItem> items, OnItemCheckListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(CheckViewHolder holder, int position) {
        // Any exception during binding is printed, and the remaining steps for this row are
        // skipped.
        try {
            FileItem item = items.get(position);
            // Context.getDrawable(int) exists from API 21, so on older releases the icon view
            // keeps whatever it showed before.
            if (Build.VERSION.SDK_INT >= 21) {
                holder.iconView.setImageDrawable(context.getDrawable(item.getIcon()));
            }
            holder.titleView.setText(item.getName());
            holder.descView.setText(item.getSizeText());
            // The check listener is attached at creation; the binding flag keeps setChecked here
            // from reaching onItemCheckedChanged.
            binding = true;
            try {
                holder.checkBox.setChecked(item.isChecked());
            } finally {
                binding = false;
            }
            // Blocked items and tasks that already exist cannot be toggled. Enabled is set in both branches because
            // holders are reused.
            if (item.isBlocked() || item.isExists()) {
                holder.checkBox.setEnabled(false);
            } else {
                holder.checkBox.setEnabled(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public CheckViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sp_setting_adapter, parent, false);
        CheckViewHolder holder = new CheckViewHolder(view);
        // The whole row forwards taps as onItemClick. The holder's adapter position is read at
        // click time, so it stays correct after items move.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(holder.getAdapterPosition());
                }
            }
        });

        // This is the same CheckBox the holder stores. Its listener sends user toggles to
        // onItemCheckedChanged together with the button and the position.
        CheckBox checkBox = view.findViewById(R.id.checkbox);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (listener != null && !binding) {
                    listener.onItemCheckedChanged(compoundButton, checked, holder.getAdapterPosition());
                }
            }
        });

        return holder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnItemCheckListener {
        void onItemClick(int position);

        void onItemCheckedChanged(CompoundButton compoundButton, boolean checked, int position);
    }

    /**
     * Looks up the row's views once so that binding does not repeat findViewById calls.
     */
    public static class CheckViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView titleView;
        TextView descView;
        CheckBox checkBox;

        View rootView;

        public CheckViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            iconView = itemView.findViewById(R.id.icon);
            titleView = itemView.findViewById(R.id.title);
            descView = itemView.findViewById(R.id.size);
            checkBox = itemView.findViewById(R.id.checkbox);
        }
    }
}
