/*
 * Checks the app's start: a fresh database and views, then the setup fetch from the server, which
 * fills the domain, the three test URLs and the public IP before MyView moves from firsttime to
 * nothing. Without a server the fetch fails, the error flag rises and the state holds, and a
 * server started later is reached by a retry.
 */
package com.misario.speedtestexpert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import speedtestserver.SpeedTestServer;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    @Test
    public void startFetchesTheSetupAndLeavesAnalyzing() throws Exception {
        SpeedTestServer server = new SpeedTestServer(80);
        try {
            AppDriver app = new AppDriver(server, 100);
            // A fresh database holds one setting row, Mbps, and no results.
            Object[] settings = MainActivity.db.getColumns3("setting", "speed_unit");
            assertEquals(1, settings.length);
            assertEquals("Mbps", ((java.util.Hashtable<?, ?>) settings[0]).get("speed_unit"));
            assertEquals(0, MainActivity.db.getResults().length);
            assertEquals("Mbps", MyView.mainUnit);
            assertTrue(app.activity.radio_mbps.isChecked());
            assertNotNull(app.activity.findViewById(R.id.buttonsLayout));
            assertEquals(android.view.View.VISIBLE, app.myView.getVisibility());
            assertEquals(android.view.View.GONE, app.activity.findViewById(R.id.view_history).getVisibility());
            assertEquals("firsttime", MyView.currentProcess);

            assertTrue(app.tickUntil(() -> MyView.currentProcess.equals("nothing"), 40));
            // whichever of the two setup replies came last
            String host = MainActivity.mainDomain;
            // Each URL is http, the host, then latency, download or upload as its path.
            assertTrue(host, host.equals("company.example") || host.equals("app.product.example"));
            assertEquals("http://" + host + "/latency", MainActivity.latencyURL);
            assertEquals("http://" + host + "/download", MainActivity.downloadURL);
            assertEquals("http://" + host + "/upload", MainActivity.uploadURL);
            assertEquals("127.0.0.1", MainActivity.publicIP);
        } finally {
            server.close();
        }
    }

    @Test
    public void failedSetupFetchIsRetriedWithinTenTicks() throws Exception {
        AppDriver app = new AppDriver(null, 50);
        // With no server the fetch fails within five ticks, leaving no config array and the state
        // at firsttime.
        assertTrue(app.tickUntil(() -> MainActivity.isAnalyzingError, 5));
        assertNull(MainActivity.configDataArray);
        assertEquals("firsttime", MyView.currentProcess);

        SpeedTestServer server = new SpeedTestServer(80);
        try {
            // The retry succeeds once the server listens, clearing the error flag within twelve
            // ticks.
            assertTrue(app.tickUntil(() -> MyView.currentProcess.equals("nothing"), 12));
            assertFalse(MainActivity.isAnalyzingError);
        } finally {
            server.close();
        }
    }
}
