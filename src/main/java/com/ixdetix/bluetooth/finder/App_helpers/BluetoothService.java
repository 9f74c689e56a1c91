/*
 * Pairs each service bit of the platform's Bluetooth class with a display label.
 * getAndroidConstant gives the bit itself, and toString gives the label, so a value can be shown
 * directly wherever its string form is used.
 */
package com.ixdetix.bluetooth.finder.App_helpers;

import android.bluetooth.BluetoothClass;

/**
 * The service bits of a Bluetooth class, with readable names.
 */
public enum BluetoothService {
    LIMITED_DISCOVERABILITY(BluetoothClass.Service.LIMITED_DISCOVERABILITY, "Limited Discoverability"),
    POSITIONING(BluetoothClass.Service.POSITIONING, "Positioning"),
    NETWORKING(BluetoothClass.Service.NETWORKING, "Networking"),
    RENDER(BluetoothClass.Service.RENDER, "Rendering"),
    CAPTURE(BluetoothClass.Service.CAPTURE, "Capturing"),
    OBJECT_TRANSFER(BluetoothClass.Service.OBJECT_TRANSFER, "Object Transfer"),
    AUDIO(BluetoothClass.Service.AUDIO, "Audio"),
    TELEPHONY(BluetoothClass.Service.TELEPHONY, "Telephony"),
    INFORMATION(BluetoothClass.Service.INFORMATION, "Information");

    private final int androidConstant;
    private final String readableName;

    BluetoothService(int androidConstant, String readableName) {
        this.androidConstant = androidConstant;
        this.readableName = readableName;
    }

    /**
     * The value has the form that BluetoothClass.hasService takes as its argument.
     */
    public int getAndroidConstant() {
        return androidConstant;
    }

    /**
     * Returns the label rather than the constant name, so string concatenation and adapters show
     * "Object Transfer" rather than OBJECT_TRANSFER.
     */
    @Override
    public String toString() {
        return readableName;
    }
}
