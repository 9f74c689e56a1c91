/*
 * Drives the "find my device" list. Each wrapper device gets a card row with name, type text and
 * icon from FindMyDeviceActivity, the MAC, a signal icon, a range text and a six-segment progress
 * bar. GetRangeArray turns the range text into the indexes of the segments to light, so nearer
 * ranges fill more of the bar. Tapping a card copies the device's fields into static AppHelper
 * fields and then calls FindMyDeviceActivity.FindDeviceProcess, which runs after the selection is
 * stored.
 */
package com.ixdetix.bluetooth.finder.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdetix.bluetooth.finder.AppHelper;
import com.ixdetix.bluetooth.finder.App_helpers.AppConstants;
import com.ixdetix.bluetooth.finder.App_helpers.BluetoothDevice;
import com.ixdetix.bluetooth.finder.FindMyDeviceActivity;
import com.ixdetix.bluetooth.finder.R;
import com.rachitgoyal.segmented.SegmentedProgressBar;

import java.util.ArrayList;
import java.util.Arrays;

public class BluetoothScanFindMyAdapter extends RecyclerView.Adapter<BluetoothScanFindMyAdapter.ResultHolder> {

    /**
     * Starts empty, and update swaps it by reference.
     */
    private ArrayList<BluetoothDevice> scanResults;
    public Activity mActivity;

    public BluetoothScanFindMyAdapter(final Activity context) {

        scanResults = new ArrayList<>();
        mActivity = context;
    }

    @Override
    public ResultHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        return new ResultHolder(mActivity.getLayoutInflater().inflate(R.layout.row_findmy_scan_result, parent, false));
    }


    @Override
    public void onBindViewHolder(final ResultHolder holder, int position) {
        final BluetoothDevice bTDevice = scanResults.get(position);

        holder.txt_name.setText(bTDevice.getName());
        holder.txt_type_name.setText(FindMyDeviceActivity.getTypeName(bTDevice.getDeviceClass()));
        holder.scan_row_txt_mac.setText("MAC : " + bTDevice.getMac());

        holder.img_signal.setImageResource(getSignalIcon(bTDevice.getRssi()));
        holder.img_icon.setImageResource(FindMyDeviceActivity.getTypeIcon(bTDevice.getDeviceClass()));
        // The same range string feeds both the text and the bar, so the two always agree.
        holder.txt_meter.setText(bTDevice.getRange());

        // The bar has six divisions, set once in the holder, so indexes 0 to 5 are all valid.
        // Arrays.asList wraps the array in a fixed-size list.
        holder.spb.setEnabledDivisions(Arrays.asList(GetRangeArray(bTDevice.getRange())));

        if (bTDevice.getBondState()==android.bluetooth.BluetoothDevice.BOND_BONDED){
            holder.txt_paired.setText("Paired");
        }else {
            holder.txt_paired.setText("UnPair");
        }

        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Every selection field is assigned before FindDeviceProcess is called, so it
                // reads this card's device. The static fields stay set until the next tap.
                AppHelper.bluetooth_device=bTDevice.getBluetoothDevice();
                AppHelper.selected_device_name=bTDevice.getName();
                AppHelper.selected_device_class=bTDevice.getDeviceClass();
                AppHelper.selected_device_Mac=bTDevice.getMac();
                AppHelper.selected_device_Rssi=bTDevice.getRssi();
                AppHelper.selected_device_Type=bTDevice.getType();
                AppHelper.selected_device_bTDevice=bTDevice;
                // Paired status is taken from the bond state at tap time.
                if (bTDevice.getBondState()==android.bluetooth.BluetoothDevice.BOND_BONDED){
                    AppHelper.is_paired=true;
                }else {
                    AppHelper.is_paired=false;
                }

                FindMyDeviceActivity.FindDeviceProcess();
            }
        });
    }

    // The closer the device, the more segments are enabled
    public static Integer[] GetRangeArray(String str){
        // str must not be null, because a switch on a null String throws NullPointerException.
        // Matching is exact, so "3m" gives {0,1,2,3}, four segments. "3 m", "6m" or any other text
        // lights only segment 0.
        switch (str){
            case "1m":
                return new Integer[]{0, 1,2,3,4,5};
            case "2m":
                return new Integer[]{0, 1,2,3,4};
            case "3m":
                return new Integer[]{0, 1,2,3};
            case "4m":
                return new Integer[]{0, 1,2};
            case "5m":
                return new Integer[]{0, 1};
            default:
                return new Integer[]{0};
        }

    }
    @Override
    public int getItemCount() {
        return scanResults.size();
    }

    //helper methods

    public void update(ArrayList<BluetoothDevice> results) {
        // Stores the caller's list, not a copy, and rebinds every card.
        scanResults = results;
        notifyDataSetChanged();
    }

    class ResultHolder extends RecyclerView.ViewHolder {

        TextView txt_name;
        TextView txt_type_name;
        TextView txt_paired;
        TextView scan_row_txt_mac;
        TextView txt_meter;

        ImageView img_icon;
        ImageView img_signal;

        CardView root;

        SegmentedProgressBar spb;

        public ResultHolder(View itemView) {
            super(itemView);
            // The row_findmy_scan_result root must be a CardView for this cast to succeed.
            root = (CardView) itemView;

            spb=root.findViewById(R.id.segmented_progress_bar);
            // Set here once per holder rather than on each bind, because the number of divisions
            // never changes between rows.
            spb.setDivisions(6);

            img_icon = root.findViewById(R.id.scan_row_img_icon);
            txt_name = root.findViewById(R.id.scan_row_txt_name);
            txt_type_name = root.findViewById(R.id.scan_row_txt_type);
            scan_row_txt_mac = root.findViewById(R.id.scan_row_txt_mac);
            txt_paired = root.findViewById(R.id.scan_row_txt_paired);
            txt_meter=root.findViewById(R.id.txt_meter);
            img_signal = root.findViewById(R.id.scan_row_img_signal);
        }
    }

    private int getSignalIcon(int rssi) {
        try {
            // Until AppConstants.unlocked is true, every card gets the locked signal icon.
            if (!AppConstants.unlocked) return R.drawable.ic_locked_signal_level;
            // An RSSI equal to Short.MIN_VALUE always maps to level 0.
            if (rssi == -32768) return R.drawable.ic_signal_level_0;
            // Strict comparisons. For example, -59 gives level 4, -60 and -74 give level 3, -89
            // gives level 2, and -90 gives level 1.
            if (rssi > -60) return R.drawable.ic_signal_level_4;
            if (rssi > -75) return R.drawable.ic_signal_level_3;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This two-way split also covers any exception thrown above, after its stack trace is
        // printed.
        if (rssi > -90) return R.drawable.ic_signal_level_2;
        else return R.drawable.ic_signal_level_1;
    }
}
