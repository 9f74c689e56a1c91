/*
 * Holds process-wide static state that screens share: the help text, a platform Bluetooth device,
 * a pairing flag, and the name, MAC, RSSI, type and wrapper object of the device the user picked.
 * The static block sets the starting values when the class loads, and later code reads and
 * overwrites the fields directly.
 */
package com.ixdetix.bluetooth.finder;

import android.app.Application;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;

public class AppHelper extends Application {
    public static String help_message;
    public static BluetoothDevice bluetooth_device;
    public static boolean is_paired;
    public static int selected_device_class;
    static {
        AppHelper.help_message = "This app will help you find your lost Bluetooth Devices like Handset, Headphone etc..\n\nFollow these guidelines to find your's:\n\t\n\t- Turn off Bluetooth on other devices that you don't look for\n\t\n\t- Allow Bluetooth and Location permissions\n\t\n\t- Turn on Bluetooth and Location\n\t\n\t- Click Scan button to start scanning\n\t\n\t- Click on the device that you think it's yours\n\t\n\t- Walk slowly until you find your device\n\n\nRemember that you can't locate turned off devices & some devices that are already paired with some other device.";
        AppHelper.bluetooth_device = null;
        AppHelper.is_paired = false;
        // The default major class is COMPUTER, which ClassicSearchActivity.getTypeName shows as
        // "Computer".
        AppHelper.selected_device_class = BluetoothClass.Device.Major.COMPUTER;
        AppHelper.find_device_ad_show = true;
        AppHelper.selected_device_name = "";
    }

    /**
     * This field uses the app's own BluetoothDevice wrapper, not the platform class imported
     * above, and DeviceDetailProcess passes it to openUnlockPopup.
     */
    public static com.ixdetix.bluetooth.finder.App_helpers.BluetoothDevice selected_device_bTDevice;
    public static String selected_device_Mac;
    public static String selected_device_name;
    public static int selected_device_Rssi;
    public static int selected_device_Type;
    static boolean FromLEDevice;
    static boolean find_device_ad_show;
}
