/*
 * Runs a whole speed test against a SpeedTestServer on port 80, opened before and closed after
 * each test, then checks the stored row, the result screen, a second START and one upload task.
 * AppDriver's ticks feed TrafficStats from the server's byte counts and draw MyView's frames while
 * the main loop runs. A separate test checks MyView.calcNiddleAngle against the meter marks.
 */
package com.misario.speedtestexpert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import speedtestserver.SpeedTestServer;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestTest {
    private SpeedTestServer server;

    @Before
    public void startServer() throws Exception {
        server = new SpeedTestServer(80);
    }

    @After
    public void stopServer() throws Exception {
        server.close();
    }

    @Test
    public void wholeTestSavesTheNewestTenAndShowsTheResult() throws Exception {
        AppDriver app = new AppDriver(server, 50);
        // Ten older rows fill the history, so once the run adds its row the count still reads 10,
        // the newest ten kept.
        for (int i = 0; i < 10; i++) {
            AppDriver.insertResult("9", "1", "1", "wifi", "1,", "2020-01-01 10:00:00");
        }
        // Setup must reach the nothing state before START is tapped.
        assertTrue(app.tickUntil(() -> MyView.currentProcess.equals("nothing"), 40));
        assertTrue(app.runSpeedTest());

        assertEquals("Test Finished!", ShadowToast.getTextOfLatestToast());
        // the banner shows once the landing page is left
        assertEquals(View.VISIBLE, app.activity.findViewById(R.id.adView).getVisibility());
        assertTrue(MainActivity.finalSpeedDownload > 0);
        assertTrue(MainActivity.finalSpeedUpload > 0);
        assertEquals(10, MainActivity.db.getResults().length);
        String[] row = MainActivity.db.getLastRow("ping", "download", "upload", "network_type", "down_graph", "up_graph", "public_ip");
        assertEquals("" + MainActivity.finalSpeedPing, row[0]);
        assertEquals("" + MainActivity.finalSpeedDownload, row[1]);
        assertEquals("" + MainActivity.finalSpeedUpload, row[2]);
        // Robolectric's default network is mobile data, stored as md; the public IP is the one the
        // setup reply gave.
        assertEquals("md", row[3]);
        // Each graph holds 30 comma-separated samples.
        assertEquals(30, row[4].split(",").length);
        assertEquals(30, row[5].split(",").length);
        assertEquals("127.0.0.1", row[6]);

        assertEquals(View.VISIBLE, app.activity.findViewById(R.id.view_single_result).getVisibility());
        assertEquals("" + MainActivity.finalSpeedPing, app.text(R.id.singleResult_ping));
        // Shown speeds are the stored value × 8 / 1024 to one decimal, in Mbps.
        assertEquals(String.format("%.1f", MainActivity.finalSpeedDownload * 8f / 1024f), app.text(R.id.singleResult_down));
        assertEquals(String.format("%.1f", MainActivity.finalSpeedUpload * 8f / 1024f), app.text(R.id.singleResult_up));
        assertEquals("Mbps", app.text(R.id.singleResult_downUnit));
        assertEquals("IP: 127.0.0.1", app.text(R.id.txtPublicIP));
        assertEquals(app.activity.secOrMin(4800, MainActivity.finalSpeedDownload), app.text(R.id.estimate_MP3));
        assertNotNull(((ImageView) app.activity.findViewById(R.id.result_imageView)).getDrawable());

        // the meter's own button starts the next test while nothing runs
        float unitX = app.myView.getWidth() / 100f, unitY = app.myView.getHeight() / 100f;
        // Taps 50% across and 62% down the meter, in hundredths of the view's size.
        AppDriver.tap(app.myView, unitX * 50, unitY * 62);
        assertEquals("ping", MyView.currentProcess);

        // an upload closes its socket once its bytes are written
        BGTask2 upload = new BGTask2();
        // get blocks until the task ends, so the check sees the socket's final state.
        upload.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, MyView.uploadURL(0), "0", "UP").get();
        assertTrue(upload.socket.isClosed());
    }

    @Test
    public void needleFollowsTheMeterMarksAndStopsAtTheLast() {
        // Inputs of 1024 per mark: 512 lands halfway to the first, 25 × 1024 on the fifth and 50 ×
        // 1024 on the sixth, where the needle stays for anything larger.
        assertEquals(0f, MyView.calcNiddleAngle(0), 0.01f);
        assertEquals(22.33f, MyView.calcNiddleAngle(512), 0.01f);
        assertEquals(44.66f, MyView.calcNiddleAngle(1024), 0.01f);
        assertEquals(5 * 44.66f, MyView.calcNiddleAngle(25 * 1024), 0.01f);
        assertEquals(6 * 44.66f, MyView.calcNiddleAngle(50 * 1024), 0.01f);
        assertEquals(6 * 44.66f, MyView.calcNiddleAngle(1000 * 1024), 0.01f);
    }
}
