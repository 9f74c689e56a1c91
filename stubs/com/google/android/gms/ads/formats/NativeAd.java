// Stand-in for Google Mobile Ads' old NativeAd base (not served here): only the Image type this app uses.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {

    public abstract static class Image {

        public abstract Drawable getDrawable();
    }
}
