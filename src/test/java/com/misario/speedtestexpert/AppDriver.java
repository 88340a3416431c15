package com.misario.speedtestexpert;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTrafficStats;

import speedtestserver.SpeedTestServer;

/**
 * Runs MainActivity under Robolectric as a device would: the main looper ticks on, MyView's
 * frames are drawn on a bitmap (no surface exists here), and TrafficStats reports the bytes the
 * speed-test server has sent and received.
 */
class AppDriver {
    final ActivityController<MainActivity> controller;
    final MainActivity activity;
    final MyView myView;
    private final SpeedTestServer server;
    private final long realMillisPerTick;
    private Bitmap frame;

    AppDriver(SpeedTestServer server, long realMillisPerTick) {
        // the app keeps its state in statics, which outlive an activity of an earlier test
        MainActivity.isAppLoaded = false;
        MainActivity.isFirstTimeLoad = true;
        MainActivity.isResultDisplayed = false;
        MainActivity.isAnalyzingError = false;
        MainActivity.configData = "";
        MainActivity.configDataArray = null;
        MainActivity.publicIP = "00.00.00.00";
        MainActivity.currentNetworkType = "";
        MyView.currentProcess = "firsttime";
        MyView.isLandingPage = true;
        MyView.isLandingButtonClicked = false;
        MyView.landingAlphaEffect = 0;
        this.server = server;
        this.realMillisPerTick = realMillisPerTick;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        myView = activity.findViewById(R.id.myView);
    }

    /** One turn of the app's 500 ms main loop, with the frames the surface would draw meanwhile. */
    void tick() {
        if (server != null) {
            ShadowTrafficStats.setTotalRxBytes((int) Math.min(Integer.MAX_VALUE, server.bytesSent()));
            ShadowTrafficStats.setTotalTxBytes((int) Math.min(Integer.MAX_VALUE, server.bytesReceived()));
        }
        for (int i = 0; myView.getVisibility() == View.VISIBLE && i < 15; i++) {
            drawFrame();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        try {
            Thread.sleep(realMillisPerTick);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    boolean tickUntil(BooleanSupplier done, int maxTicks) {
        for (int i = 0; i < maxTicks && !done.getAsBoolean(); i++) {
            tick();
        }
        return done.getAsBoolean();
    }

    Bitmap drawFrame() {
        if (frame == null) {
            frame = Bitmap.createBitmap(myView.getWidth(), myView.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(frame);
        canvas.drawColor(0xFF111111);
        myView.frameUpdate(canvas);
        return frame;
    }

    /** The text a TextView of the activity shows. */
    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        view.dispatchTouchEvent(down);
        down.recycle();
    }

    /** Saves a result row in the app's own SQL shape, as the end of a speed test does. */
    static void insertResult(String ping, String download, String upload, String networkType, String graph, String ts) {
        MainActivity.db.doQuery("insert into table_history (ping,download,upload,network_type,down_graph,up_graph,public_ip,ts) values"
                + "('" + ping + "','" + download + "','" + upload + "','" + networkType + "','" + graph.repeat(30) + "','"
                + graph.repeat(30) + "','203.0.113.7','" + ts + "')");
    }

    /** Runs what is due on the main looper now, such as a dialog button's click. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the middle of the landing page, where its START circle is drawn. */
    void tapStart() {
        drawFrame();
        tap(myView, myView.getWidth() / 2f, myView.getHeight() / 2f);
    }

    /** Taps START and runs the speed test until its result is shown. */
    boolean runSpeedTest() {
        MainActivity.isResultDisplayed = false;
        tapStart();
        return tickUntil(() -> MainActivity.isResultDisplayed, 200);
    }
}
