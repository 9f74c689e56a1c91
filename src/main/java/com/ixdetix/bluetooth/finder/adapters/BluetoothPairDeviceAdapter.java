/*
 * Shows Android's own BluetoothDevice objects in a RecyclerView, one row per device, with its
 * name, address, major class label and icon, and a Paired/UnPair label. Tapping a row's pair area
 * opens a confirmation dialog. Its yes button calls the hidden createBond or removeBond method
 * through reflection, depending on the current bond state, and then rereads the bond state to
 * reset that row's label. The list is swapped as a whole through update, and the static
 * getTypeName turns a major class value into text.
 */
package com.ixdetix.bluetooth.finder.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdetix.bluetooth.finder.ClassicSearchActivity;
import com.ixdetix.bluetooth.finder.R;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class BluetoothPairDeviceAdapter extends RecyclerView.Adapter<BluetoothPairDeviceAdapter.ResultHolder> {

    /**
     * Holds the caller's list by reference; it starts empty, so the adapter shows no rows until
     * update is called.
     */
    private ArrayList<BluetoothDevice> scanResults;
    public Activity mActivity;
    /**
     * Refers to the same Activity as mActivity, and is used as the Context that builds the dialog.
     */
    Context mContext;
    /**
     * Scratch value that each bind overwrites before reading it, so it carries nothing from one
     * row to the next.
     */
    private int deviceClass;
    String paired = "";

    public BluetoothPairDeviceAdapter(final Activity context) {

        scanResults = new ArrayList<>();
        mActivity = context;
        mContext = context;
    }


    @Override
    public ResultHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Inflates without attaching to the parent; the RecyclerView adds the row itself.
        return new ResultHolder(mActivity.getLayoutInflater().inflate(R.layout.row_pair_scan_result, parent, false));
    }


    @Override
    public void onBindViewHolder(final ResultHolder resultHolder, int position) {
        final BluetoothDevice bTDevice = scanResults.get(position);


        resultHolder.txt_name.setText(bTDevice.getName());
        resultHolder.scan_row_txt_mac.setText("MAC : " + bTDevice.getAddress());

        // getBluetoothClass can return null, and then UNCATEGORIZED is used. No case in
        // getTypeName matches it, so the row reads "Uncategorized".
        if (bTDevice.getBluetoothClass() != null)
            deviceClass = bTDevice.getBluetoothClass().getMajorDeviceClass();
        else deviceClass = BluetoothClass.Device.Major.UNCATEGORIZED;

        resultHolder.txt_type_name.setText(getTypeName(deviceClass));
        resultHolder.img_icon.setImageResource(ClassicSearchActivity.getTypeIcon(deviceClass));

        // BOND_BONDED is a static constant even though it is reached through the instance. Every
        // other bond state, including bonding in progress, shows "UnPair".
        if (bTDevice.getBondState() == bTDevice.BOND_BONDED) {
            resultHolder.txt_paired.setText("Paired");
        } else {
            resultHolder.txt_paired.setText("UnPair");
        }

        // The listener is set again on every bind and captures this bind's holder and device, so a
        // recycled row always acts on the device it now shows.
        resultHolder.rel_pair_ornot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConformDialog(resultHolder, bTDevice);
            }
        });
    }

    private void ConformDialog(final ResultHolder resultHolder, final BluetoothDevice bTDevice) {
        // A new dialog is built on each tap. It reuses the dialog_rate layout, and its texts are
        // set in code below.
        final Dialog conform_dialog = new Dialog(mContext, R.style.TransparentBackground);
        conform_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        conform_dialog.setContentView(R.layout.dialog_rate);

        Button yesButton = conform_dialog.findViewById(R.id.dialog_conform_btn_yes);
        Button noButton = conform_dialog.findViewById(R.id.dialog_conform_btn_no);
        TextView header = conform_dialog.findViewById(R.id.dialog_conform_txt_header);
        TextView txt_message = conform_dialog.findViewById(R.id.dialog_conform_txt_message);

        header.setText("Unpair");
        txt_message.setText("Are you sure you want to unpair this device?");
        yesButton.setText("Unpair");
        noButton.setText("Cancel");

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    // The branch follows the bond state at the moment of the tap, not the label
                    // shown. A bonded device is unbonded, and any other device gets a bond
                    // request.
                    if (bTDevice.getBondState() == bTDevice.BOND_BONDED) {
                        unpairDevice(bTDevice);
                        // The label shows whatever bond state is reported right after the
                        // reflective call returns.
                        if (bTDevice.getBondState() == bTDevice.BOND_BONDED)
                            resultHolder.txt_paired.setText("Paired");
                        else resultHolder.txt_paired.setText("UnPair");
                    } else {
                        pairDevice(bTDevice);
                        if (bTDevice.getBondState() == bTDevice.BOND_BONDED)
                            resultHolder.txt_paired.setText("Paired");
                        else resultHolder.txt_paired.setText("UnPair");
                    }
                } catch (Exception ex) {
                    // Any exception is only printed. The dialog below is still dismissed, so the
                    // user is not left with a stuck dialog.
                    ex.printStackTrace();
                }
                conform_dialog.dismiss();
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                conform_dialog.dismiss();
            }
        });
        conform_dialog.show();
    }

    private void pairDevice(BluetoothDevice device) {
        try {
            // Passing null as the parameter types looks up the public method that takes no
            // arguments. A missing method or a failed invoke is printed and swallowed, so the
            // caller sees no bond change and no error.
            Method method = device.getClass().getMethod("createBond", (Class[]) null);
            method.invoke(device, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unpairDevice(BluetoothDevice device) {
        try {
            Method method = device.getClass().getMethod("removeBond", (Class[]) null);
            method.invoke(device, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return scanResults.size();
    }

    //helper methods

    public void update(ArrayList<BluetoothDevice> results) {
        // Stores the given list itself rather than a copy. notifyDataSetChanged then rebinds every
        // visible row.
        scanResults = results;
        notifyDataSetChanged();
    }

    class ResultHolder extends RecyclerView.ViewHolder {

        TextView txt_name;
        TextView txt_type_name;
        TextView txt_paired;
        TextView scan_row_txt_mac;
        ImageView img_icon;

        RelativeLayout root;
        RelativeLayout rel_pair_ornot;

        public ResultHolder(View itemView) {
            super(itemView);
            // The inflated layout's root must be a RelativeLayout, or this cast throws
            // ClassCastException.
            root = (RelativeLayout) itemView;
            img_icon = root.findViewById(R.id.scan_row_img_icon);
            txt_name = root.findViewById(R.id.scan_row_txt_name);
            txt_type_name = root.findViewById(R.id.scan_row_txt_type);
            scan_row_txt_mac = root.findViewById(R.id.scan_row_txt_mac);
            txt_paired = root.findViewById(R.id.scan_row_txt_paired);
            rel_pair_ornot = root.findViewById(R.id.rel_pair_ornot);
        }
    }

    /**
     * Example: PHONE gives "Phone" and TOY gives "Toy". Any value with no case, such as
     * UNCATEGORIZED, gives "Uncategorized".
     */
    public static String getTypeName(int deviceClass) {

        switch (deviceClass) {
            case BluetoothClass.Device.Major.PHONE:
                return "Phone";
            case BluetoothClass.Device.Major.WEARABLE:
                return "Wearable Watch";
            case BluetoothClass.Device.Major.AUDIO_VIDEO:
                return "Audio";
            case BluetoothClass.Device.Major.HEALTH:
                return "Health/Fitness";
            case BluetoothClass.Device.Major.IMAGING:
                return "Imaging";
            case BluetoothClass.Device.Major.NETWORKING:
                return "Networking";
            case BluetoothClass.Device.Major.PERIPHERAL:
                return "Peripheral";
            case BluetoothClass.Device.Major.COMPUTER:
                return "Computer";
            case BluetoothClass.Device.Major.TOY:
                return "Toy";
            default:
                return "Uncategorized";
        }
    }
}
