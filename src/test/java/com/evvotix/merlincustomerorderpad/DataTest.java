/*
 * Robolectric tests that drive the app's data paths against a test server reached through Stub.URL
 * and Stub.DSN, with Stub.DEAD_URL standing for a server that does not answer. Most tests run
 * DataLoad stages into the local Database and read counts or rows back, or open MainActivity,
 * Customer, OrderLineLog or DataSave and check what they show. Some tests alter the server's
 * tables through WebService.runSQL and undo the change in a finally block, so later tests see the
 * original schema and data. Before each test the default preferences hold company 1, depot 01 and
 * account ACME01.
 */
package com.evvotix.merlincustomerorderpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evvotix.merlincustomerorderpad.structures.StructSophead;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@RunWith(RobolectricTestRunner.class)
public class DataTest {

    /**
     * Shared application context; the helpers build a fresh Database on it for each query rather
     * than holding one open.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * One WebService instance serves every direct server call in this class: schema changes,
     * queries and order sends.
     */
    private final WebService ws = new WebService();

    @Before
    public void customerPreferences() {
        // commit() rather than apply() writes the values synchronously, so activities built later
        // in the test read them; refresh() checks that mAccount comes from merlin_account.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("merlin_company", "1")
                .putString("merlin_depot", "01").putString("merlin_account", "ACME01").commit();
    }

    /** Runs the activity MainActivity started for a result and hands the result back to it. */
    private static String resultMessage(MainActivity main, Class<? extends Activity> type) throws Exception {
        // get rather than peek removes the queued request, so a later call sees the next one.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        // The child is built with the exact intent MainActivity sent, and Stub.finished is
        // expected to return it once it has finished, so its result code and intent are set before
        // they are read.
        Activity child = Stub.finished(Robolectric.buildActivity(type, started.intent).setup().get());
        // Delivering the child's result runs MainActivity's onActivityResult, which is expected to
        // show the alert whose message is returned below.
        shadowOf(main).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Takes the refresh-data route from the drawer against the given URL and returns the message
     * MainActivity shows when DataLoad reports back.
     */
    private static String refresh(String url) throws Exception {
        // Sets the URL that MainActivity hands to DataLoad, checked through mURL below.
        Stub.currentProfile(url);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 3, 3);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The condition already holds, so any effect of this wait comes from Stub.waitFor itself;
        // the started intent is read only after it.
        Stub.waitFor(() -> true);
        // peek leaves the request queued, so resultMessage can take it and launch DataLoad.
        Intent load = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(url, load.getStringExtra("mURL"));
        assertEquals("ACME01", load.getStringExtra("mAccount"));
        // mType 0 is the full load; the type 2 runs further down also carry a stock id.
        assertEquals(0, load.getIntExtra("mType", -1));
        return resultMessage(main, DataLoad.class);
    }

    @Test
    public void refreshDataIsRefusedByTheLicenceCheck() throws Exception {
        assertEquals("Feature not enabled, please contact support.", refresh(Stub.URL));
    }

    @Test
    public void refreshDataWhereNothingListens() throws Exception {
        // DEAD_URL yields the connection-failure message rather than the refusal seen with
        // Stub.URL.
        assertEquals("Unable to connect to web service.", refresh(Stub.DEAD_URL));
    }

    /**
     * Counts local rows in table that match filter, a SQL condition; the empty filter is used to
     * count whole tables, as in stock giving 2503.
     */
    private int count(String table, String filter) {
        return new Database(context).getCount(table, filter);
    }

    @Test
    public void stagesFillTheLocalDatabaseFromTheServer() throws Exception {
        // After Stub.loadAll, every local table checked here holds the server's rows.
        Stub.loadAll();
        assertEquals("Acme Hardware Ltd", new Database(context).getCustomer(1, "ACME01").getName());
        assertEquals(1, count("customer", ""));
        assertEquals(2503, count("stock", ""));
        assertEquals("1.25", String.valueOf(new Database(context).getStock("BOLT10").getPrice()));
        assertEquals(2, count("barcode", ""));
        // Of the pseudo rows, only one carries AC-BOLT with bin A1 and reorder 50; the next test
        // shows all three fall back to an empty bin and zero reorder when the server lacks the bin
        // column.
        assertEquals(1, count("pseudo", "part='AC-BOLT' AND bin='A1' AND reorder=50"));
        assertEquals(3, count("delivery", ""));
        // The filter limits this count to ACME01's delivery addresses; the order-details spinner
        // in OrderEntryTest lists these two after the customer's own address.
        assertEquals(2, count("sldelivery", "account='ACME01'"));
    }

    @Test
    public void pseudoBinAndReorderOnlyWhereTheServerHasThem() throws Exception {
        // Renaming the column leaves the server table psuedo without bin, which is the case under
        // test; the finally block renames it back whether or not the stage throws.
        ws.runSQL(Stub.URL, Stub.DSN, "ALTER TABLE psuedo RENAME COLUMN bin TO bin_gone");
        try {
            Stub.stages(Stub.runDataLoad(Stub.dataLoadIntent(Stub.URL, 0, 0)), "loadPseudos");
        } finally {
            ws.runSQL(Stub.URL, Stub.DSN, "ALTER TABLE psuedo RENAME COLUMN bin_gone TO bin");
        }
        // All three pseudo rows then hold bin '' and reorder 0, where the full load gave AC-BOLT
        // bin A1 and reorder 50.
        assertEquals(3, count("pseudo", "bin='' AND reorder=0"));
    }

    @Test
    public void typeTwoUpdatesOneStockRowAndReplacesItsPictures() throws Exception {
        // loadStock first, so BOLT10 exists locally as stock id 3001.
        Stub.stages(Stub.runDataLoad(Stub.dataLoadIntent(Stub.URL, 0, 0)), "loadStock");
        Database db = new Database(context);
        // Overwrites the local row with a stale description and adds one local picture, so the
        // type 2 load has something to correct and replace.
        db.stockUpdate(1, "01", "BOLT10", 3001, "stale", "", "", "", "", 9.0, 1.0, 0, 2, 10, "BOX", "2000-01-01 00:00:00");
        db.pictureInsert(9, 3001, new byte[] {1}, 1, "", "");

        // mType 2 with stock id 3001 runs only the updateStock and loadPictures stages, for that
        // one item.
        Stub.stages(Stub.runDataLoad(Stub.dataLoadIntent(Stub.URL, 2, 3001)), "updateStock", "loadPictures");
        assertEquals("Hex bolt M10", new Database(context).getStock("BOLT10").getDesc1());
        // The count of 2 matches the server's pictures for 3001, so the local picture with id 9
        // was not kept beside them; P00001 keeping Widget 1 shows no other stock row was changed.
        assertEquals(2, new Database(context).getAllImages(3001).size());
        assertEquals("Widget 1", new Database(context).getStock("P00001").getDesc1());
    }

    @Test
    public void stagesEndWhenNothingAnswers() throws Exception {
        Stub.stages(Stub.runDataLoad(Stub.dataLoadIntent(Stub.URL, 0, 0)), "loadStock");
        // With nothing answering, updateStock must leave the row loaded above as it was, so the
        // description is still Hex bolt M10.
        Stub.stages(Stub.runDataLoad(Stub.dataLoadIntent(Stub.DEAD_URL, 2, 3001)), "updateStock", "loadPictures");
        assertEquals("Hex bolt M10", new Database(context).getStock("BOLT10").getDesc1());
        // The full load's counts come back null as well.
        Stub.stages(Stub.runDataLoad(Stub.dataLoadIntent(Stub.DEAD_URL, 0, 0)), "loadCustomers", "loadStock", "loadBarcode",
                "loadPseudos", "loadDeliveryMethods", "loadDeliveryAddresses");
    }

    /**
     * Reads DataLoad's private Status field by reflection; the failed-row test expects 1 after a
     * stage meets a bad row.
     */
    private static int status(DataLoad load) throws Exception {
        Field status = DataLoad.class.getDeclaredField("Status");
        status.setAccessible(true);
        return status.getInt(load);
    }

    @Test
    public void aRowThatFailsToLoadMarksTheLoadFailed() throws Exception {
        // Each table gets one row with a NULL in a required column; the NOT NULL constraints are
        // dropped first, or the server would reject the UPDATEs.
        ws.runSQL(Stub.URL, Stub.DSN, "ALTER TABLE customer ALTER credit_limit DROP NOT NULL; ALTER TABLE stprice ALTER price DROP NOT NULL; "
                + "ALTER TABLE barcode ALTER quantity DROP NOT NULL; UPDATE customer SET credit_limit = NULL WHERE customerid = 1; "
                + "UPDATE stprice SET price = NULL WHERE stockid = 3003; UPDATE barcode SET quantity = NULL WHERE barcode = '5000000000017'");
        try {
            // A fresh DataLoad per stage, so each status reflects that one stage alone.
            for (String stage : new String[] {"loadCustomers", "loadStock", "loadBarcode"}) {
                DataLoad load = Stub.runDataLoad(Stub.dataLoadIntent(Stub.URL, 0, 0));
                Stub.stages(load, stage);
                assertEquals(stage, 1, status(load));
            }
        } finally {
            // Values are restored before NOT NULL is set again, since SET NOT NULL fails while any
            // NULL remains in the column.
            ws.runSQL(Stub.URL, Stub.DSN, "UPDATE customer SET credit_limit = 5000 WHERE customerid = 1; "
                    + "UPDATE stprice SET price = 1.75 WHERE stockid = 3003; UPDATE barcode SET quantity = 6 WHERE barcode = '5000000000017'; "
                    + "ALTER TABLE customer ALTER credit_limit SET NOT NULL; ALTER TABLE stprice ALTER price SET NOT NULL; "
                    + "ALTER TABLE barcode ALTER quantity SET NOT NULL");
        }
    }

    @Test
    public void returningToARunningLoadStartsNoSecondWorker() throws Exception {
        DataLoad load;
        // The server records each request in calls; the load stays running while it is open, so
        // the lifecycle steps below happen mid-load.
        try (Stub.SilentServer server = new Stub.SilentServer()) {
            ActivityController<DataLoad> controller = Robolectric.buildActivity(DataLoad.class,
                    Stub.dataLoadIntent(server.url(), 0, 0)).setup();
            load = controller.get();
            Stub.waitFor(() -> server.calls.size() == 1);
            // Taking the activity through stop and back to resume must reuse the running worker
            // rather than send another request.
            controller.pause().stop().restart().start().resume();
            // The fixed sleep gives a second worker, had one started, time to reach the server
            // before the count is checked.
            Thread.sleep(500);
            assertEquals(1, server.calls.size());
        }
        // Closing the server at the end of the try is expected to end the pending call, after
        // which the activity finishes.
        Stub.waitFor(load::isFinishing);
    }

    /**
     * Writes a local order for ACME01 with one line of 5 of part; BOLT10 gets pseudo part AC-BOLT,
     * any other part none. An empty salesOrder leaves the order unsent, which is what shows the
     * amend menu in OrderLineLog. Returns the new sophead id.
     */
    private int order(String salesOrder, String part) {
        Database db = new Database(context);
        int id = db.sopheadInsert("ACME01", "ACME01");
        db.sopdetInsert(id, part, 5.0, part.equals("BOLT10") ? "AC-BOLT" : "");
        StructSophead head = db.getSophead(id);
        head.setSalesOrder(salesOrder);
        // Delivery code 2 is shown as Next day once delivery methods are loaded, as the order
        // review test asserts.
        head.setDeliveryCode(2);
        head.setDelName("Acme Warehouse");
        head.setRef("PO-" + id);
        // sopheadUpdate writes the changed header back to the local database.
        db.sopheadUpdate(head);
        return id;
    }

    @Test
    public void customerScreenShowsTheCustomerAndFiveNewestOrders() throws Exception {
        // Only customers are loaded, which is enough for the name and postcode fields.
        Stub.stages(Stub.runDataLoad(Stub.dataLoadIntent(Stub.URL, 0, 0)), "loadCustomers");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // The Customer fragment fills its views on thread t, so each check waits until t has
        // ended.
        Customer screen = (Customer) main.getFragmentManager().findFragmentById(R.id.content_frame);
        Stub.waitFor(() -> !screen.t.isAlive());
        assertEquals("Acme Hardware Ltd", ((TextView) main.findViewById(R.id.txt_name)).getText().toString());
        assertEquals("LS1 1AA", ((TextView) main.findViewById(R.id.txt_postcode)).getText().toString());
        ListView orders = main.findViewById(R.id.listView1);
        // Before any orders exist the adapter is empty and the empty-list view is shown instead.
        assertEquals(0, orders.getAdapter().getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty_list_item).getVisibility());

        int newest = 0;
        // Six orders SO1 to SO6, one more than the screen lists; newest keeps the last id, the one
        // for SO6.
        for (int i = 1; i <= 6; i++) {
            newest = order("SO" + i, "BOLT10");
        }
        // pause and resume make the fragment load the orders again, picking up the six just
        // written.
        controller.pause().resume();
        Stub.waitFor(() -> !screen.t.isAlive());
        orders = main.findViewById(R.id.listView1);
        // Five of six are shown, newest first: item 0 is SO6, so SO1 is the one left out.
        assertEquals(5, orders.getAdapter().getCount());
        assertEquals("SO6", ((StructSophead) orders.getAdapter().getItem(0)).getSalesOrder());
        // Tapping an order opens OrderLineLog with that order's id in mSopheadid.
        orders.performItemClick(null, 0, 0);
        Intent review = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderLineLog.class.getName(), review.getComponent().getClassName());
        assertEquals(newest, review.getIntExtra("mSopheadid", 0));
    }

    /**
     * Opens OrderLineLog for order id with the company, depot and server it needs, and waits until
     * its line list has an adapter.
     */
    private OrderLineLog review(int id) throws Exception {
        Intent intent = new Intent(context, OrderLineLog.class).putExtra("mSopheadid", id).putExtra("mCompany", 1)
                .putExtra("mDepot", "01").putExtra("mURL", Stub.URL).putExtra("mDSN", Stub.DSN);
        OrderLineLog log = Robolectric.buildActivity(OrderLineLog.class, intent).setup().get();
        Stub.waitFor(() -> ((ListView) log.findViewById(R.id.listView1)).getAdapter() != null);
        return log;
    }

    @Test
    public void orderReviewShowsTheOrderAndAmendsAnUnsentOne() throws Exception {
        // These four stages supply the account name, the pseudo description, and the name Next day
        // for delivery code 2.
        Stub.stages(Stub.runDataLoad(Stub.dataLoadIntent(Stub.URL, 0, 0)), "loadCustomers", "loadStock", "loadPseudos",
                "loadDeliveryMethods");
        OrderLineLog log = review(order("", "BOLT10"));
        assertEquals("ACME01 - Acme Hardware Ltd", ((TextView) log.findViewById(R.id.txt_account)).getText().toString());
        assertEquals("Next day", ((TextView) log.findViewById(R.id.txt_del_method)).getText().toString());
        assertEquals("Acme Warehouse", ((TextView) log.findViewById(R.id.txt_del_name)).getText().toString());
        ListView lines = log.findViewById(R.id.listView1);
        assertEquals(1, lines.getAdapter().getCount());
        View line = lines.getAdapter().getView(0, null, lines);
        // A BOLT10 line shows its pseudo part and the pseudo's description rather than BOLT10's
        // own.
        assertEquals("AC-BOLT", ((TextView) line.findViewById(R.id.text_basket_part)).getText().toString());
        assertEquals("Acme bolt M10", ((TextView) line.findViewById(R.id.text_basket_desc)).getText().toString());

        // The amend item is visible for this unsent order; the one given SO7 below hides it.
        assertTrue(Stub.menu(log).findItem(R.id.menu_amend_order).isVisible());
        log.onOptionsItemSelected(new RoboMenuItem(R.id.menu_amend_order));
        Intent amend = shadowOf(log).getNextStartedActivity();
        assertEquals(SOPOrderEntry.class.getName(), amend.getComponent().getClassName());
        // Amending opens SOPOrderEntry for customer id 1, the loaded ACME01 customer.
        assertEquals(1, amend.getIntExtra("mCustomerid", 0));

        OrderLineLog sent = review(order("SO7", "BOLT10"));
        assertFalse(Stub.menu(sent).findItem(R.id.menu_amend_order).isVisible());
    }

    @Test
    public void sendOrdersIsRefusedAndSendsNothing() throws Exception {
        Stub.currentProfile(Stub.URL);
        int id = order("", "BOLT10");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Sending ends in the connection-failure message, and the order keeps its empty sales
        // order number, so it stays unsent.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_send_orders));
        assertEquals(Stub.URL, shadowOf(main).peekNextStartedActivityForResult().intent.getStringExtra("mURL"));
        assertEquals("Unable to connect to web service.", resultMessage(main, DataSave.class));
        assertEquals("", new Database(context).getSophead(id).getSalesOrder());
    }

    /**
     * Sends local order id to the server and returns the status element's code and message; on
     * success the message is the new sales order number.
     */
    private String[] send(int id) {
        Element status = (Element) ws.setOrder(context, Stub.URL, Stub.DSN, 1, 1, "01", id).item(0);
        return new String[] {ws.GetNode(status, "code"), ws.GetNode(status, "message")};
    }

    @Test
    public void setOrderStoresTheOrderUnderANewSalesOrderNumber() throws Exception {
        Stub.stages(Stub.runDataLoad(Stub.dataLoadIntent(Stub.URL, 0, 0)), "loadStock");
        int id = order("", "BOLT10");
        new Database(context).sopdetInsert(id, "NUT10", 2.0, "");
        String[] reply = send(id);
        assertEquals("0", reply[0]);
        // Reads back the stored lines by the returned sales order number, in line order.
        NodeList lines = ws.runSQL(Stub.URL, Stub.DSN, "SELECT part, quantity, pseudo FROM sorderline WHERE sales_order = '"
                + reply[1] + "' ORDER BY line");
        assertEquals(2, lines.getLength());
        // The first line keeps BOLT10's pseudo part, and the second is the plain NUT10 line added
        // above.
        assertEquals("AC-BOLT", ws.GetNode((Element) lines.item(0), "pseudo"));
        assertEquals("NUT10", ws.GetNode((Element) lines.item(1), "part"));

        // An order for an unknown part is refused with code 3 and a message naming the part.
        String[] rejected = send(order("", "NOPE"));
        assertEquals("3", rejected[0]);
        assertEquals("Unknown part NOPE", rejected[1]);
    }

    @Test
    public void webServiceCallsAnswerFromTheServer() throws Exception {
        NodeList rows = ws.runSQL(Stub.URL, Stub.DSN, "SELECT part FROM stock WHERE stockid IN (3001, 3002) ORDER BY stockid");
        assertEquals(2, rows.getLength());
        assertEquals("WINE01", ws.GetNode((Element) rows.item(1), "part"));
        // runSQL returns null, not an empty list, both for SQL the server rejects and for a server
        // that does not answer.
        assertNull(ws.runSQL(Stub.URL, Stub.DSN, "SELECT no_such_column FROM stock"));
        assertNull(ws.runSQL(Stub.DEAD_URL, Stub.DSN, "SELECT 1"));

        assertEquals("54", ws.checkStatus(Stub.URL, Stub.DSN));

        NodeList stock = ws.getStock(context, Stub.URL, Stub.DSN, 1, "ACME01", 3001, 1.0);
        assertEquals(1, stock.getLength());
        assertEquals("BOLT10", ws.GetNode((Element) stock.item(0), "part"));

        // Keys containing apostrophes still find their row, so the quote characters reach the
        // server query intact.
        assertEquals("quoted", ws.SyscontrolGetValue(Stub.URL, Stub.DSN, 0, 1, "O'BRIEN", "IT'S", 1));
        assertEquals("RETAIL", ws.SyscontrolGetValue(Stub.URL, Stub.DSN, 0, 1, "ORDERPAD", "PRICELIST", 0));
    }
}
