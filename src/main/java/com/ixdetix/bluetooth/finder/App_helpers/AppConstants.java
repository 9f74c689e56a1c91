package com.ixdetix.bluetooth.finder.App_helpers;

/**
 * Rows show the locked signal icon until a device has been opened once in this process.
 */
public class AppConstants {
    public static boolean unlocked = false;
}
