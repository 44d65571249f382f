/*
 * Drives the app's preference screens through Robolectric the way a user would: it opens
 * Preferences from MainActivity's drawer, taps preferences by key and follows each started
 * activity with next(). The tests add, edit and delete connection profiles, test a connection
 * against the ERP service addresses in Stub, choose the current profile and check that Refresh
 * Data then uses its URL and DSN, and check what the barcode test screen logs. openPreferences,
 * tap and next each end with Stub.waitFor, so work posted to the main looper has run before the
 * next assertion.
 */
package com.evvotix.merlincustomerorderpad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * profilesAreAddedOpenedChangedAndDeleted expects exactly two profiles after adding two, so it
 * relies on the runner giving each test a fresh application and its own data.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Opens Preferences from the drawer, as a user does. */
    private static Preferences openPreferences(MainActivity main) throws Exception {
        ListView drawer = main.findViewById(R.id.left_drawer);
        // Position 5 is Preferences because the drawer rows run CUSTOMER, Customer, DATA, Refresh
        // Data, SETTINGS, Preferences, as StartTest checks; adding a row before it moves this
        // position.
        drawer.performItemClick(null, 5, 5);
        // A condition that is already true still idles the main looper twice, which runs the
        // fragment transaction the click posted before the lookup below.
        Stub.waitFor(() -> true);
        // If the click showed another screen, the cast throws ClassCastException.
        return (Preferences) main.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Taps the preference with this key in the preference list. */
    private static void tap(Preferences preferences, String key) throws Exception {
        ListView list = preferences.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        // The list's adapter items are Preference objects, and the click position is the adapter
        // index of the match.
        for (int i = 0; i < adapter.getCount(); i++) {
            // Items with no key, such as categories, have a null key and are skipped, since the
            // comparison is called on the wanted key.
            if (key.equals(((Preference) adapter.getItem(i)).getKey())) {
                list.performItemClick(null, i, i);
                Stub.waitFor(() -> true);
                return;
            }
        }
        // Failing here names the missing key instead of failing later on a null.
        throw new AssertionError("no preference " + key);
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        // The shadow hands out started intents oldest first and removes each one it returns; if
        // nothing was started it gives null, and the next line throws NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The activity is built from the same intent so that its extras reach it, and setup()
        // takes it through create, start and resume.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        Stub.waitFor(() -> true);
        return activity;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void profilesAreAddedOpenedChangedAndDeleted() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(openPreferences(main), "profiles");
        ProfileList list = next(main, ProfileList.class);

        for (String name : new String[] {"Head office", "Depot"}) {
            // The menu handler is called directly with a fake item; no options menu is shown.
            list.onOptionsItemSelected(new RoboMenuItem(R.id.menu_profile_add));
            ProfileNew blank = next(list, ProfileNew.class);
            // A new profile's options menu hides Delete, unlike the one for an opened profile
            // checked below.
            assertFalse(Stub.menu(blank).findItem(R.id.menu_delete).isVisible());
            assertEquals("", ((EditText) blank.findViewById(R.id.editText1)).getText().toString());
            type(blank, R.id.editText1, name);
            // Each profile gets its own URL, so the URL check after opening row 0 shows which
            // profile that row is.
            type(blank, R.id.editText2, "http://erp.test/" + name);
            type(blank, R.id.editText3, "merlin");
            shadowOf(blank).clickMenuItem(R.id.menu_save);
            // Saving finishes ProfileNew.
            assertTrue(blank.isFinishing());
        }
        // ProfileList is not taken back through its lifecycle here, so onResume is called by hand
        // before its rows are counted.
        list.onResume();
        ListView names = list.findViewById(R.id.listView1);
        assertEquals(2, names.getAdapter().getCount());

        // Row 0 is Head office, as the URL assertion below confirms.
        names.performItemClick(null, 0, 0);
        ProfileNew edit = next(list, ProfileNew.class);
        assertEquals("http://erp.test/Head office", ((EditText) edit.findViewById(R.id.editText2)).getText().toString());
        assertTrue(Stub.menu(edit).findItem(R.id.menu_delete).isVisible());
        // Renaming keeps the row count at two, so the single row left after deleting Depot must
        // hold the new name.
        type(edit, R.id.editText1, "Head office 2");
        shadowOf(edit).clickMenuItem(R.id.menu_save);

        names.performItemClick(null, 1, 1);
        shadowOf(next(list, ProfileNew.class)).clickMenuItem(R.id.menu_delete);
        // Worked through: two profiles added, one renamed, row 1 (Depot) deleted, which leaves one
        // row named Head office 2.
        list.onResume();
        assertEquals(1, names.getAdapter().getCount());
        assertEquals("Head office 2", names.getAdapter().getItem(0));
    }

    private static String testConnection(String url) throws Exception {
        // Built with no intent, ProfileNew opens as a new, empty profile.
        ProfileNew profile = Robolectric.buildActivity(ProfileNew.class).setup().get();
        type(profile, R.id.editText2, url);
        type(profile, R.id.editText3, Stub.DSN);
        // The button starts the worker thread t, whose result is shown as a toast.
        profile.findViewById(R.id.button1).performClick();
        // Both conditions are needed: the thread has to end and its toast has to be on screen;
        // waitFor fails after 60 seconds.
        Stub.waitFor(() -> !profile.t.isAlive() && ShadowToast.getLatestToast() != null);
        assertEquals(View.GONE, profile.progressBar1.getVisibility());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void testConnectionIsRefusedByTheLicenceCheck() throws Exception {
        // Stub.URL is where ErpService listens (port from ERP_STUB_PORT, default 8787); the
        // expected text is the message ErpService returns for every ValidateFeature request.
        assertEquals("Feature not enabled", testConnection(Stub.URL));
    }

    @Test
    public void testConnectionWhereNothingListens() throws Exception {
        // Port 9 on loopback has no listener, so the connection fails and the app shows its
        // connect error.
        assertEquals("Unable to connect to web services", testConnection(Stub.DEAD_URL));
    }

    @Test
    public void preferencesChooseTheProfileThatMainActivityUses() throws Exception {
        Database db = new Database(RuntimeEnvironment.getApplication());
        // Old is inserted before the profile Stub.currentProfile saves and makes current, so Old
        // is entry 0 below and choosing it switches away from the current profile.
        db.profileInsert("Old", "http://old.test/", "olddsn");
        Stub.currentProfile(Stub.URL);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        openPreferences(main);
        assertEquals("01", PreferenceManager.getDefaultSharedPreferences(main).getString("merlin_depot", ""));
        // The value written here is expected to read 01 again at the check after Preferences is
        // reopened and the profile is switched.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("merlin_depot", "CCBS").commit();
        Preferences preferences = openPreferences(main);

        ListPreference current = (ListPreference) preferences.findPreference("current_profile");
        assertArrayEquals(new CharSequence[] {"Old", "Stand-in"}, current.getEntries());
        tap(preferences, "current_profile");
        // Item 0 of the list dialog that the ListPreference opens is Old.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Stub.waitFor(() -> true);
        assertEquals("Old", current.getSummary());
        assertEquals("Old", db.getCurrentProfile().getName());

        assertEquals("1 - 1.0", preferences.findPreference("about_version").getSummary());
        assertEquals("01", PreferenceManager.getDefaultSharedPreferences(main).getString("merlin_depot", ""));

        ListView drawer = main.findViewById(R.id.left_drawer);
        // Position 3 is Refresh Data; confirming its dialog starts the load for a result.
        drawer.performItemClick(null, 3, 3);
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Stub.waitFor(() -> true);
        Intent refresh = shadowOf(main).getNextStartedActivityForResult().intent;
        // The extras are Old's URL and DSN, so the load uses the profile chosen just before, not
        // the one current when MainActivity started.
        assertEquals("http://old.test/", refresh.getStringExtra("mURL"));
        assertEquals("olddsn", refresh.getStringExtra("mDSN"));
    }

    @Test
    public void barcodeTestLogsKeysAndEditorActions() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(openPreferences(main), "barcode_test");
        BarcodeTest test = next(main, BarcodeTest.class);
        EditText field = test.findViewById(R.id.editText_barcode);

        // Of the five events, only the Enter key-down and the DONE (6) and NEXT (5) editor actions
        // reach the log; the key-up of A and SEARCH (3) add nothing.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        field.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Robolectric has no native key names: the key's name is whatever keyCodeToString gives
        // ("KEYCODE_ENTER" on a device).
        assertEquals("{" + KeyEvent.keyCodeToString(KeyEvent.KEYCODE_ENTER) + " 0}{ACTION 6}{ACTION 5}", field.getText().toString());

        // The clear button empties the whole log.
        test.findViewById(R.id.button_clear_barcode).performClick();
        assertEquals("", field.getText().toString());
    }
}
