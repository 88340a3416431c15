package com.misario.speedtestexpert;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import speedtestserver.SpeedTestServer;

/**
 * The app's start under Robolectric, with the speed-test server's stand-in on this machine:
 * shows the first screen, taps START, runs the test to its end and prints the result screen.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        SpeedTestServer server = new SpeedTestServer(80);
        try {
            AppDriver app = new AppDriver(server, 500);
            app.tickUntil(() -> !MyView.currentProcess.equals("firsttime"), 20);
            app.drawFrame();
            System.out.println("First screen: state " + MyView.currentProcess + ", landing page " + MyView.isLandingPage
                    + ", network " + MainActivity.currentNetworkType2 + ", local IP " + MainActivity.localIP
                    + ", public IP " + MainActivity.publicIP);
            System.out.println("Tapping START ...");
            app.runSpeedTest();
            System.out.println("Result screen: ping " + app.text(R.id.singleResult_ping) + " ms, download "
                    + app.text(R.id.singleResult_down) + " " + app.text(R.id.singleResult_downUnit) + ", upload "
                    + app.text(R.id.singleResult_up) + " " + app.text(R.id.singleResult_upUnit) + ", " + app.text(R.id.txtPublicIP));
            System.out.println("Estimates: HD image " + app.text(R.id.estimate_HDImage) + ", MP3 " + app.text(R.id.estimate_MP3)
                    + ", SD video " + app.text(R.id.estimate_SDVideo) + ", HD video " + app.text(R.id.estimate_HDVideo));
            System.out.println("Speed graph drawn: "
                    + (((android.widget.ImageView) app.activity.findViewById(R.id.result_imageView)).getDrawable() != null));
        } finally {
            server.close();
        }
    }
}
