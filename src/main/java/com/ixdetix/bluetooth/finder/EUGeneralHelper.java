package com.ixdetix.bluetooth.finder;

/**
 * Shared ad flags and ids read by the screens, the ad helpers and the alarm receivers. The ad-unit
 * and product ids are placeholders; no ad or billing account is tied to this build.
 */
public class EUGeneralHelper {
    public static boolean is_show_open_ad = false;
    public static boolean is_show_interstitial_ad = false;
    public static boolean is_ad_closed = false;

    public static String ad_mob_interstitial_ad_id = "placeholder-interstitial-ad-unit";
    public static String ad_mob_banner_rectangle_ad_id = "placeholder-banner-ad-unit";
    public static String ad_mob_native_ad_id = "placeholder-native-ad-unit";
    public static String REMOVE_ADS_PRODUCT_ID = "remove_ads";

    public static String roboto_font_path = "fonts/Roboto-Regular.ttf";

    public static String fire_base_morning_message = "Lost a Bluetooth device? Scan now and walk to it.";
    public static String fire_base_evening_message = "Find your Bluetooth devices before the day ends.";
}
