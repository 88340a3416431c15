/*
 * Checks MainActivity's tab bar, its network readout, the Wi-Fi meter MyView2, frame posting by
 * both surface views, the About rows' intents, and back and pause handling. Network state is set
 * through Robolectric's ConnectivityManager and WifiManager shadows, and each AppDriver.tick lets
 * the activity's 500 ms loop read it into MainActivity's statics. The surface views are either
 * drawn on a bitmap or, for draw itself, given a proxy SurfaceHolder that counts posted frames.
 */
package com.misario.speedtestexpert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Proxy;
import java.net.InetAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class TabsAndNetworkTest {
    /** Reports a Wi-Fi connection as the device would: the shadow quotes a UTF-8 SSID, as Android does. */
    private static void connectWifi(MainActivity activity, String ssid, int rssi, SupplicantState state) throws Exception {
        // Makes Wi-Fi the connected active network, so the app reads WifiManager rather than
        // mobile data.
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiManager wm = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setRssi(rssi);
        shadowOf(info).setSupplicantState(state);
        // The app reports this address as its local IP on Wi-Fi.
        shadowOf(info).setInetAddress(InetAddress.getByAddress(new byte[] {10, 0, 0, 23}));
        shadowOf(wm).setConnectionInfo(info);
    }

    private static void disconnect(MainActivity activity) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what the app reads as no network.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    private static void assertTab(MainActivity activity, ImageView icon, Bitmap bright, TextView label, int panel) {
        // assertSame checks the icon holds the very bitmap object the activity keeps, not just an
        // equal image.
        assertSame(bright, ((BitmapDrawable) icon.getDrawable()).getBitmap());
        // The selected label colour, the same for every tab.
        assertEquals(0xff8ec647, label.getCurrentTextColor());
        assertEquals(View.VISIBLE, activity.findViewById(panel).getVisibility());
    }

    @Test
    public void tabsShowTheirPanelAndBrightenTheirOwnIcon() {
        AppDriver app = new AppDriver(null, 0);
        MainActivity a = app.activity;
        // The Wi-Fi tab also shows the MyView2 meter, dims the test tab and lets the screen turn
        // off.
        a.btn_wifi.performClick();
        assertTab(a, a.img_wifi, a.bmpWifi, a.img_wifi_text, R.id.view_wifiinfo);
        assertEquals(View.VISIBLE, a.findViewById(R.id.myView2).getVisibility());
        assertSame(a.bmpTest_dull, ((BitmapDrawable) a.img_test.getDrawable()).getBitmap());
        assertEquals(0xff787879, a.img_test_text.getCurrentTextColor());
        assertFalse(a.myParent.getKeepScreenOn());

        a.btn_history.performClick();
        assertTab(a, a.img_history, a.bmpHistory, a.img_history_text, R.id.view_history);
        assertSame(a.bmpWifi_dull, ((BitmapDrawable) a.img_wifi.getDrawable()).getBitmap());
        assertEquals(View.GONE, a.findViewById(R.id.view_wifiinfo).getVisibility());
        a.btn_about.performClick();
        assertTab(a, a.img_about, a.bmpAbout, a.img_about_text, R.id.view_about);
        a.btn_settings.performClick();
        assertTab(a, a.img_setting, a.bmpSettings, a.img_setting_text, R.id.view_settings);

        // Returning to the test tab keeps the screen on and brings back the landing page.
        a.btn_test.performClick();
        assertTab(a, a.img_test, a.bmpTest, a.img_test_text, R.id.myView);
        assertTrue(a.myParent.getKeepScreenOn());
        assertTrue(MyView.isLandingPage);

        // tapping the current tab again does nothing: the landing page is not brought back
        MyView.isLandingPage = false;
        a.btn_test.performClick();
        assertFalse(MyView.isLandingPage);
    }

    @Test
    public void networkInfoFollowsWifiMobileDataAndNoNetwork() throws Exception {
        AppDriver app = new AppDriver(null, 0);
        // With no network set, Robolectric's default reads as mobile data.
        app.tick();
        assertEquals("Mobile Data", MainActivity.currentNetworkType);
        assertEquals(app.activity.GetDeviceipMobileData(), MainActivity.localIP);

        connectWifi(app.activity, "Home Net", -55, SupplicantState.COMPLETED);
        app.tick();
        // A completed connection gives the plain SSID as the type, WiFi as type2 and the RSSI as
        // the signal strength.
        assertEquals("Home Net", MainActivity.currentNetworkType);
        assertEquals("WiFi", MainActivity.currentNetworkType2);
        assertEquals(-55, MainActivity.signalStrength);
        assertEquals("10.0.0.23", MainActivity.localIP);

        // Wi-Fi is the active network but not yet connected: no name to give
        connectWifi(app.activity, "Home Net", -55, SupplicantState.SCANNING);
        app.tick();
        assertEquals("WiFi", MainActivity.currentNetworkType);

        disconnect(app.activity);
        // Set first, so the reset to zeros on losing the network can be seen.
        MainActivity.publicIP = "203.0.113.7";
        app.tick();
        assertEquals("No Network", MainActivity.currentNetworkType);
        assertEquals("00.00.00.00", MainActivity.localIP);
        assertEquals("00.00.00.00", MainActivity.publicIP);
    }

    private static String drawWifiMeter(MyView2 meter) {
        // signalInWords is set while a frame is drawn, so the meter draws once on a bitmap before
        // it is read.
        meter.frameUpdate(new Canvas(Bitmap.createBitmap(meter.getWidth(), meter.getHeight(), Bitmap.Config.ARGB_8888)));
        return meter.signalInWords;
    }

    @Test
    public void wifiTabShowsTheSignal() throws Exception {
        AppDriver app = new AppDriver(null, 0);
        connectWifi(app.activity, "Home Net", -55, SupplicantState.COMPLETED);
        app.activity.btn_wifi.performClick();
        app.tick();
        MyView2 meter = app.activity.findViewById(R.id.myView2);
        assertEquals("Good", drawWifiMeter(meter));
        // The target angle follows the signal at once; after one more tick slot 29 of the history
        // holds that angle truncated to a long.
        assertEquals(MyView2.calcNiddleAngle(-55), MyView2.targetAngle, 0.001f);
        app.tick();
        assertEquals((long) MyView2.calcNiddleAngle(-55), MyView2.wifiStrengths[29]);

        connectWifi(app.activity, "Home Net", -35, SupplicantState.COMPLETED);
        app.tick();
        // -35 reads Excellent and -85 Poor, against Good at -55.
        assertEquals("Excellent", drawWifiMeter(meter));
        connectWifi(app.activity, "Home Net", -85, SupplicantState.COMPLETED);
        app.tick();
        assertEquals("Poor", drawWifiMeter(meter));

        disconnect(app.activity);
        app.tick();
        // With no network the words are dashes, the strength falls to -99 and the needle target
        // returns to 0.
        assertEquals("- - -", drawWifiMeter(meter));
        assertEquals(-99, MainActivity.signalStrength);
        assertEquals(0f, MyView2.targetAngle, 0f);
    }

    /** A holder of a valid surface, as a device gives once the surface is created; it counts the frames posted. */
    private static SurfaceHolder countingHolder(int[] posted) {
        // An anonymous Surface whose isValid is true, so the views treat it as ready.
        Surface surface = new Surface() {
            @Override
            public boolean isValid() {
                return true;
            }
        };
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        // A dynamic proxy implements SurfaceHolder: getSurface gives the valid surface, lockCanvas
        // the 100 by 100 bitmap canvas, unlockCanvasAndPost bumps the counter, and every other
        // method returns null.
        return (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(), new Class<?>[] {SurfaceHolder.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("unlockCanvasAndPost")) {
                        posted[0]++;
                    }
                    return method.getName().equals("getSurface") ? surface : method.getName().equals("lockCanvas") ? canvas : null;
                });
    }

    @Test
    public void aFrameThatFailsToDrawIsStillPosted() {
        AppDriver app = new AppDriver(null, 0);
        app.controller.pause(); // no drawing thread runs meanwhile
        MyView2 meter = app.activity.findViewById(R.id.myView2);
        int[] posted = {0};
        meter.surfaceHolder = countingHolder(posted);
        app.myView.surfaceHolder = countingHolder(posted);
        // A null network type with the landing page left makes both draw calls throw.
        MainActivity.currentNetworkType = null;
        MyView.isLandingPage = false;
        assertThrows(NullPointerException.class, meter::draw);
        assertThrows(NullPointerException.class, app.myView::draw);
        // Two posts from two failing draws: each view posts its canvas even when drawing throws.
        assertEquals(2, posted[0]);
    }

    @Test
    public void aboutRowsSendTheirIntents() {
        AppDriver app = new AppDriver(null, 0);
        MainActivity a = app.activity;
        a.btn_about.performClick();
        assertEquals("Version 3.3", app.text(R.id.text_version));

        // Each row starts a VIEW intent, taken in order with getNextStartedActivity; the share row
        // instead wraps a plain-text SEND intent in a chooser.
        a.findViewById(R.id.privacy_policy).performClick();
        Intent privacy = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("http://product.example/privacy-policy.html", privacy.getDataString());
        a.findViewById(R.id.tableRow_FB).performClick();
        assertEquals("https://www.facebook.com/exampleproduct/", shadowOf(a).getNextStartedActivity().getDataString());
        a.findViewById(R.id.tableRow_rate).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.misario.speedtestexpert",
                shadowOf(a).getNextStartedActivity().getDataString());

        a.findViewById(R.id.tableRow_share).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.misario.speedtestexpert"));
    }

    @Test
    public void backGoesHomeAndPauseStopsTheDrawing() {
        AppDriver app = new AppDriver(null, 0);
        // Back sends the user to the home screen instead of finishing the activity.
        app.activity.onBackPressed();
        Intent home = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(app.activity.isFinishing());

        assertTrue(app.myView.gameThread.isAlive());
        // Pausing clears isLoopRunning and ends the drawing thread; a finished Thread cannot
        // restart, so after resume gameThread refers to a new, live thread.
        app.controller.pause();
        assertFalse(app.myView.isLoopRunning);
        assertFalse(app.myView.gameThread.isAlive());
        app.controller.resume();
        assertTrue(app.myView.isLoopRunning);
        assertTrue(app.myView.gameThread.isAlive());
    }
}
