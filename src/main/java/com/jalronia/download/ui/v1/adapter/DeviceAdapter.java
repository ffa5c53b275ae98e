/*
 * Binds a list of browsed cast devices into rows holding a name and connect and disconnect
 * buttons. Button taps go to a listener as row positions. The adapter keeps the caller's list
 * itself rather than a copy, so the owner must notify the adapter after changing that list.
 */
package com.jalronia.download.ui.v1.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.jalronia.download.R;

import java.util.List;

/**
 * Cast devices found by the browse, each with connect and disconnect buttons.
 */
public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.DeviceViewHolder> {

    public interface DeviceActionListener {
        void onConnectClick(int position);

        void onDisconnectClick(int position);
    }

    private final Context context;
    private final List<LelinkServiceInfo> devices;
    private final DeviceActionListener listener;

    public DeviceAdapter(Context context, List<LelinkServiceInfo> devices, DeviceActionListener listener) {
        this.context = context;
        this.devices = devices;
        this.listener = listener;
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DeviceViewHolder(LayoutInflater.from(context).inflate(R.layout.item_device, parent, false));
    }

    @Override
    public void onBindViewHolder(DeviceViewHolder holder, int position) {
        holder.name.setText(devices.get(position).getName());
        // The position is read when the tap happens, not when the row is bound, so taps stay
        // correct after rows move. During a layout change it can be NO_POSITION (-1), and the
        // listener receives that value unchanged.
        holder.connect.setOnClickListener(v -> listener.onConnectClick(holder.getAdapterPosition()));
        holder.disconnect.setOnClickListener(v -> listener.onDisconnectClick(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    /**
     * Looks each view up once per inflated row, so rebinding while scrolling needs no
     * findViewById.
     */
    static class DeviceViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final View connect;
        final View disconnect;

        DeviceViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.device_name);
            connect = itemView.findViewById(R.id.device_connect);
            disconnect = itemView.findViewById(R.id.device_disconnect);
        }
    }
}
