package com.evvotix.merlincustomerorderpad;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.PopupMenu;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helpers: where the ERP stand-in (stubs/erp) runs, and waiting on the app's worker threads. */
final class Stub {

    static final String URL = "http://127.0.0.1:" + setting("ERP_STUB_PORT", "8787") + "/";
    static final String DSN = setting("ERP_STUB_DSN", "merlin");
    /** A loopback port where nothing listens. */
    static final String DEAD_URL = "http://127.0.0.1:9/";

    private Stub() {
    }

    private static String setting(String name, String fallback) {
        String value = System.getenv(name);
        return value == null || value.isEmpty() ? fallback : value;
    }

    /** Runs the main looper until the condition holds, as the app's worker threads post to it. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Saves a profile for the stand-in and makes it the current one. */
    static int currentProfile(String url) {
        Database db = new Database(RuntimeEnvironment.getApplication());
        db.profileInsert("Stand-in", url, DSN);
        int id = db.profileGetID("Stand-in");
        db.settingsSetProfile(id);
        return id;
    }

    static Intent dataLoadIntent(String url, int type, int stockid) {
        return new Intent(RuntimeEnvironment.getApplication(), DataLoad.class).putExtra("mURL", url).putExtra("mDSN", DSN)
                .putExtra("mCompany", 1).putExtra("mDepot", "01").putExtra("mAccount", "ACME01")
                .putExtra("mType", type).putExtra("mStockid", stockid);
    }

    /** Runs DataLoad from its start until it finishes; the licence check refuses on the stand-in. */
    static DataLoad runDataLoad(Intent intent) throws InterruptedException {
        DataLoad activity = Robolectric.buildActivity(DataLoad.class, intent).setup().get();
        waitFor(activity::isFinishing);
        return activity;
    }

    /** Calls DataLoad's stage methods, the work behind the licence check, on the real activity. */
    static void stages(DataLoad activity, String... names) throws Exception {
        Database db = new Database(activity);
        for (String name : names) {
            Method stage = DataLoad.class.getDeclaredMethod(name, WebService.class, Database.class, int.class);
            stage.setAccessible(true);
            stage.invoke(activity, new WebService(), db, 1);
        }
        db.closeDB();
    }

    /** The full load's stages, in run()'s order, for ACME01 in company 1, depot 01. */
    static void loadAll() throws Exception {
        stages(runDataLoad(dataLoadIntent(URL, 0, 0)), "loadCustomers", "loadStock", "loadBarcode",
                "loadPseudos", "loadDeliveryMethods", "loadDeliveryAddresses");
    }

    /** The activity's options menu as the framework builds and prepares it. */
    static Menu menu(Activity activity) {
        Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    static <T extends Activity> T finished(T activity) throws InterruptedException {
        waitFor(activity::isFinishing);
        return activity;
    }

    /** A loopback server that takes calls and answers none, so the app's worker waits until it closes. */
    static final class SilentServer implements AutoCloseable {
        private final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        final List<Socket> calls = Collections.synchronizedList(new ArrayList<>());
        private final Thread accepting = new Thread(() -> {
            try {
                while (true) {
                    calls.add(server.accept());
                }
            } catch (IOException closed) {
            }
        });

        SilentServer() throws IOException {
            accepting.start();
        }

        String url() {
            return "http://127.0.0.1:" + server.getLocalPort() + "/";
        }

        /** Closes the server, then the calls it holds, so the waiting workers go on and find it gone. */
        @Override
        public void close() throws IOException, InterruptedException {
            server.close();
            accepting.join();
            for (Socket call : calls) {
                call.close();
            }
        }
    }
}
