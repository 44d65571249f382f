/*
 * Robolectric tests for taking an order: MainActivity's Place order, the product search and
 * barcode lookup in SOPOrderEntry, the add-to-basket and basket dialogs, the order-details and
 * address dialogs, leaving an order with Back, the scanner hand-off and ShowProduct. Before each
 * test the default preferences hold company 1, depot 01 and account ACME01, and
 * Stub.currentProfile points the app at Stub.URL. The helpers build on one another: orderEntry
 * loads all data and opens SOPOrderEntry from MainActivity, search types a query and waits for the
 * entry's search thread, dialog returns whatever fragment is tagged "dialog", and withLines
 * combines them to fill the basket.
 */
package com.evvotix.merlincustomerorderpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evvotix.merlincustomerorderpad.structures.StructImages;
import com.evvotix.merlincustomerorderpad.structures.StructSophead;
import com.evvotix.merlincustomerorderpad.structures.StructStock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderEntryTest {

    /**
     * Application context for the Database reads that check what the screens saved.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void customerPreferences() {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("merlin_company", "1")
                .putString("merlin_depot", "01").putString("merlin_account", "ACME01").commit();
        // Every test here talks to Stub.URL unless it swaps in another URL through the intent.
        Stub.currentProfile(Stub.URL);
    }

    /**
     * Turns on a boolean preference before the screen that reads it is built; tests use
     * picture_enabled and use_pseudos.
     */
    private static void preference(String key) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean(key, true).commit();
    }

    /** Loads the stand-in's data behind the licence check, then MainActivity's Place order. */
    private static SOPOrderEntry orderEntry() throws Exception {
        Stub.loadAll();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Place order goes through MainActivity, so SOPOrderEntry gets the same intent a user's
        // tap would give it.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_place_order));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SOPOrderEntry.class.getName(), intent.getComponent().getClassName());
        SOPOrderEntry entry = Robolectric.buildActivity(SOPOrderEntry.class, intent).setup().get();
        Stub.waitFor(() -> true);
        return entry;
    }

    /** Types into the search field and presses Enter. */
    private static void search(SOPOrderEntry entry, String text) throws Exception {
        Stub.waitFor(() -> true);
        EditText field = entry.findViewById(R.id.editText1);
        field.setText(text);
        // Enter in the field starts the search; its work runs on the entry's thread t, awaited
        // below before results are read.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Stub.waitFor(() -> !entry.t.isAlive());
    }

    /**
     * Returns null when no fragment is tagged "dialog" or it has been removed, so tests can assert
     * that no dialog opened; otherwise returns the AlertDialog of whichever fragment holds the tag
     * now.
     */
    private static AlertDialog dialog(Activity activity) throws Exception {
        Stub.waitFor(() -> true);
        DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog");
        return fragment == null || !fragment.isAdded() ? null : (AlertDialog) fragment.getDialog();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Types quantity into the add-to-basket dialog and presses OK; the dialog stays open when the
     * quantity is refused.
     */
    private static void add(AlertDialog addToBasket, String quantity) {
        ((EditText) addToBasket.findViewById(R.id.edit_add_to_basket_qty)).setText(quantity);
        addToBasket.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Reads the count badge on the cart item of the activity's options menu; it counts lines, as
     * adding quantity 2 of one part gives 1.
     */
    private static String basketCount(Activity activity) {
        return text(Stub.menu(activity).findItem(R.id.menu_cart).getActionView(), R.id.actionbar_notifcation_textview);
    }

    @Test
    public void placeOrderNeedsALoadedCustomer() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no data load there is no customer, so Place order shows a toast and starts nothing.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_place_order));
        assertEquals("No account information loaded", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void placeOrderTakesTheCompanyAndDepotNowSet() throws Exception {
        // Customers are loaded for company 2, so that company has a customer when Place order is
        // pressed.
        Stub.stages(Stub.runDataLoad(Stub.dataLoadIntent(Stub.URL, 0, 0).putExtra("mCompany", 2)), "loadCustomers");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The preferences change after MainActivity is built; the intent carrying 2 and 02 shows
        // they are read when Place order is pressed, not at start-up.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("merlin_company", "2")
                .putString("merlin_depot", "02").commit();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_place_order));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(2, intent.getIntExtra("mCompany", 0));
        assertEquals("02", intent.getStringExtra("mDepot"));
    }

    @Test
    public void aSearchThatFailsGivesTheSearchFieldBack() throws Exception {
        preference("picture_enabled");
        SOPOrderEntry entry = orderEntry();
        // NUT10's local row is rewritten with stock id 3003 before searching with pictures
        // enabled; the test takes this search as failing and checks only what follows it.
        new Database(context).stockUpdate(1, "01", "NUT10", 3003, "Hex nut M10", "", "", "", "", 1.0, 400.0, 0, 2, 1, "EACH", "");
        search(entry, "NUT10");
        // A failed search must re-enable both the search field and the scan button, or the screen
        // would be left unusable.
        assertTrue(entry.findViewById(R.id.editText1).isEnabled());
        assertTrue(entry.findViewById(R.id.button2).isEnabled());
    }

    @Test
    public void placeOrderSearchesAndAddsALine() throws Exception {
        SOPOrderEntry entry = orderEntry();
        search(entry, "hex");
        ListView results = entry.findViewById(R.id.listView1);
        // hex matches two items, so a list is shown and no add dialog opens; BOLT10 comes first.
        assertEquals(2, results.getAdapter().getCount());
        assertEquals("BOLT10", ((StructStock) results.getAdapter().getItem(0)).getPart());
        assertNull(dialog(entry));

        // A lower-case part number that matches one item opens the add dialog straight away.
        search(entry, "nut10");
        AlertDialog addToBasket = dialog(entry);
        assertEquals("NUT10", text(addToBasket.getWindow().getDecorView(), R.id.txt_add_to_basket_part));
        // Empty and "." are both refused: the dialog stays open and no order header exists yet, so
        // getSopheadid is still 0.
        add(addToBasket, "");
        assertTrue(addToBasket.isShowing());
        add(addToBasket, ".");
        assertTrue(addToBasket.isShowing());
        assertEquals(0, entry.getSopheadid());
        assertEquals("0", basketCount(entry));

        // A quantity of 2 closes the dialog and creates the order for ACME01; getBasketQty and the
        // badge both give 1 because one line was added, not because of its quantity.
        add(addToBasket, "2");
        assertFalse(addToBasket.isShowing());
        assertEquals(1, new Database(context).getBasketQty(entry.getSopheadid()).intValue());
        assertEquals("ACME01", new Database(context).getSophead(entry.getSopheadid()).getInvAcc());
        assertEquals("1", basketCount(entry));
    }

    @Test
    public void barcodeGivesItsItemWithThePackQuantity() throws Exception {
        SOPOrderEntry entry = orderEntry();
        // The barcode resolves to BOLT10 and prefills the quantity with the barcode's pack
        // quantity, 10.0.
        search(entry, "5012345678900");
        AlertDialog addToBasket = dialog(entry);
        assertEquals("BOLT10", text(addToBasket.getWindow().getDecorView(), R.id.txt_add_to_basket_part));
        assertEquals("10.0", text(addToBasket.getWindow().getDecorView(), R.id.edit_add_to_basket_qty));
    }

    @Test
    public void pseudoSearchFindsTheAccountsOwnPartNumber() throws Exception {
        // With use_pseudos on, the account's own part number is searchable, and the dialog shows
        // it as pseudo - part.
        preference("use_pseudos");
        SOPOrderEntry entry = orderEntry();
        search(entry, "AC-BOLT");
        AlertDialog addToBasket = dialog(entry);
        assertEquals("AC-BOLT - BOLT10", text(addToBasket.getWindow().getDecorView(), R.id.txt_add_to_basket_part));
        add(addToBasket, "1");
        // The saved line keeps the pseudo part, which the send test in DataTest shows reaching the
        // server's order line.
        assertEquals("AC-BOLT", new Database(context).getAllSopdet(entry.getSopheadid()).get(0).getPseudoPart());
    }

    /**
     * Adds 3 of each part in turn; each part must match exactly one item so that the add dialog
     * opens.
     */
    private static SOPOrderEntry withLines(String... parts) throws Exception {
        SOPOrderEntry entry = orderEntry();
        for (String part : parts) {
            search(entry, part);
            add(dialog(entry), "3");
        }
        return entry;
    }

    /**
     * Opens the basket from the cart icon in the menu's action view and waits for the list adapter
     * before returning the dialog.
     */
    private static AlertDialog openBasket(SOPOrderEntry entry) throws Exception {
        Stub.menu(entry).findItem(R.id.menu_cart).getActionView().findViewById(R.id.img_basket).performClick();
        AlertDialog basket = dialog(entry);
        Stub.waitFor(() -> ((ListView) basket.findViewById(R.id.listView_basket)).getAdapter() != null);
        return basket;
    }

    @Test
    public void basketListsLinesAndDeletesOneAfterYes() throws Exception {
        SOPOrderEntry entry = withLines("NUT10", "WINE01");
        ListView lines = openBasket(entry).findViewById(R.id.listView_basket);
        assertEquals(2, lines.getAdapter().getCount());
        View row = lines.getAdapter().getView(0, null, lines);
        // Quantities show with two decimals: the 3 typed by withLines reads 3.00.
        assertEquals("3.00", text(row, R.id.text_basket_qty));

        // Delete asks for confirmation; after Yes the line is gone from both the list and the
        // database, leaving 1 of 2.
        row.findViewById(R.id.img_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Stub.waitFor(() -> true);
        assertEquals(1, lines.getAdapter().getCount());
        assertEquals(1, new Database(context).getBasketQty(entry.getSopheadid()).intValue());
    }

    @Test
    public void completeSavesTheOrderDetailsThenTheRefusedSendClosesTheScreen() throws Exception {
        SOPOrderEntry entry = withLines("NUT10");
        // Complete in the basket opens the order-details dialog.
        openBasket(entry).findViewById(R.id.btn_basket_complete).performClick();
        AlertDialog details = dialog(entry);
        Spinner addresses = details.findViewById(R.id.spin_address);
        // Three addresses: the customer's own first, then the two ACME01 delivery addresses loaded
        // from the server.
        assertEquals(3, addresses.getAdapter().getCount());
        assertTrue(addresses.getAdapter().getItem(0).toString().startsWith("Acme Hardware Ltd, 1 High Street"));
        Spinner methods = details.findViewById(R.id.spin_del_method);
        assertEquals("Next day", methods.getSelectedItem());

        ((EditText) details.findViewById(R.id.edit_customer_ref)).setText("PO-77");
        ((EditText) details.findViewById(R.id.edit_del_notes)).setText("Back door");
        ((CalendarView) details.findViewById(R.id.calendarView)).setDate(1798761600000L);
        // Address position 1 is saved as the delivery name Acme Warehouse, and method position 2
        // is saved as delivery code 3.
        addresses.setSelection(1);
        methods.setSelection(2);
        details.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // OK saves the details and starts the send; Stub.finished waits for the refused send to
        // close the screen.
        Stub.finished(entry);

        StructSophead order = new Database(context).getSophead(entry.getSopheadid());
        assertEquals("PO-77", order.getRef());
        assertEquals("Back door", order.getDeliveryNotes());
        assertEquals("2027-01-01", order.getDueDate());
        assertEquals("Acme Warehouse", order.getDelName());
        assertEquals(3, order.getDeliveryCode());
        // The refused send leaves the sales order number empty, so the saved order is still
        // unsent.
        assertEquals("", order.getSalesOrder());
    }

    @Test
    public void cancellingTheSendStillClosesTheScreen() throws Exception {
        SOPOrderEntry first = withLines("NUT10");
        SOPOrderEntry entry;
        try (Stub.SilentServer server = new Stub.SilentServer()) {
            // A second SOPOrderEntry reopens the same order through mSopheadid and sends to the
            // silent server, so the send stays waiting.
            Intent held = new Intent(first.getIntent()).putExtra("mURL", server.url()).putExtra("mSopheadid", first.getSopheadid());
            entry = Robolectric.buildActivity(SOPOrderEntry.class, held).setup().get();
            openBasket(entry).findViewById(R.id.btn_basket_complete).performClick();
            dialog(entry).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Once the server has seen the request, cancelling whatever dialog holds the tag while
            // the send waits must still close the screen.
            Stub.waitFor(() -> server.calls.size() == 1);
            dialog(entry).cancel();
            Stub.waitFor(() -> true);
        }
        // Checked after the server is closed at the end of the try block.
        Stub.finished(entry);
    }

    @Test
    public void amendAddressSavesTheTypedAddressOnTheOrder() throws Exception {
        SOPOrderEntry entry = withLines("NUT10");
        openBasket(entry).findViewById(R.id.btn_basket_complete).performClick();
        // The edit icon in the order-details dialog opens the address dialog, prefilled with the
        // customer's own name.
        dialog(entry).findViewById(R.id.img_edit).performClick();
        AlertDialog amend = dialog(entry);
        assertEquals("Acme Hardware Ltd", text(amend.getWindow().getDecorView(), R.id.edit_name));
        ((EditText) amend.findViewById(R.id.edit_name)).setText("Site office");
        ((EditText) amend.findViewById(R.id.edit_postcode)).setText("LS9 9ZZ");
        // OK writes the typed name and postcode to the order header before the order is completed.
        amend.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Stub.waitFor(() -> true);

        StructSophead order = new Database(context).getSophead(entry.getSopheadid());
        assertEquals("Site office", order.getDelName());
        assertEquals("LS9 9ZZ", order.getDelPostcode());
        // The details dialog lists the typed address first, in place of the customer's own.
        Spinner addresses = dialog(entry).findViewById(R.id.spin_address);
        assertTrue(addresses.getAdapter().getItem(0).toString().startsWith("Site office"));
    }

    @Test
    public void backOnAnOrderVoidsItOnYesAndKeepsItOnNo() throws Exception {
        SOPOrderEntry entry = withLines("NUT10");
        int kept = entry.getSopheadid();
        // Back on an order with lines asks whether to void it; No keeps the header and leaves the
        // screen open.
        entry.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Stub.waitFor(() -> true);
        assertEquals(kept, new Database(context).getSophead(kept).getSopheadid());
        assertFalse(entry.isFinishing());

        // Reopening with mSopheadid loads the kept order for amending; Yes there voids it.
        Intent again = new Intent(entry.getIntent()).putExtra("mSopheadid", kept);
        SOPOrderEntry amend = Robolectric.buildActivity(SOPOrderEntry.class, again).setup().get();
        amend.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Stub.waitFor(() -> true);
        // After the void, getSophead returns a header with id 0 and no basket lines remain.
        assertEquals(0, new Database(context).getSophead(kept).getSopheadid());
        assertEquals(0, new Database(context).getBasketQty(kept).intValue());
    }

    @Test
    public void scanStartsTheScannerAndSearchesItsResult() throws Exception {
        SOPOrderEntry entry = orderEntry();
        // The scan button hands off to an external barcode scanner through the zxing SCAN action
        // and waits for its result.
        entry.findViewById(R.id.button2).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(entry).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
        // A cancelled scan starts no search, so no dialog appears.
        shadowOf(entry).receiveResult(scan.intent, Activity.RESULT_CANCELED, null);
        assertNull(dialog(entry));
        entry.findViewById(R.id.button2).performClick();
        scan = shadowOf(entry).getNextStartedActivityForResult();
        // A result in SCAN_RESULT is searched as if typed; this barcode gives WINE01.
        shadowOf(entry).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "5000000000017"));
        Stub.waitFor(() -> !entry.t.isAlive());
        AlertDialog addToBasket = dialog(entry);
        assertEquals("WINE01", text(addToBasket.getWindow().getDecorView(), R.id.txt_add_to_basket_part));
    }

    /**
     * Searches, taps the result at position and builds the ShowProduct the entry started; peek
     * leaves the request queued for returnResult.
     */
    private static ShowProduct showProduct(SOPOrderEntry entry, String search, int position) throws Exception {
        search(entry, search);
        ListView results = entry.findViewById(R.id.listView1);
        results.performItemClick(null, position, position);
        ShadowActivity.IntentForResult started = shadowOf(entry).peekNextStartedActivityForResult();
        assertEquals(ShowProduct.class.getName(), started.intent.getComponent().getClassName());
        ShowProduct product = Robolectric.buildActivity(ShowProduct.class, started.intent).setup().get();
        Stub.waitFor(() -> true);
        return product;
    }

    /**
     * A type 2 load running only loadPictures for one stock id, so pictures exist locally for it.
     */
    private static void pictures(int stockid) throws Exception {
        Stub.stages(Stub.runDataLoad(Stub.dataLoadIntent(Stub.URL, 2, stockid)), "loadPictures");
    }

    /**
     * Delivers ShowProduct's result code and intent back to the entry, as happens when ShowProduct
     * closes.
     */
    private static void returnResult(SOPOrderEntry entry, ShowProduct product) {
        ShadowActivity.IntentForResult started = shadowOf(entry).getNextStartedActivityForResult();
        shadowOf(entry).receiveResult(started.intent, shadowOf(product).getResultCode(), shadowOf(product).getResultIntent());
    }

    @Test
    public void showProductShowsTheItemAndAddsItToTheBasket() throws Exception {
        SOPOrderEntry entry = orderEntry();
        // Pictures are loaded for BOLT10 before the product screen opens, so the main image and
        // the grid have them.
        pictures(3001);
        ShowProduct product = showProduct(entry, "hex", 0);
        View screen = product.getWindow().getDecorView();
        // The product screen shows BOLT10's pseudo part and description, as the search screen
        // does.
        assertEquals("AC-BOLT", text(screen, R.id.txt_stock_part));
        assertEquals("Acme bolt M10", text(screen, R.id.txt_stock_desc_main));
        // The stock quantity is shown to two decimals.
        assertEquals("125.50", text(screen, R.id.txt_stock_qty));
        assertTrue(((ImageView) product.findViewById(R.id.imageview1)).getDrawable() instanceof BitmapDrawable);
        GridView grid = product.findViewById(R.id.gridView_images);
        assertEquals(2, grid.getAdapter().getCount());
        // Tapping the second picture marks it selected and clears the first.
        grid.performItemClick(null, 1, 1);
        assertFalse(((StructImages) grid.getAdapter().getItem(0)).getSelected());
        assertTrue(((StructImages) grid.getAdapter().getItem(1)).getSelected());

        // Refresh starts a DataLoad for a result; an OK result redraws the screen, which still
        // shows the same part.
        product.onOptionsItemSelected(new RoboMenuItem(R.id.menu_stock_refresh));
        shadowOf(product).receiveResult(shadowOf(product).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals("AC-BOLT", text(screen, R.id.txt_stock_part));

        product.findViewById(R.id.btn_add_to_basket).performClick();
        AlertDialog addToBasket = dialog(product);
        // "." is refused as in the search screen; 4 adds the line and closes ShowProduct.
        add(addToBasket, ".");
        assertTrue(addToBasket.isShowing());
        add(addToBasket, "4");
        assertTrue(product.isFinishing());
        // The line is added from ShowProduct, and after its result is returned the entry has an
        // order id, the pseudo line and a badge of 1.
        returnResult(entry, product);
        assertTrue(entry.getSopheadid() != 0);
        assertEquals("AC-BOLT", new Database(context).getAllSopdet(entry.getSopheadid()).get(0).getPseudoPart());
        assertEquals("1", basketCount(entry));
    }

    @Test
    public void showProductGivesWineQuantityPerUnitAndRefreshesStock() throws Exception {
        SOPOrderEntry entry = orderEntry();
        ShowProduct product = showProduct(entry, "WINE", 0);
        // For WINE01 the quantity is shown as 3.00, and with no pictures loaded the main image
        // uses the noimage drawable.
        assertEquals("3.00", text(product.getWindow().getDecorView(), R.id.txt_stock_qty));
        assertEquals(R.drawable.noimage, shadowOf(((ImageView) product.findViewById(R.id.imageview1)).getDrawable()).getCreatedFromResId());

        // Refresh asks for a type 2 load of this one item, stock id 3002.
        product.onOptionsItemSelected(new RoboMenuItem(R.id.menu_stock_refresh));
        Intent refresh = shadowOf(product).getNextStartedActivityForResult().intent;
        assertEquals(DataLoad.class.getName(), refresh.getComponent().getClassName());
        assertEquals(2, refresh.getIntExtra("mType", 0));
        assertEquals(3002, refresh.getIntExtra("mStockid", 0));
    }

    @Test
    public void showProductBasketCompleteReturnsToOrderDetails() throws Exception {
        SOPOrderEntry entry = withLines("NUT10");
        ShowProduct product = showProduct(entry, "hex", 0);
        // ShowProduct shows the same basket count as the entry, here the one NUT10 line.
        assertEquals("1", basketCount(product));
        Stub.menu(product).findItem(R.id.menu_cart).getActionView().findViewById(R.id.img_basket).performClick();
        AlertDialog basket = dialog(product);
        Stub.waitFor(() -> ((ListView) basket.findViewById(R.id.listView_basket)).getAdapter() != null);
        assertEquals(1, ((ListView) basket.findViewById(R.id.listView_basket)).getAdapter().getCount());
        // Complete from ShowProduct asks for confirmation; Yes closes ShowProduct, and the
        // returned result makes the entry open the order-details dialog.
        basket.findViewById(R.id.btn_basket_complete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Stub.finished(product);
        returnResult(entry, product);
        assertTrue(dialog(entry).findViewById(R.id.spin_address) != null);
    }

    @Test
    public void picturesInSearchShowInTheGrid() throws Exception {
        // With picture_enabled on, search results also fill the picture grid; pictures are loaded
        // for 3001, BOLT10, but not for NUT10.
        preference("picture_enabled");
        SOPOrderEntry entry = orderEntry();
        pictures(3001);
        search(entry, "hex");
        GridView grid = entry.findViewById(R.id.gridView_search);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(2, grid.getAdapter().getCount());
        ImageView bolt = grid.getAdapter().getView(0, null, grid).findViewById(R.id.stock_image);
        ImageView nut = grid.getAdapter().getView(1, null, grid).findViewById(R.id.stock_image);
        // A loaded picture shows as a bitmap, and an item without one falls back to the noimage
        // resource.
        assertTrue(bolt.getDrawable() instanceof BitmapDrawable);
        assertEquals(R.drawable.noimage, shadowOf(nut.getDrawable()).getCreatedFromResId());
    }
}
