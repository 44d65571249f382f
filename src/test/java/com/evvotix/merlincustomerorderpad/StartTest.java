/*
 * Checks MainActivity's first screen: the drawer holds six rows that alternate between headings
 * and entries, it starts open, and the Customer fragment fills the content frame and sets the
 * title.
 */
package com.evvotix.merlincustomerorderpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsDrawerAndCustomerScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Stub.waitFor(() -> true);

        ListView drawer = main.findViewById(R.id.left_drawer);
        String[] expected = {"CUSTOMER", "Customer", "DATA", "Refresh Data", "SETTINGS", "Preferences"};
        // Checking the count first means an extra or missing row fails here rather than as an
        // index error in the loop.
        assertEquals(expected.length, drawer.getAdapter().getCount());
        for (int i = 0; i < expected.length; i++) {
            NavDrawerItem item = (NavDrawerItem) drawer.getAdapter().getItem(i);
            // Even positions 0, 2 and 4 are headings and odd positions are entries, so getHeading
            // and getTitle alternate; SettingsTest's clicks on positions 3 and 5 depend on this
            // order.
            assertEquals(expected[i], i % 2 == 0 ? item.getHeading() : item.getTitle());
        }
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
        assertTrue(main.getFragmentManager().findFragmentById(R.id.content_frame) instanceof Customer);
        assertEquals("Customer", main.getTitle().toString());
    }
}
