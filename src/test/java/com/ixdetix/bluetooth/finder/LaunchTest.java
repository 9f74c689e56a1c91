/*
 * Checks that a launcher start passes through the splash to the home screen. AppDriver.launch
 * returns the intent the splash hands on, which must target StartActivity. The screen built from
 * it shows the search row, Bluetooth switch and info icon, with the visibility label present.
 */
package com.ixdetix.bluetooth.finder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherOpensHomeScreenAfterSplash() throws Exception {
        Intent next = AppDriver.launch();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        StartActivity home = Robolectric.buildActivity(StartActivity.class, next).setup().get();
        assertTrue(home.findViewById(R.id.rel_search_device).isShown());
        assertTrue(home.findViewById(R.id.switch_on_off).isShown());
        assertNotNull(home.findViewById(R.id.b_on_des));
        assertEquals(View.VISIBLE, home.findViewById(R.id.img_info).getVisibility());
    }
}
