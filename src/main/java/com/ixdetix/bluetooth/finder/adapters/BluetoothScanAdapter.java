/*
 * Lists the app's own BluetoothDevice wrapper objects in a RecyclerView row layout, showing name,
 * type text and icon from ClassicSearchActivity, the MAC, a signal-strength icon and a
 * Paired/UnPair label. Tapping a row copies the device's fields into static AppHelper fields and
 * then calls ClassicSearchActivity.DeviceDetailProcess. That code can then read the selection from
 * AppHelper. The list is replaced as a whole through update.
 */
package com.ixdetix.bluetooth.finder.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdetix.bluetooth.finder.AppHelper;
import com.ixdetix.bluetooth.finder.App_helpers.AppConstants;
import com.ixdetix.bluetooth.finder.App_helpers.BluetoothDevice;
import com.ixdetix.bluetooth.finder.ClassicSearchActivity;
import com.ixdetix.bluetooth.finder.R;

import java.util.ArrayList;

public class BluetoothScanAdapter extends RecyclerView.Adapter<BluetoothScanAdapter.ResultHolder> {

    /**
     * Starts empty, and update replaces it by reference.
     */
    private ArrayList<BluetoothDevice> scanResults;
    public Activity mActivity;
    String paired = "";

    public BluetoothScanAdapter(final Activity context) {

        scanResults = new ArrayList<>();
        mActivity = context;
    }


    @Override
    public ResultHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        return new ResultHolder(mActivity.getLayoutInflater().inflate(R.layout.row_scan_result, parent, false));
    }


    @Override
    public void onBindViewHolder(final ResultHolder holder, int position) {
        final BluetoothDevice bTDevice = scanResults.get(position);


        holder.txt_name.setText(bTDevice.getName());
        // Type text and icon both come from static helpers on ClassicSearchActivity, keyed by the
        // wrapper's device class.
        holder.txt_type_name.setText(ClassicSearchActivity.getTypeName(bTDevice.getDeviceClass()));
        holder.scan_row_txt_mac.setText("MAC : " + bTDevice.getMac());

        holder.img_signal.setImageResource(getSignalIcon(bTDevice.getRssi()));
        holder.img_icon.setImageResource(ClassicSearchActivity.getTypeIcon(bTDevice.getDeviceClass()));

        // The wrapper's bond state is compared with the platform constant. Any state other than
        // bonded shows "UnPair".
        if (bTDevice.getBondState()==android.bluetooth.BluetoothDevice.BOND_BONDED){
            holder.txt_paired.setText("Paired");
        }else {
            holder.txt_paired.setText("UnPair");
        }

        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // All selection fields are set before DeviceDetailProcess runs, so that call sees
                // this device. The static fields stay set until the next tap overwrites them.
                AppHelper.bluetooth_device=bTDevice.getBluetoothDevice();
                AppHelper.selected_device_name=bTDevice.getName();
                AppHelper.selected_device_class=bTDevice.getDeviceClass();
                AppHelper.selected_device_Mac=bTDevice.getMac();
                AppHelper.selected_device_Rssi=bTDevice.getRssi();
                AppHelper.selected_device_Type=bTDevice.getType();
                AppHelper.selected_device_bTDevice=bTDevice;
                // is_paired is worked out from the bond state at tap time, not from the row's
                // label.
                if (bTDevice.getBondState()==android.bluetooth.BluetoothDevice.BOND_BONDED){
                    AppHelper.is_paired=true;
                }else {
                    AppHelper.is_paired=false;
                }

                ClassicSearchActivity.DeviceDetailProcess();
            }
        });
    }

    @Override
    public int getItemCount() {
        return scanResults.size();
    }

    //helper methods

    public void update(ArrayList<BluetoothDevice> results) {
        // Keeps the caller's list, not a copy, and rebinds all rows.
        scanResults = results;
        notifyDataSetChanged();
    }

    class ResultHolder extends RecyclerView.ViewHolder {

        TextView txt_name;
        TextView txt_type_name;
        TextView txt_paired;
        TextView scan_row_txt_mac;

        ImageView img_icon;
        ImageView img_signal;

        RelativeLayout root;

        public ResultHolder(View itemView) {
            super(itemView);
            // The row_scan_result root must be a RelativeLayout, or this cast fails.
            root = (RelativeLayout) itemView;
            img_icon = root.findViewById(R.id.scan_row_img_icon);
            txt_name = root.findViewById(R.id.scan_row_txt_name);
            txt_type_name = root.findViewById(R.id.scan_row_txt_type);
            scan_row_txt_mac = root.findViewById(R.id.scan_row_txt_mac);
            txt_paired = root.findViewById(R.id.scan_row_txt_paired);
            img_signal = root.findViewById(R.id.scan_row_img_signal);
        }
    }

    private int getSignalIcon(int rssi) {
        try {
            // While AppConstants.unlocked is false, every row shows the locked icon whatever the
            // RSSI.
            if (!AppConstants.unlocked) return R.drawable.ic_locked_signal_level;
            // Short.MIN_VALUE is matched exactly and gets level 0.
            if (rssi == -32768) return R.drawable.ic_signal_level_0;
            // Comparisons are strict. For example, -60 is not above -60 and falls to level 3, -70
            // gives level 3, -80 gives level 2, and -95 gives level 1.
            if (rssi > -60) return R.drawable.ic_signal_level_4;
            if (rssi > -75) return R.drawable.ic_signal_level_3;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached for values at or below -75, or if the checks above threw. In that case the
        // exception is printed and only the two lowest levels apply.
        if (rssi > -90) return R.drawable.ic_signal_level_2;
        else return R.drawable.ic_signal_level_1;
    }
}
