// Stand-in for the rb exit-screen library (not served here): closes the kept activity as the exit screen would.
package rb.exit.nativelibrary;

import android.app.Activity;

public class MyExitView {

    private static Activity activity;

    private MyExitView() {
    }

    public static void init(Activity exitActivity) {
        activity = exitActivity;
    }

    public static void OpenExitScreen(boolean isPurchased, boolean isGooglePlayUser, String adUnitId) {
        closeActivity();
    }

    public static void OpenExitScreen(boolean isPurchased, boolean isGooglePlayUser, boolean isEeaUser,
                                      boolean showNonPersonalizedAds, String adUnitId) {
        closeActivity();
    }

    private static void closeActivity() {
        if (activity != null) {
            activity.finish();
        }
    }
}
