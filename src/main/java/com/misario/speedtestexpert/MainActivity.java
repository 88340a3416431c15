/*
 * Runs the main screen of a network speed test: tabbed panels (test gauge, Wi-Fi view, history,
 * about, settings) switched by bottom buttons, plus a 500 ms loop that drives the test through
 * ping, download, wait, upload and finishing states kept in myView.currentProcess. The loop polls
 * finish counters and task objects held in static arrays on MyView, turns the system traffic
 * counters into KB/s readings, and fills 30-slot graph arrays. When a test completes, the loop
 * stores one row in table_history and opens the result panel. Results, the speed unit and the
 * rating-prompt counter go through the MyDB instance in db, and the same values feed both the
 * result panel (speedGraph) and the history table (fillResult). Network kind and IP addresses are
 * refreshed on every tick, and the test's server addresses come from configData once it parses
 * into at least six fields.
 */
package com.misario.speedtestexpert;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public class MainActivity extends Activity {

    /**
     * Rows read from the setting table in onCreate; only element 0 is used, as a Hashtable with
     * speed_unit, rate_count and is_rated. It is not reloaded, so a rating recorded later in the
     * same run is not seen by showResult.
     */
    Object[] setting = null;
    /**
     * Static, so these outlive the activity instance. isAppLoaded lets only one myLoop start per
     * process; isFirstTimeLoad lets loadNetworkInfo show the banner once after the landing page;
     * timerRun gates the per-tick gauge and graph updates and is cleared when a phase times out.
     */
    public static boolean isItOreo,isFirstTimeLoad=true,isAppLoaded,timerRun=true;
    public static FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Counts loop ticks (500 ms each) while isResultDisplayed is true; nothing in this class
     * resets it.
     */
    public static int bigAdCounter;

    public static boolean isBigAdDisplayed,isResultDisplayed;
    //1 ms=0.001 secs
    //1000 ms=1 sec
    public static String mainSetupUrl="http://company.example/speedplus/ls.php?t=d",
            mainSetupUrl2="http://app.product.example/ls.php?t=d",
            latencyURL="",downloadURL="",uploadURL="";

    /**
     * When true, myLoop resends both setup requests on the next tick where analyzeRequestCounter
     * has reached 10, then clears it.
     */
    public static boolean isAnalyzingError;
    public static int signalStrength;
    /**
     * Null until setConfigArray accepts configData; once set it is not replaced, so the server
     * addresses are parsed only once per process.
     */
    public static String[] configDataArray;

    public static String mainDomain="",publicIP="00.00.00.00",localIP="00.00.00.00";
    /**
     * Incremented once per loop tick; only the count is kept.
     */
    int globalTimerCount=0;
    /**
     * Name of the visible panel: test, wifi, history, about, settings or result. Each tab click
     * returns early when its own panel is already selected.
     */
    String currentSelection="test";

    private GoogleApiClient client;

    Bitmap bmpTest,bmpWifi,bmpHistory,bmpAbout,bmpSettings;
    Bitmap bmpTest_dull,bmpWifi_dull,bmpHistory_dull,bmpAbout_dull,bmpSettings_dull;

    private MyView myView;
    private MyView2 myView2;
    RelativeLayout myParent, myAbout, myWifiInfo;
    private RelativeLayout myHistory,mySettings;
    private TextView txtHeading;
    private TextView txtPublicIP;
    ImageView img_test,img_wifi,img_history,img_about,img_setting;
    TextView img_test_text,img_wifi_text,img_history_text,img_about_text,img_setting_text;
    Button btn_clearHistory;
    LinearLayout btn_test,btn_wifi,btn_history,btn_about,btn_settings;
    Animation      animationSlideInLeft, animationSlideOutRight;

    TextView singleResult_ping,singleResult_down,singleResult_up,singleResult_downUnit,singleResult_upUnit;
    TextView estimate_HDImage,estimate_MP3,estimate_SDVideo,estimate_HDVideo;
    private ImageView resultImageView;
    private RelativeLayout mySingleResult;

    public static MyDB db;
    public static String configData="";

    public static String currentNetworkName="",currentNetworkType="",currentNetworkType2="";
    WebView browserHistory;

    RadioGroup radioGroupUnit;
    RadioButton radio_KBs,radio_mbps;

    AdView mAdView;
    private InterstitialAd mInterstitialAd;

    public long result_lastSpeed=0;
    public long result_previousSpeed=0;
    /**
     * Consecutive ticks spent in the finished state; the result is saved on the second one, about
     * 500 ms after the finish toast.
     */
    public int finishedCount=0;
    /**
     * visitCounter mirrors rate_count from the setting table; analyzeRequestCounter counts ticks
     * between setup retries and wraps at 10.
     */
    int visitCounter,analyzeRequestCounter=0;
    /**
     * Ticks spent in waitforupload; reaching 4, about two seconds, starts the upload phase and
     * zeroes it.
     */
    public static int waitCounter;
    private int mSampleDurationTime = 1000;
    private boolean continueToRun = true;
    public Handler mHandler = new Handler();

    /**
     * Final results of the last live test, in KB/s for the speeds and milliseconds for ping;
     * speedGraph(0) copies them into the result_ fields.
     */
    public static long finalSpeedDownload,finalSpeedUpload;
    public static int finalSpeedPing;
    /**
     * Graph data for the result panel. They start empty, and speedGraph needs at least 30 entries
     * in each or its catch skips the drawing.
     */
    long[] result_dwSpeed = new long[0], result_upSpeed= new long[0];
    long result_finalSpeedDownload=0, result_finalSpeedUpload=0;
    int result_finalSpeedPing=0;
    String result_finalSpeedPublicIP="";

    /**
     * Running top-three readings for download and upload, updated by calcDownSpeed and calcUpSpeed
     * and averaged once 30 ticks of a phase have been counted.
     */
    public static long downHigh1,upHigh1,downHigh2,upHigh2,downHigh3,upHigh3;
    /**
     * Ticks elapsed in the download (secCount) and upload (secCount2) phases, both zeroed when
     * ping finishes. At 500 ms per tick, 30 ticks are about 15 s.
     */
    public static int secCount,secCount2;

    /**
     * Builds the whole screen: starts analytics and ads, opens the database, fires both setup
     * requests, wires every button, applies the saved unit, starts myLoop once per process, may
     * show the rating prompt, and ends by reading the current network state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because the window decor is built when the content is
        // set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        //google AD
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Initializes the Mobile Ads SDK before handleAdMob loads the two banner views.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        // Assigns mAdView, which loadNetworkInfo uses, so it must run before the loop starts and
        // before the call at the end of onCreate.
        handleAdMob();
        //google AD

        db = new MyDB(this);

        // Both setup URLs are requested in parallel on the thread pool. The y parameter carries
        // the current time in milliseconds, so each request URL differs; the second argument "1"
        // is handed to BGTaskGeneral as is.
        BGTaskGeneral tmp = new BGTaskGeneral();
        tmp.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mainSetupUrl+"&y="+System.currentTimeMillis(), "1");

        BGTaskGeneral tmp2 = new BGTaskGeneral();
        tmp2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mainSetupUrl2+"&y="+System.currentTimeMillis(), "1");

        //fill settings
        setting = db.getColumns3("setting", "speed_unit", "rate_count","is_rated");
        //fill settings

        //INITIALIZE GLOBAL VARIABLES
        bmpTest          = BitmapFactory.decodeResource(getResources(), R.drawable.icon_test_only);
        bmpWifi          = BitmapFactory.decodeResource(getResources(), R.drawable.icon_wifi_only);
        bmpHistory       = BitmapFactory.decodeResource(getResources(), R.drawable.icon_history_only);
        bmpAbout         = BitmapFactory.decodeResource(getResources(), R.drawable.icon_about_only);
        bmpSettings      = BitmapFactory.decodeResource(getResources(), R.drawable.icon_settings_only);

        bmpTest_dull     = BitmapFactory.decodeResource(getResources(), R.drawable.icon_test_only_dull);
        bmpWifi_dull     = BitmapFactory.decodeResource(getResources(), R.drawable.icon_wifi_only_dull);
        bmpHistory_dull  = BitmapFactory.decodeResource(getResources(), R.drawable.icon_history_only_dull);
        bmpAbout_dull    = BitmapFactory.decodeResource(getResources(), R.drawable.icon_about_only_dull);
        bmpSettings_dull = BitmapFactory.decodeResource(getResources(), R.drawable.icon_settings_only_dull);

        img_test=(ImageView)findViewById(R.id.img_test);
        img_wifi=(ImageView)findViewById(R.id.img_wifi);
        img_history=(ImageView)findViewById(R.id.img_history);
        img_about=(ImageView)findViewById(R.id.img_about);
        img_setting=(ImageView)findViewById(R.id.img_setting);

        img_test_text=(TextView)findViewById(R.id.img_test_text);
        img_wifi_text=(TextView)findViewById(R.id.img_wifi_text);
        img_history_text=(TextView)findViewById(R.id.img_history_text);
        img_about_text=(TextView)findViewById(R.id.img_about_text);
        img_setting_text=(TextView)findViewById(R.id.img_setting_text);

        radioGroupUnit=(RadioGroup)findViewById(R.id.radioGroupUnit);
        radio_mbps=(RadioButton)findViewById(R.id.radio_mbps);
        radio_KBs= (RadioButton)findViewById(R.id.radio_KBs);
        btn_clearHistory=(Button) findViewById(R.id.btn_clearHistory);

        btn_test=(LinearLayout) findViewById(R.id.button_test);
        btn_wifi=(LinearLayout) findViewById(R.id.button_wifi);
        btn_history=(LinearLayout) findViewById(R.id.button_history);
        btn_about=(LinearLayout) findViewById(R.id.button_about);
        btn_settings=(LinearLayout) findViewById(R.id.button_setting);

        singleResult_ping=(TextView)findViewById(R.id.singleResult_ping);
        singleResult_down=(TextView)findViewById(R.id.singleResult_down);
        singleResult_up=(TextView)findViewById(R.id.singleResult_up);
        singleResult_downUnit=(TextView)findViewById(R.id.singleResult_downUnit);
        singleResult_upUnit=(TextView)findViewById(R.id.singleResult_upUnit);
        txtPublicIP=(TextView)findViewById(R.id.txtPublicIP);

        estimate_HDImage=(TextView)findViewById(R.id.estimate_HDImage);
        estimate_MP3=(TextView)findViewById(R.id.estimate_MP3);
        estimate_SDVideo=(TextView)findViewById(R.id.estimate_SDVideo);
        estimate_HDVideo=(TextView)findViewById(R.id.estimate_HDVideo);

        TextView privacy_policy=(TextView)findViewById(R.id.privacy_policy);

        //INITIALIZE GLOBAL VARIABLES
        myView = (MyView) findViewById(R.id.myView);
        myView2=(MyView2)findViewById(R.id.myView2);

        myParent = (RelativeLayout)findViewById(R.id.parent_layout);
        myAbout = (RelativeLayout) findViewById(R.id.view_about);
        myWifiInfo = (RelativeLayout)findViewById(R.id.view_wifiinfo);
        myHistory = (RelativeLayout)findViewById(R.id.view_history);
        mySettings = (RelativeLayout)findViewById(R.id.view_settings);
        mySingleResult=(RelativeLayout)findViewById(R.id.view_single_result);

        resultImageView=(ImageView)findViewById(R.id.result_imageView);

        // Keeps the display awake while the test tab is showing; the other tabs turn this off and
        // the test tab turns it back on.
        myParent.setKeepScreenOn(true);
        txtHeading = (TextView) findViewById(R.id.textView);

        TextView txtVersionText = (TextView)findViewById(R.id.text_version);
        txtVersionText.setText("Version "+"3.3");

        // Starts with every tab dimmed, then lights the test tab to match the initial
        // currentSelection of "test".
        allButtonsDim();
        img_test.setImageBitmap(bmpTest);
        img_test_text.setTextColor(0xff8ec647);

        // Opens the privacy policy page in whatever app handles ACTION_VIEW for the link.
        privacy_policy.setOnClickListener(new TextView.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Uri uri = Uri.parse("http://product.example/privacy-policy.html");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        TableRow tableRow_FB = (TableRow) findViewById(R.id.tableRow_FB);
        TableRow tableRow_share = (TableRow) findViewById(R.id.tableRow_share);
        TableRow tableRow_rate = (TableRow) findViewById(R.id.tableRow_rate);

        // Opens the app's social page through ACTION_VIEW, so the system picks the app that
        // handles the link.
        tableRow_FB.setOnClickListener(new TableRow.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Uri uri = Uri.parse("https://www.facebook.com/exampleproduct/");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        // Shares a plain-text invitation through the system chooser, then logs the share as a
        // SELECT_CONTENT analytics event.
        tableRow_share.setOnClickListener(new TableRow.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent txtIntent = new Intent(android.content.Intent.ACTION_SEND);
                txtIntent.setType("text/plain");
                String shareBody = "Check your internet speed now! "+"https://play.google.com/store/apps/details?id=com.misario.speedtestexpert";
                txtIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                        "Want to check your internet speed? Download Speed Check Expert: "+"https://play.google.com/store/apps/details?id=com.misario.speedtestexpert");
                txtIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(txtIntent,"Share this App"));

                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Sharing App");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            }
        });
        // Opens the store listing by its https link and logs the tap as a SELECT_CONTENT event.
        tableRow_rate.setOnClickListener(new TableRow.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.misario.speedtestexpert");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);

                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Rating App");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            }
        });

        // Same view as radio_KBs; used below to check the KB/s option from the saved setting.
        final RadioButton radio = (RadioButton) findViewById(R.id.radio_KBs);

        // One builder serves every click: each click sets the same message and buttons again and
        // creates a new dialog from it.
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        btn_clearHistory.setOnClickListener(new Button.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                alertDialog.setMessage("Do you want to clear history?").setCancelable(false).setPositiveButton("YES", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Removes every stored result, then rebuilds the table so only its header
                        // row remains.
                        db.doQuery("DELETE FROM table_history");
                        fillResult();
                    }
                }).setNegativeButton("NO", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {

                    }
                });
                AlertDialog alert = alertDialog.create();
                alert.show();
            }
        });

        //onclick between views
        btn_test.setOnClickListener(new Button.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Ignored when the test tab is already showing, so the gauge is not paused and
                // resumed for nothing.
                if(currentSelection.equals("test"))
                    return;

                myParent.setKeepScreenOn(true);
                currentSelection="test";
                // Pauses the Wi-Fi view before the gauge resumes.
                myView2.pause();

                allButtonsDim();
                img_test.setImageBitmap(bmpTest);
                img_test_text.setTextColor(0xff8ec647);

                // With no test running, the gauge returns to its landing state, and
                // isFirstTimeLoad is set again so loadNetworkInfo shows the banner once more after
                // the landing page is left.
                if( myView.currentProcess.equals("nothing")==true){
                    myView.isLandingPage=true;
                    myView.landingAlphaEffect=0.0f;
                    myView.isLandingButtonClicked=false;
                    isFirstTimeLoad=true;
                }

                setVisiblity(myView);
                // setVisiblity raises myView above its siblings, so the button bar is raised again
                // afterwards to stay reachable.
                findViewById(R.id.buttonsLayout).bringToFront();
                myView.resume();
            }
        });
        btn_wifi.setOnClickListener(new Button.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(currentSelection.equals("wifi"))
                    return;

                myParent.setKeepScreenOn(false);
                currentSelection="wifi";

                myView.pause();

                allButtonsDim();
                img_wifi.setImageBitmap(bmpWifi);
                img_wifi_text.setTextColor(0xff8ec647);

                // setVisiblity hides myView2 along with the other panels, so myView2 is made
                // visible again on the next line.
                setVisiblity(myWifiInfo);
                myView2.setVisibility(View.VISIBLE);
                myView2.resume();
            }
        });
        btn_history.setOnClickListener(new Button.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(currentSelection.equals("history"))
                    return;

                myParent.setKeepScreenOn(false);
                currentSelection="history";

                myView.pause();
                myView2.pause();

                allButtonsDim();
                img_history.setImageBitmap(bmpHistory);
                img_history_text.setTextColor(0xff8ec647);

                // The table is rebuilt on every visit, so it reflects rows saved since the last
                // visit.
                fillResult();
                setVisiblity(myHistory);
            }
        });
        btn_about.setOnClickListener(new Button.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(currentSelection.equals("about"))
                    return;

                myParent.setKeepScreenOn(false);
                currentSelection="about";

                myView.pause();
                myView2.pause();

                allButtonsDim();
                img_about.setImageBitmap(bmpAbout);
                img_about_text.setTextColor(0xff8ec647);

                setVisiblity(myAbout);
            }
        });
        btn_settings.setOnClickListener(new Button.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(currentSelection.equals("settings"))
                    return;

                myParent.setKeepScreenOn(false);
                currentSelection="settings";
                myView.pause();
                myView2.pause();

                allButtonsDim();
                img_setting.setImageBitmap(bmpSettings);
                img_setting_text.setTextColor(0xff8ec647);

                setVisiblity(mySettings);
            }
        });
        //onclick between views

        //get setting from db
        MyView.mainUnit=((Hashtable<String, String>) setting[0]).get("speed_unit").toString();
        // Only the two known values check a radio button; any other stored text leaves both
        // unchecked while mainUnit still holds that text.
        if(MyView.mainUnit.equals("KB/s"))
            radio.setChecked(true);
        else if(MyView.mainUnit.equals("Mbps"))
            radio_mbps.setChecked(true);
        //get setting from db

        radioGroupUnit.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // Each case stores the choice, sets the shared unit and redraws the result panel
                // from the latest live test values (speedGraph(0)) and the gauge text. Exceptions
                // are swallowed, so if the database update throws, mainUnit keeps its old value.
                switch (checkedId)
                {
                    case R.id.radio_KBs:
                    {
                        try
                        {
                            db.update("update setting set speed_unit='KB/s'");

                            MyView.mainUnit="KB/s";
                            speedGraph(0);
                            MyView.showSpeed();
                        }
                        catch (Exception e){}
                        break;
                    }

                    case R.id.radio_mbps:
                    {
                        try
                        {
                            db.update("update setting set speed_unit='Mbps'");

                            MyView.mainUnit="Mbps";
                            speedGraph(0);
                            MyView.showSpeed();
                        }
                        catch (Exception e){}
                        break;
                    }
                }

                // Logged on every change, even when neither case matched.
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Speed Unit Changed");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            }
        });

        //MAIN LOOP
        if(isAppLoaded==false)
        {
            // Set before the loop starts; since the flag is static, a recreated activity does not
            // start a second loop while the process lives.
            isAppLoaded=true;
            myLoop();
        }
        //MAIN LOOP

        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

        //show the rate-us prompt until the user has rated the app
        if(((Hashtable<String, String>) setting[0]).get("is_rated").toString().equals("1")==false)
        {
            //read and update visit counter
            visitCounter=0;
            // A missing or non-numeric rate_count leaves the counter at 0, which shows no prompt.
            try{visitCounter=Integer.parseInt(((Hashtable<String, String>) setting[0]).get("rate_count").toString());}catch (Exception error){}

            // Prompts when the counter is 2, or 18 or more. feedbackPopup writes 3 back and
            // showResult adds one per finished test, so after a prompt it takes 15 more results to
            // reach 18 again.
            if(visitCounter==2 || visitCounter>=18)//second time and then every 15 visits
            {
                feedbackPopup();
            }
        }

        //for resolution check
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int heightPixels = metrics.heightPixels;
        int widthPixels = metrics.widthPixels;
        int densityDpi = metrics.densityDpi;
        float xdpi = metrics.xdpi;
        float ydpi = metrics.ydpi;

        display.getHeight();
        display.getWidth();
        int orientation = getResources().getConfiguration().orientation;
        //for resolution check

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1)
            isItOreo=true;

        loadNetworkInfo();
    }

    /**
     * Refreshes localIP from the network kind recorded by connectedNetwork(). With no network,
     * both localIP and publicIP go back to the placeholder; publicIP comes back from the parsed
     * config once a network is there again.
     */
    void loadNetworkInfo()
    {
        // Shows the banner the first time the landing page is gone; clearing isFirstTimeLoad makes
        // later ticks skip this until the test tab sets the flag again.
        if(MyView.isLandingPage==false && isFirstTimeLoad==true)
        {
            mAdView.setVisibility(View.VISIBLE);
            isFirstTimeLoad=false;
        }

        // Read before the branch below, so with no network the reset that follows wins.
        if(configDataArray!=null)
            publicIP=configDataArray[5];

        if(currentNetworkType2.equals("Mobile Data")==true)
        {
            // Can be null when no interface address qualifies, and localIP then holds null.
            localIP=GetDeviceipMobileData();
        }
        else if(currentNetworkType2.equals("WiFi")==true)
        {
            try
            {
                WifiManager wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                localIP = android.text.format.Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
                Log.d("york",localIP);
            }
            catch(Exception error){localIP="00.00.00.00";}
        }
        else
        {
            localIP="00.00.00.00";
            publicIP="00.00.00.00";
        }
    }

    /**
     * Returns the first address, in the order the system lists interfaces and their addresses,
     * that is neither loopback nor link-local; it may be IPv4 or IPv6. Returns null when none
     * qualifies or the listing throws.
     */
    public String GetDeviceipMobileData()
    {
        try
        {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()&&!inetAddress.isLinkLocalAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        }
        catch (Exception ex)
        {
        }

        return null;
    }

    /**
     * Resets rate_count to 3 before the dialog appears, so declining still restarts the wait for
     * the next prompt. The dialog cannot be dismissed by tapping outside it.
     */
    private void feedbackPopup()
    {
        try
        {
            visitCounter = 3;//next prompt appears once the counter reaches 18
            db.update("update setting set rate_count='" + visitCounter + "'");
        }
        catch (Exception e) {}

        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.rateus, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // set rateus layout to alertdialog builder
        alertDialogBuilder.setView(promptsView);

        // set dialog message
        alertDialogBuilder
            .setCancelable(false)
            .setPositiveButton("Rate Now", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                try
                {
                    // Marks the app as rated so onCreate stops prompting on later launches; the
                    // setting row already loaded in this run is not changed.
                    db.update("update setting set is_rated='" + 1 + "'");
                }
                catch (Exception e){}

                // Opens the listing through a market: link. With no app to handle it,
                // ActivityNotFoundException is caught and nothing happens.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {}
            }
        })
            .setNegativeButton("No, Thanks", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.cancel();
            }
        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /**
     * Loads the main banner, which stays hidden until loadNetworkInfo makes it visible, and a
     * second banner whose listener only logs when an ad loads.
     */
    public void handleAdMob()
    {
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest=new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        AdView mAdView2=(AdView) findViewById(R.id.adView2);
        mAdView2.loadAd(new AdRequest.Builder().build());
        mAdView2.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLoaded() {
                Log.d("devlog","abc");
            }
        });
    }

    /**
     * Rebuilds the history table from db.getResults(). Each row shows the saved time, ping and
     * speeds in the current unit, and a tap on a row opens the result panel with that row's stored
     * values and graph.
     */
    public void fillResult()
    {
        TableLayout tableLayout_results = (TableLayout) findViewById(R.id.tableLayout_results);
        // Keeps child 0, the header row, and removes every data row added earlier.
        tableLayout_results.removeViews(1, tableLayout_results.getChildCount() - 1);

        Object[] resultTable = db.getResults();

        for (int i = 0; i < resultTable.length; i++)
        {
            TableRow tableRow = (TableRow) View.inflate(getBaseContext(), R.layout.result_row, null);

            // Alternates two dark backgrounds by row index.
            if (i % 2 == 0)
                tableRow.setBackgroundColor(0xff0c0c0c);
            else
                tableRow.setBackgroundColor(0xff060606);

            TextView historyRow_time = (TextView) tableRow.findViewById(R.id.historyRow_time);
            TextView historyRow_ping = (TextView) tableRow.findViewById(R.id.historyRow_ping);
            TextView historyRow_download = (TextView) tableRow.findViewById(R.id.historyRow_download);
            TextView historyRow_upload = (TextView) tableRow.findViewById(R.id.historyRow_upload);
            ImageView historyRow_network = (ImageView) tableRow.findViewById(R.id.historyRow_network);

            TextView historyRow_downUnit = (TextView) tableRow.findViewById(R.id.historyRow_downUnit);
            TextView historyRow_upUnit = (TextView) tableRow.findViewById(R.id.historyRow_upUnit);

            String ts = ((Hashtable<String, String>) resultTable[i]).get("ts").toString();

            // Reformats the stored timestamp into a date line and a 12-hour time line with AM/PM;
            // if parsing fails, the time cell keeps its layout text.
            try
            {
                SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("dd-MMM-yyyy");
                SimpleDateFormat simpleDateFormat3 = new SimpleDateFormat("hh:mm aa");
                Date date = simpleDateFormat1.parse(ts);
                historyRow_time.setText(simpleDateFormat2.format(date) + "\r\n" + simpleDateFormat3.format(date));
            }
            catch (Exception e)
            {
            }

            String currentSpeed_down = ((Hashtable<String, String>) resultTable[i]).get("download").toString();
            String currentSpeed_up = ((Hashtable<String, String>) resultTable[i]).get("upload").toString();

            String network_type=((Hashtable<String, String>) resultTable[i]).get("network_type").toString();
            String currentSpeed_downUnit="KB/s";
            String currentSpeed_upUnit="KB/s";

            // Stored speeds are in KB/s, and Mbps is KB/s times 8 divided by 1024, so 1280 KB/s
            // shows as 10.0.
            if(MyView.mainUnit.equals("Mbps")==true)
            {
                currentSpeed_down=String.format("%.1f",(Long.parseLong(((Hashtable<String, String>) resultTable[i]).get("download").toString())*8.0f)/1024.0f);
                currentSpeed_up=String.format("%.1f",(Long.parseLong(((Hashtable<String, String>) resultTable[i]).get("upload").toString())*8.0f)/1024.0f);

                currentSpeed_downUnit=MyView.mainUnit;
                currentSpeed_upUnit=MyView.mainUnit;
            }

            historyRow_ping.setText(((Hashtable<String, String>) resultTable[i]).get("ping").toString());
            historyRow_download.setText(currentSpeed_down);
            historyRow_upload.setText(currentSpeed_up);
            historyRow_downUnit.setText(currentSpeed_downUnit);
            historyRow_upUnit.setText(currentSpeed_upUnit);

            // Only mobile data rows change the icon; wifi and nt rows keep the layout's default
            // image.
            if(network_type.equals("md"))
                historyRow_network.setImageResource(R.drawable.md);

            TableLayout.LayoutParams params = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 2, 0, 0);
            tableRow.setLayoutParams(params);

            // Parsed now and captured as finals so the click handler below uses this row's data
            // and not the loop's later state.
            final long id = Long.parseLong(((Hashtable<String, String>) resultTable[i]).get("id").toString());
            final int rowPing = (int) Long.parseLong(((Hashtable<String, String>) resultTable[i]).get("ping").toString());
            final long rowDown = Long.parseLong(((Hashtable<String, String>) resultTable[i]).get("download").toString());
            final long rowUp = Long.parseLong(((Hashtable<String, String>) resultTable[i]).get("upload").toString());

            final String rowPublicIP = ((Hashtable<String, String>) resultTable[i]).get("public_ip").toString();

            final long[] tmpDown = new long[30];
            final long[] tmpUp = new long[30];

            // Graph columns are saved as 30 numbers, each followed by a comma; split drops the
            // trailing empty string, leaving the 30 entries read below. A column with fewer
            // entries throws ArrayIndexOutOfBoundsException in that loop.
            String[] speedDownTmp = ((Hashtable<String, String>) resultTable[i]).get("down_graph").toString().split(",");
            String[] speedUpTmp = ((Hashtable<String, String>) resultTable[i]).get("up_graph").toString().split(",");

            for (int i2 = 0; i2 < 30; i2++)
            {
                tmpDown[i2] = Long.parseLong(speedDownTmp[i2]);
                tmpUp[i2] = Long.parseLong(speedUpTmp[i2]);
            }

            tableRow.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Copies the row into the result_ fields first, because speedGraph(1) draws
                    // from those fields without loading the live test values.
                    currentSelection="result";
                    result_dwSpeed = tmpDown;
                    result_upSpeed= tmpUp;
                    result_finalSpeedPing=rowPing;
                    result_finalSpeedDownload=rowDown;
                    result_finalSpeedUpload=rowUp;
                    result_finalSpeedPublicIP=rowPublicIP;

                    myView.pause();

                    allButtonsDim();

                    mySingleResult.bringToFront();
                    mySingleResult.setVisibility(View.VISIBLE);
                    // Places the panel one width to the right, then animates its translation back
                    // to 0 so it slides in.
                    mySingleResult.setX(mySingleResult.getWidth());
                    mySingleResult.animate().translationX(0.0f);

                    speedGraph(1);
                }
            });

            tableLayout_results.addView(tableRow);
        }
    }

    /**
     * Hides all seven panels, then shows toShow on top and fades it to full opacity. Any other
     * view that must stay visible, such as myView2, has to be shown again after this call.
     */
    public void setVisiblity(View toShow)
    {
        myView.setVisibility(View.GONE);
        myView2.setVisibility(View.GONE);

        myWifiInfo.setVisibility(View.GONE);
        myAbout.setVisibility(View.GONE);
        mySettings.setVisibility(View.GONE);
        mySingleResult.setVisibility(View.GONE);
        myHistory.setVisibility(View.GONE);

        toShow.setVisibility(View.VISIBLE);
        toShow.bringToFront();
        myParent.bringChildToFront(toShow);
        ((View)toShow.getParent()).requestLayout();
        toShow.animate().alpha(1.0f);
    }

    /**
     * Divides sizeInKB by speedInKBps and rounds to whole seconds, switching to minutes from 60 s.
     * Example: 4800 over 1000 gives "5 Secs"; 30720 over 100 is 307.2 s, giving "5 Mins". %.0f
     * rounds, so 59.6 s prints "60 Secs".
     */
    public String secOrMin(long sizeInKB,long speedInKBps)
    {
        float fixedData=0;

        String unit="Secs";
        // A zero speed gives Infinity here when sizeInKB is positive.
        float tmpNumber=(float)sizeInKB/speedInKBps;
        //KB==KiloByte=1024 bytes
        //MB==MegaByte=1024 KiloBytes
        //GB==GigaByte=1024 MegaBytes

        if(tmpNumber<60)
        {
            fixedData=tmpNumber;
        }
        else
        {
            unit="Mins";
            tmpNumber=tmpNumber/60;
            fixedData=tmpNumber;
        }

        // Infinity is not below 60, so it takes the minutes branch and stays infinite; it is
        // reported as 0, making a zero speed read "0 Mins".
        if(Float.isInfinite(fixedData)==true)
            fixedData=0.0f;

        return String.format("%.0f",fixedData)+" "+unit;
    }

    /**
     * Fills the result panel. With showResultFrom 0 it first copies the live test's final values
     * and MyView's averaged graph arrays into the result_ fields; any other value uses whatever
     * the fields hold, as set by a history row tap. It then writes the download time estimates,
     * the speeds in the current unit, ping and public address, and draws both 30-point graphs into
     * a new bitmap.
     */
    public void speedGraph(int showResultFrom)
    {
        if(showResultFrom==0)
        {
            result_finalSpeedDownload=finalSpeedDownload;
            result_finalSpeedUpload=finalSpeedUpload;
            result_finalSpeedPing=finalSpeedPing;
            result_finalSpeedPublicIP=publicIP;

            // These assign references to MyView's arrays, so later writes to those arrays appear
            // in the next redraw.
            result_dwSpeed = MyView.dwSpeedAvg;
            result_upSpeed= MyView.upSpeedAvg;
        }

        //estimation for single result
        estimate_HDImage.setText(secOrMin(1690,result_finalSpeedDownload));
        estimate_MP3.setText(secOrMin(4800,result_finalSpeedDownload));
        estimate_SDVideo.setText(secOrMin(20480,result_finalSpeedDownload));
        estimate_HDVideo.setText(secOrMin(30720,result_finalSpeedDownload));

        float currentSpeed_down = 0;
        float currentSpeed_up = 0;

        if(MyView.mainUnit.equals("KB/s"))
        {
            currentSpeed_down = result_finalSpeedDownload;
            currentSpeed_up = result_finalSpeedUpload;
            singleResult_down.setText(String.format("%.0f", currentSpeed_down));
            singleResult_up.setText(String.format("%.0f", currentSpeed_up));
        }
        else
        {
            // Mbps is KB/s times 8 divided by 1024 with one decimal, so 640 KB/s prints 5.0.
            currentSpeed_down=(result_finalSpeedDownload*8.0f)/1024.0f;
            currentSpeed_up=(result_finalSpeedUpload*8.0f)/1024.0f;
            singleResult_down.setText(String.format("%.1f", currentSpeed_down));
            singleResult_up.setText(String.format("%.1f", currentSpeed_up));
        }

        singleResult_ping.setText(""+result_finalSpeedPing);
        singleResult_downUnit.setText(""+MyView.mainUnit);
        singleResult_upUnit.setText(""+MyView.mainUnit);

        txtPublicIP.setText("IP: "+result_finalSpeedPublicIP);
        //estimation for single result

        try
        {
            // The bitmap matches the view's current size. Before layout that size is 0,
            // createBitmap throws, and the catch below leaves the image unchanged.
            int finalBitmapWidth=resultImageView.getWidth();
            int finalBitmapHeight=resultImageView.getHeight();

            Bitmap resultBMP=Bitmap.createBitmap(finalBitmapWidth,finalBitmapHeight,Bitmap.Config.ARGB_8888);
            Canvas canvas=new Canvas(resultBMP);

            Paint backColor=new Paint(Paint.ANTI_ALIAS_FLAG);
            backColor.setColor(0x228cc63f);

            Paint foreColor=new Paint();
            foreColor.setColor(Color.GREEN);
            foreColor.setFlags(Paint.ANTI_ALIAS_FLAG);
            foreColor.setStrokeWidth(3);

            Paint foreColor2=new Paint();
            foreColor2.setColor(Color.YELLOW);
            foreColor2.setFlags(Paint.ANTI_ALIAS_FLAG);
            foreColor2.setStrokeWidth(3);

            float highestValue=0;
            float highestValuePer=0,widthPer=0,heightPer=0;

            // One maximum is shared by both series, so download and upload are drawn on the same
            // vertical scale.
            for(int i=0;i<30;i++)
            {
                if(highestValue<result_dwSpeed[i])
                {
                    highestValue=result_dwSpeed[i];
                }

                if(highestValue<result_upSpeed[i])
                {
                    highestValue=result_upSpeed[i];
                }
            }

            // 29 gaps across 30 points put point 0 at the left edge and point 29 at the right
            // edge.
            widthPer=finalBitmapWidth/29.0f;
            heightPer=finalBitmapHeight/29.0f;
            // Pixels per KB/s: with a 290 px tall view and a peak of 580, each unit is 0.5 px, so
            // a sample of 200 is drawn 100 px above the bottom, at y = 190.
            highestValuePer=finalBitmapHeight/highestValue;

            for(int i=0;i<30;i++)
            {
                // Faint grid of 30 vertical and 30 horizontal lines at the same spacing as the
                // points.
                canvas.drawLine((widthPer*i),0,(widthPer*i),finalBitmapHeight-1,backColor);
                canvas.drawLine(0,(heightPer*i),finalBitmapWidth-1,(heightPer*i),backColor);

                // Point 0 has no predecessor, so a zero-length line is drawn; later points join
                // the previous sample to the current one. Download is green, upload yellow.
                if(i==0)
                    canvas.drawLine((widthPer*i),(finalBitmapHeight-(result_dwSpeed[i]*highestValuePer)),(widthPer*i),(finalBitmapHeight-(result_dwSpeed[i]*highestValuePer)),foreColor);
                else
                    canvas.drawLine((widthPer*(i-1)),(finalBitmapHeight-(result_dwSpeed[i-1]*highestValuePer)),(widthPer*i),(finalBitmapHeight-(result_dwSpeed[i]*highestValuePer)),foreColor);

                if(i==0)
                    canvas.drawLine((widthPer*i),(finalBitmapHeight-(result_upSpeed[i]*highestValuePer)),(widthPer*i),(finalBitmapHeight-(result_upSpeed[i]*highestValuePer)),foreColor2);
                else
                    canvas.drawLine((widthPer*(i-1)),(finalBitmapHeight-(result_upSpeed[i-1]*highestValuePer)),(widthPer*i),(finalBitmapHeight-(result_upSpeed[i]*highestValuePer)),foreColor2);
            }


            resultImageView.setImageBitmap(resultBMP);
        }
        catch (Exception e) {}
    }

    /**
     * Measures download speed in KB/s from the system's total received-byte counter in two ways:
     * the average since the first MyView baseline and the rate since the previous call. It keeps
     * the higher of the two and feeds it into the running top-three values; once secCount reaches
     * 30 it returns their average instead of the current reading.
     */
    private long calcDownSpeed()
    {
        long now=System.currentTimeMillis();
        float elapsed=(now-MyView.speedCalculateStartTime)/1000.0f;

        long trafficData =  TrafficStats.getTotalRxBytes() - MyView.speedStartValue;
        // Bytes over seconds, then divided by 1024: 2,048,000 bytes in 4 s gives 500 KB/s.
        float speedSinceStart=(trafficData/elapsed)/ 1024.0f; //=>KB/s

        //variation 2
        now=System.currentTimeMillis();
        elapsed=(now-MyView.speedCalculateStartTime2)/1000.0f;

        long totalBytes = TrafficStats.getTotalRxBytes();
        trafficData =  totalBytes - MyView.speedStartValue2;

        float speedSinceLastCall=(trafficData/elapsed)/ 1024.0f; //=>KB/s
        // Moving the second baseline forward is what makes speedSinceLastCall a per-call rate; the
        // first baseline is not touched here.
        MyView.speedCalculateStartTime2=now;
        MyView.speedStartValue2=totalBytes;

        //higher of 2
        long finalResult;

        // Taking the higher rate means a dip in the latest interval cannot pull the reading below
        // the overall average, and a burst is not flattened by it.
        if(speedSinceStart>speedSinceLastCall)
            finalResult=(long)speedSinceStart;
        else
            finalResult=(long)speedSinceLastCall;

        // Top-three update: a new maximum replaces downHigh1 only, and a smaller value above
        // downHigh3 goes into downHigh2 if it beats it, otherwise into downHigh3. Readings of 100,
        // 80 and 90 leave the slots at 100, 90 and 0, so peakAverage is 63 in integer division.
        if(finalResult>downHigh1)
            downHigh1=finalResult;
        else if(finalResult<downHigh1)
        {
            if(finalResult>downHigh3)
            {
                if(finalResult>downHigh2)
                    downHigh2 = finalResult;
                else
                    downHigh3 = finalResult;
            }
        }

        final long peakAverage=(downHigh1+downHigh2+downHigh3)/3L;

        // secCount is read before myLoop increments it for this tick.
        if( secCount>=30)
            return peakAverage;
        else
            return finalResult;
    }

    /**
     * Same calculation as calcDownSpeed but on the transmitted-byte counter, with the upHigh slots
     * and secCount2. It shares MyView's baseline fields with the download method, so those must
     * describe the upload start when it runs.
     */
    private long calcUpSpeed()
    {
        long now=System.currentTimeMillis();
        float elapsed=(now-MyView.speedCalculateStartTime)/1000.0f;

        long trafficData =  TrafficStats.getTotalTxBytes() - MyView.speedStartValue;
        float speedSinceStart=(trafficData/elapsed)/ 1024.0f; //=>KB/s

        //variation 2
        now=System.currentTimeMillis();
        elapsed=(now-MyView.speedCalculateStartTime2)/1000.0f;

        long totalBytes = TrafficStats.getTotalTxBytes();
        trafficData =  totalBytes - MyView.speedStartValue2;

        float speedSinceLastCall=(trafficData/elapsed)/ 1024.0f; //=>KB/s
        MyView.speedCalculateStartTime2=now;
        MyView.speedStartValue2=totalBytes;

        //higher of 2
        long finalResult;

        if(speedSinceStart>speedSinceLastCall)
            finalResult=(long)speedSinceStart;
        else
            finalResult=(long)speedSinceLastCall;

        if(finalResult>upHigh1)
            upHigh1=finalResult;
        else if(finalResult<upHigh1)
        {
            if(finalResult>upHigh3)
            {
                if(finalResult>upHigh2)
                    upHigh2 = finalResult;
                else
                    upHigh3 = finalResult;
            }
        }

        final long peakAverage=(upHigh1+upHigh2+upHigh3)/3L;

        if( secCount2>=30)
            return peakAverage;
        else
            return finalResult;
    }

    /**
     * Parses configData once: it acts only while configDataArray is null and configData is not
     * empty, and needs at least six comma-separated fields. For "a,b,c,d,e,f" the latency,
     * download and upload addresses become a, b and c, the domain e and the public address f;
     * field 3 is not read here.
     */
    public void setConfigArray()
    {
        if( configDataArray==null  &&  configData.equals("")!=true)
        {
            String[] values=configData.split(",");
            // Fewer than six fields leaves configDataArray null, so the next tick parses the same
            // text again.
            if(values.length<6)
                return;

            configDataArray=values;

            latencyURL=configDataArray[0];
            downloadURL=configDataArray[1];
            uploadURL=configDataArray[2];
            mainDomain=configDataArray[4];
            publicIP=configDataArray[5];

            // Marks the gauge as idle once the server addresses are known.
            myView.currentProcess="nothing";
        }
    }

    /**
     * Starts a Handler task on the calling thread that reposts itself at the end of every tick,
     * 500 ms apart. Each tick updates the Wi-Fi history, config and network state, then advances
     * the test one step according to myView.currentProcess.
     */
    public void myLoop()
    {
        final Handler ha = new Handler();
        ha.postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                // Shifts the 30 Wi-Fi readings one place left and appends MyView2.targetAngle, so
                // index 29 holds the latest tick.
                for(int i=0;i<30;i++)
                {
                    if(i==29)
                        MyView2.wifiStrengths[i]=(long)MyView2.targetAngle;
                    else
                        MyView2.wifiStrengths[i]=MyView2.wifiStrengths[i+1];
                }

                //retry getting config url every 10 loops not to keep the server so busy
                analyzeRequestCounter++;

                // At 500 ms per tick, a failed setup is retried at most once every 10 ticks, about
                // 5 s; the counter wraps at 10 whether or not a retry was sent.
                if(isAnalyzingError==true && analyzeRequestCounter>=10)
                {
                    isAnalyzingError=false;

                    BGTaskGeneral tmp = new BGTaskGeneral();
                    tmp.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mainSetupUrl+"&y="+System.currentTimeMillis(), "1");
                    BGTaskGeneral tmp2 = new BGTaskGeneral();
                    tmp2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mainSetupUrl2+"&y="+System.currentTimeMillis(), "1");
                }
                if(analyzeRequestCounter>=10)
                    analyzeRequestCounter=0;
                //retry getting config url every 10 loops not to keep the server so busy

                //find if at least one server is working or not
                setConfigArray();
                //find if at least one server is working or not

                if(isResultDisplayed==true)
                {
                    // Counts ticks while a result is on screen.
                    bigAdCounter++;
                }

                //check for ads here
                if(isResultDisplayed==true && isBigAdDisplayed==false)
                {
                    int currentBigAdCount=bigAdCounter;
                }

                globalTimerCount++;

                // connectedNetwork also sets currentNetworkType2, which loadNetworkInfo reads
                // next, so this call must come first.
                currentNetworkType=connectedNetwork();

                loadNetworkInfo();

                // preping: nothing to do on this tick; the loop waits for the state to change.
                if(myView.currentProcess.equals("preping")==true)
                {

                }
                else if(myView.currentProcess.equals("ping")==true)
                {
                    int finished=0;

                    // The ping phase ends once the dwFinishCount slots sum to maxRequests.
                    for(int i=0;i<MyView.maxRequests;i++)
                        finished+=MyView.dwFinishCount[i];

                    //ping finished
                    if(finished==MyView.maxRequests)
                    {
                        int ping=0;
                        for(int i=0;i<MyView.maxRequests;i++)
                            ping+=MyView.bgtasks[i].endTime;

                        // Integer average over the requests, then divided by 30 as well: with 3
                        // requests whose endTime values add to 3600, ping is 3600 / 3 / 30 = 40.
                        ping=ping/MyView.maxRequests/30;//averaging

                        myView.txtPing = ping + "ms";
                        finalSpeedPing=ping;

                        //variables reset for download testing
                        secCount=0;
                        secCount2=0;

                        myView.startDownloadingTest();
                    }
                }

                else if(myView.currentProcess.equals("download")==true)
                {
                    boolean timeOut = false;

                    //calculated peak avg auto finish
                    long currentSpeed = calcDownSpeed();
                    int count=0;
                    long avgSpeed=0,avgSpeed2=0;

                    // Averages the secCount samples stored so far, each first raised by one in
                    // place: stored samples 100 and 200 become 101 and 201 and average 151. On the
                    // first tick count is 0, the float division 0/0 gives NaN, and the cast yields
                    // 0.
                    for(int m=0;m<secCount;m++)
                    {
                        count++;
                        MyView.dwSpeed[m] += 1;
                        avgSpeed2+=MyView.dwSpeed[m];
                    }

                    avgSpeed=(long)((float)avgSpeed2/count);

                    Log.d("devlog_count",count+" > "+avgSpeed);
                    secCount++;
                    //calculated peak avg auto finish

                    //make new request if previous request is finished
                    if(secCount<=30)
                    {
                        // Up to tick 30, any finished download task is replaced by a new BGTask in
                        // the same slot with that slot's URL, keeping maxRequests downloads in
                        // flight.
                        for(int i=0;i<MyView.maxRequests;i++)
                        {
                            if(MyView.bgtasks[i].what.equals("DW")==true && MyView.bgtasks[i].isFinished==true)
                            {
                                //replace current thread and run again
                                MyView.bgtasks[i] = new BGTask();
                                String url = MyView.downloadURL(i);

                                MyView.bgtasks[i].executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, "" + i, "DW");
                                //replace current thread and run again
                            }
                        }
                        //make new request if previous request is finished
                    }

                    // The 31st tick ends the phase, about 15 s after it began.
                    if(secCount>30)
                        timeOut = true;

                    //the dw div finished
                    if (timeOut == true)
                    {
                        // Cancels every task and marks each slot finished.
                        for (int i = 0; i < MyView.maxRequests; i++)
                        {
                            MyView.bgtasks[i].cancel(true);
                            MyView.dwFinishCount[i] = 1;//hold all requests for next division
                        }

                        // The reported download is this tick's running average, not the peak
                        // value.
                        myView.txtDownload=avgSpeed+"";
                        finalSpeedDownload=avgSpeed;

                        //write a new start point for later
                        MyView.targetAngle = 0;
                        MyView.mainSpeedInKbps = 0;
                        MyView.showSpeed();

                        // Sets the needle's step to one fifteenth of the distance from its current
                        // angle to the new target of 0.
                        MyView.incrementer = (MyView.targetAngle - MyView.angle) / 15;

                        // Clearing timerRun here skips the stores below on this tick, where
                        // secCount is 31 and the slot would be index 30.
                        timerRun=false;
                        myView.currentProcess="waitforupload";
                    }

                    int finish = 0;
                    for (int i = 0; i < MyView.maxRequests; i++)
                    {
                        finish += MyView.dwFinishCount[i];
                    }

                    // While running, the gauge shows the average, and slot secCount-1 (0 to 29)
                    // gets this tick's raw reading and the running average.
                    if(timerRun==true)
                    {
                        MyView.mainSpeedInKbps = avgSpeed;
                        MyView.targetAngle = MyView.calcNiddleAngle(avgSpeed * 8);//multiply by 8 for converting to kbps
                        MyView.showSpeed();

                        MyView.dwSpeed[secCount - 1] = currentSpeed;
                        MyView.dwSpeedAvg[secCount - 1] = avgSpeed;
                    }
                }
                else if(myView.currentProcess.equals("waitforupload")==true)
                {
                    MyView.mainSpeedInKbps = 0;

                    // Four ticks, about 2 s, pass between the download and upload phases.
                    waitCounter++;
                    if (waitCounter >= 4)
                    {
                        waitCounter = 0;
                        myView.startUploadingTest();
                    }
                }
                else if(myView.currentProcess.equals("upload")==true)
                {
                    boolean timeOut = false;

                    //calculated peak avg auto finish
                    long currentSpeed = calcUpSpeed();
                    long avgSpeed=0,avgSpeed2=0;

                    // Same in-place raise by one as the download, and the average then adds 1:
                    // samples 100 and 200 give (101 + 201) / 2 + 1 = 152. With secCount2 at 0 the
                    // result is NaN plus 1, which casts to 0.
                    for (int m = 0; m < secCount2; m++)
                    {
                        MyView.upSpeed[m] += 1;
                        avgSpeed2 += MyView.upSpeed[m];
                    }

                    avgSpeed = (long) ((float) avgSpeed2 / secCount2 + 1.0f);

                    secCount2++;

                    //make new request if previous request is finished
                    if(secCount2<=30)
                    {
                        // Same refill as the download phase, using bgtasks2 and the upload URLs.
                        for (int i = 0; i < MyView.maxRequests; i++)
                        {
                            if (MyView.bgtasks2[i].what.equals("UP") == true && MyView.bgtasks2[i].isFinished == true)
                            {
                                //replace current thread and run again
                                MyView.bgtasks2[i] = new BGTask2();
                                String url = MyView.uploadURL(i);

                                MyView.bgtasks2[i].executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, "" + i, "UP");
                            }
                        }
                        //make new request if previous request is finished
                    }
                    if(secCount2>30)
                        timeOut = true;

                    //upload div finished
                    if (timeOut == true)
                    {
                        // Upload tasks are cancelled and the dwFinishCount slots are set to 1.
                        for (int i = 0; i < MyView.maxRequests; i++)
                        {
                            MyView.bgtasks2[i].cancel(true);
                            MyView.dwFinishCount[i] = 1;//hold all requests for next division
                        }


                        // Moves to finishing, which closes each upload task's socket on the next
                        // tick.
                        myView.currentProcess = "finishing";
                        myView.txtUpload = avgSpeed + "";
                        // As with download, the stored upload is this tick's running average.
                        finalSpeedUpload = avgSpeed;

                        //write a new start point for later
                        MyView.targetAngle = 0;
                        MyView.mainSpeedInKbps = 0;
                        MyView.showSpeed();

                        MyView.incrementer = (MyView.targetAngle - MyView.angle) / 15;

                        timerRun = false;
                    }

                    int finish = 0;
                    for (int i = 0; i < MyView.maxRequests; i++)
                    {
                        finish += MyView.dwFinishCount[i];
                    }


                    if(timerRun==true)
                    {
                        MyView.mainSpeedInKbps = avgSpeed;
                        MyView.targetAngle = MyView.calcNiddleAngle(avgSpeed*8);//multiply by 8 for converting to kbps
                        MyView.showSpeed();

                        // secCount2-1 runs from 0 to 29 while the timer runs; the timeout tick
                        // clears timerRun before reaching here.
                        MyView.upSpeed[secCount2-1]=currentSpeed;
                        MyView.upSpeedAvg[secCount2-1]=avgSpeed;//less one because already plus one
                    }
                }
                else if(myView.currentProcess.equals("finishing")==true)
                {
                    // Each slot has its own try, so a missing task or socket only skips that slot.
                    for(int i=0;i<MyView.maxRequests;i++)
                    {
                        try
                        {
                            MyView.bgtasks2[i].socket.close();
                            MyView.dwFinishCount[i]=1;
                        }
                        catch (Exception e){}
                    }
                    // Set before the toast so the next tick moves on even if the toast throws.
                    myView.currentProcess="finished";

                    try {
                        Context context = getApplicationContext();
                        CharSequence text = "Test Finished!";
                        int duration = Toast.LENGTH_SHORT;

                        Toast toast = Toast.makeText(context, text, duration);
                        toast.show();
                    }
                    catch (Exception error){}
                }
                else if(myView.currentProcess.equals("finished")==true)
                {
                    MyView.mainSpeedInKbps = 0;

                    finishedCount++;
                    if(finishedCount>=2)
                    {
                        finishedCount=0;

                        //next testing
                        myView.angle=0;
                        myView.targetAngle=0;

                        String speedDownTmp="";
                        String speedUpTmp="";

                        // Builds the graph columns as 30 values, each followed by a comma, the
                        // format fillResult splits.
                        for(int i=0;i<30;i++)
                        {
                            speedDownTmp+=MyView.dwSpeedAvg[i]+",";
                            speedUpTmp+=MyView.upSpeedAvg[i]+",";
                        }

                        // currentNetworkType may hold an SSID, so anything other than the two
                        // fixed labels is stored as wifi.
                        String network_type="wifi";
                        if(currentNetworkType.toLowerCase().equals("mobile data"))
                            network_type="md";
                        else if(currentNetworkType.toLowerCase().equals("no network"))
                            network_type="nt";

                        String ts=db.getDateTime();

                        // Numbers and fixed labels go in as they are; only publicIP, taken from
                        // the config text, has its single quotes doubled for the SQL literal.
                        db.doQuery("insert into table_history (ping,download,upload,network_type,down_graph,up_graph,public_ip,ts) values" +
                                "(" +
                                "'"+finalSpeedPing+"'," +
                                "'"+finalSpeedDownload+"'," +
                                "'"+finalSpeedUpload+"'," +
                                "'"+network_type+"'," +
                                "'"+speedDownTmp+"'," +
                                "'"+speedUpTmp+"'," +
                                "'"+publicIP.replace("'","''")+"'," +
                                "'"+ts+"'" +
                                ")");

                        // Keeps only the 10 rows with the highest ids.
                        db.doQuery("DELETE FROM table_history WHERE id NOT IN (SELECT id FROM table_history ORDER BY id DESC LIMIT 10)");

                        // Hides the gauge behind the history panel; showResult then slides the
                        // result panel up on top of it.
                        myView.pause();
                        setVisiblity(myHistory);
                        showResult();

                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Result Displayed");
                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                    }
                }

                // Reposting after the tick's work means that work's own time is added to the 500
                // ms gap.
                ha.postDelayed(this, 500);
            }
        }, 500);
    }

    /**
     * Callable from page scripts when this object is registered on a WebView; returns the current
     * unit text.
     */
    @JavascriptInterface
    public String getUnit()
    {
        return MyView.mainUnit;
    }

    /**
     * Lets pages loaded from file URLs in browserHistory reach any origin; any exception,
     * including one from a null browserHistory, is ignored.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void fixJellyBeanIssues()
    {
        try {
            browserHistory.getSettings().setAllowUniversalAccessFromFileURLs(true);
        } catch (Exception error) {}
    }

    /**
     * Sets all five tab icons to their dull bitmaps and their labels to grey; callers then light
     * the selected tab.
     */
    private void allButtonsDim()
    {
        img_test.setImageBitmap(bmpTest_dull);
        img_wifi.setImageBitmap(bmpWifi_dull);
        img_history.setImageBitmap(bmpHistory_dull);
        img_about.setImageBitmap(bmpAbout_dull);
        img_setting.setImageBitmap(bmpSettings_dull);
        img_test_text.setTextColor(0xff787879);
        img_wifi_text.setTextColor(0xff787879);
        img_history_text.setTextColor(0xff787879);
        img_about_text.setTextColor(0xff787879);
        img_setting_text.setTextColor(0xff787879);
    }

    /**
     * Marks a result as shown, slides the result panel up from below and fills it from the live
     * test values. While the app is unrated, each call adds one to visitCounter and stores it as
     * rate_count, which onCreate compares with 2 and 18.
     */
    public void showResult()
    {
        isResultDisplayed=true;
        // No state branch in myLoop matches "nothing", so the loop stops advancing the test.
        myView.currentProcess="nothing";
        currentSelection="result";

        myView.pause();

        allButtonsDim();

        mySingleResult.bringToFront();
        // Placed one panel height below, then animated back to 0 so it slides up.
        mySingleResult.setY(mySingleResult.getHeight());
        mySingleResult.setVisibility(View.VISIBLE);
        mySingleResult.animate().translationY(0.0f);

        speedGraph(0);

        if(((Hashtable<String, String>) setting[0]).get("is_rated").toString().equals("1")==false)
        {
            visitCounter++;
            db.update("update setting set rate_count='" + visitCounter + "'");
        }
    }

    @JavascriptInterface
    public String updateDataOnHTML()
    {
        return db.getJSON();
    }

    @JavascriptInterface
    public void HTMLPageLoaded()
    {

    }

    /**
     * Returns the SSID when Wi-Fi is on and the supplicant state maps to connected or obtaining an
     * address, with surrounding double quotes removed, and stores the RSSI in signalStrength on
     * the way. Returns "" otherwise.
     */
    public String getWifiName()
    {
        WifiManager manager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (manager.isWifiEnabled()) {
            WifiInfo wifiInfo = manager.getConnectionInfo();
            if (wifiInfo != null) {
                NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState());
                if (state == NetworkInfo.DetailedState.CONNECTED || state == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
                    String tmp=wifiInfo.getSSID();
                    signalStrength=wifiInfo.getRssi();

                    // An SSID that is valid text arrives wrapped in double quotes, so the first
                    // and last characters are dropped: "\"abc\"" becomes abc.
                    if(tmp.substring(0,1).equals("\""))
                        tmp=tmp.substring(1,tmp.length()-1);

                    return tmp;
                }
            }
        }

        return "";
    }

    /**
     * Classifies the active network and records the category (WiFi, Mobile Data or No Network) in
     * currentNetworkType2. The return value is the Wi-Fi name when one is known, otherwise the
     * same category text; other network types, such as Ethernet, count as No Network.
     */
    public String connectedNetwork()
    {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork=cm.getActiveNetworkInfo();

        if (activeNetwork != null)
        {
            // connected to the internet
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
            {
                currentNetworkType2="WiFi";

                String tmpNetwork=getWifiName();

                return  tmpNetwork.equals("")?"WiFi":tmpNetwork;
            }
            else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
            {
                currentNetworkType2="Mobile Data";

                return "Mobile Data";
            }
            else
            {
                currentNetworkType2="No Network";

                return "No Network";
            }
        }

        currentNetworkType2="No Network";

        return "No Network";
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Resumes the gauge even when another tab is showing.
        myView.resume();
    }

    /**
     * Sends the user to the home screen instead of letting Back finish the activity, so its state
     * and the running loop stay in place.
     */
    @Override
    public void onBackPressed()
    {
        try
        {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        catch(Exception error){}
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Only the gauge is paused; myLoop keeps posting while the activity is in the background.
        myView.pause();
    }

    /**
     * Shows a message with a single OK button that only dismisses it; tapping outside does not
     * close it.
     */
    public void alert(String message)
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(message).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });
        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    /**
     * Describes this screen as a completed view action for App Indexing; onStart and onStop pass
     * it to start and end.
     */
    public Action getIndexApiAction()
    {
        Thing object = new Thing.Builder().setName("Main Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();

        return new Action.Builder(Action.TYPE_VIEW).setObject(object).setActionStatus(Action.STATUS_TYPE_COMPLETED).build();
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // The client connects before the view action starts, and onStop ends the action before
        // disconnecting.
        client.connect();
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }

    @Override
    public void onStop()
    {
        super.onStop();

        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
    }
}
