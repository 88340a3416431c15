/*
 * Draws an animated speed-test screen on a SurfaceView from its own background thread: first a
 * landing page with a pulsing START circle and the local and public IP, then a gauge with an
 * easing needle, ping, download and upload values, and a line graph of both speeds. resume()
 * starts a loop that runs gameLogic, draw and setSizes about every 33 ms. draw locks the canvas
 * and calls frameUpdate, which picks landingPage or downloadScreen from the static isLandingPage
 * flag, and then gameLogicPost. The test phase is the static string currentProcess: startPing,
 * startDownloadingTest and startUploadingTest set it, and the per-frame logic reads it to choose
 * blinking, fades, colours and captions. Each starter launches ten BGTask or BGTask2 AsyncTasks
 * and records TrafficStats byte counters and start times in static fields. The drawing reads
 * static state such as targetAngle, mainUnit and the speed arrays every frame.
 */
package com.misario.speedtestexpert;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class MyView extends SurfaceView implements Runnable {
    /**
     * showSpeed turns this into mainSpeed: in "KB/s" mode it is shown unchanged, and in "Mbps"
     * mode it is multiplied by 8 and divided by 1024, so 1280 becomes 10.0.
     */
    public static long mainSpeedInKbps = 0;
    public static long totalBytesDownloaded = 0;
    /**
     * Set from TrafficStats when a download starts; TrafficStats counts bytes for the whole
     * device, not only this app.
     */
    public static long totalBytesDownloadedLast = 0;
    public static long totalBytesUploaded = 0;
    /**
     * Set from TrafficStats.getTotalTxBytes() when an upload test starts, together with
     * lastCheckedTime.
     */
    public static long totalBytesUploadedLast = 0;
    public static int mainSpeedColor = 0;
    public static float mainSpeed = 0;
    /**
     * Only "KB/s" and "Mbps" are handled by showSpeed, drawMeter and downloadScreen. With any
     * other value drawMeter's label array stays empty, its first label read throws, and run()
     * drops that frame.
     */
    public static String mainUnit = "KB/s";
    public static float x;
    /**
     * Needle angle in degrees from the start of the gauge arc. drawMeter moves it toward
     * targetAngle by one fifteenth of the gap on each frame.
     */
    public static float angle = 0;
    /**
     * Thirty per-second slots. drawGraph plots the averaged arrays up to MainActivity.secCount and
     * secCount2. reset() and the test starters replace them with new zeroed arrays.
     */
    public static long[] dwSpeed = new long[30];
    public static long[] upSpeed = new long[30];
    public static long[] dwSpeedAvg = new long[30];
    public static long[] upSpeedAvg = new long[30];
    public static long newTime = System.currentTimeMillis();
    public static long oldTime = System.currentTimeMillis();
    public static int cnt = 0;
    /**
     * run() sets this once per second to the number of frames drawn in that window.
     */
    public static long fps = 0;
    public static MainActivity mainActivity;
    public static MyView THIS;
    /**
     * Seven labels, one per gauge mark. Each Mbps label is the KB/s label times 8 divided by 1024:
     * 128 gives 1, 3200 gives 25 and 6400 gives 50. The same marks therefore carry either set, and
     * calcNiddleAngle always works from displayKbps.
     */
    public static int[] displayKbps = {0, 128, 512, 1024, 2048, 3200, 6400};
    public static int[] displayMbps = {0, 1, 4, 8, 16, 25, 50};
    /**
     * Replaced with arrays of length maxRequests each time a test phase starts.
     */
    public static BGTask[] bgtasks;
    public static BGTask2[] bgtasks2;
    public static int[] dwFinishCount;
    /**
     * Set at the start of download and upload as the baseline time and byte count for speed
     * measurement.
     */
    public static long speedCalculateStartTime;
    public static long speedCalculateStartTime2;
    public static long speedEndValue;
    public static long speedStartValue;
    public static long speedStartValue2;
    public static long bytesToDownloadInRequiredTime = 0;
    public static long startTime = 0;
    static boolean showPingValue = false;
    static boolean showDownValue = false;
    static boolean showUpValue = false;
    int tmpCounter = 0;
    /**
     * Decoded once in init; the ping, down, up and logo images are scaled once on the first frame.
     */
    Bitmap bmpBG, bmpShip, bmpLogo, bmpPing, bmpDown, bmpUp, bmpWifi, bmpMD, bmpGlobe, bmpNoNetwork;
    SurfaceHolder surfaceHolder;
    Canvas canvas;
    /**
     * Written by pause() and resume() on the calling thread and read by the loop on gameThread, so
     * it is volatile and the loop sees the change.
     */
    volatile boolean isLoopRunning;
    /**
     * Guards the one-time scaling in frameUpdate. Those sizes depend only on density, so they do
     * not need rebuilding on later frames.
     */
    boolean isStarted = false;
    Paint paint = new Paint(), paintDwGraph = new Paint(), paintUpGraph = new Paint(), paintLogo = new Paint(), paintPing = new Paint(), paintDown = new Paint(), paintUp = new Paint(), paintPingValue = new Paint(), paintDownValue = new Paint(), paintMainSpeed = new Paint(), paintMainUnit = new Paint(), mainLabels = new Paint(), mainValues = new Paint(), paintUpValue = new Paint(), paintText = new Paint(), paintMeter = new Paint(), paintMeterInner = new Paint(), paintMeterOK = new Paint(), paintNeedle = new Paint();
    Paint paintMeterBorder = new Paint();
    Paint _paintBlur = new Paint();
    /**
     * One percent of the view width and height, recomputed every frame. Most positions are
     * multiples of these, so the layout follows the surface size.
     */
    float scaleUnitX, scaleUnitY, circleXUnit, circleYUnit;
    /**
     * Percentage scale applied to the meter and the button in downloadScreen. frameUpdate resets
     * it on every frame.
     */
    float myScaleXForMeter = 100;
    float myScaleYForMeter;
    /**
     * Horizontal offset of the unit caption. gameLogic sets it to 0 during ping and back to -5000
     * when finished, which places the caption far off-screen.
     */
    float mainSpeedTextPosX = -5000;
    private long timeThisFrame;
    private int framePerSeconds = 100;
    private long animationDuration = 10000;
    private int density;
    private int heightPixels;
    private int widthPixels;
    private Paint linePaint;
    private Path linePath;
    private Paint needleScrewPaint;

    public MyView(Context context) {
        super(context);
        init();
    }

    public MyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Runs once per frame inside draw(). It recomputes all layout units from the current size
     * before dispatching to the landing page or the test screen.
     */
    protected void frameUpdate(Canvas canvas) {
        this.scaleUnitX = getWidth() / 100.0f;
        this.scaleUnitY = getHeight() / 100.0f;
        this.heightPixels = canvas.getHeight();
        this.widthPixels = canvas.getWidth();
        // SVHUnit comes from the canvas height, while scaleUnitY comes from the view height.
        // landingPage places the button with SVHUnit and onTouchEvent hit-tests with scaleUnitY.
        SVHUnit = this.heightPixels / 100f;
        SVWUnit = this.widthPixels / 100f;

        // Width and height both come from scaleUnitX, so the gauge stays round at 70% of the view
        // width.
        this.circleWidth = this.scaleUnitX * 70;
        this.circleHeight = this.scaleUnitX * 70;
        // The button bitmap is 45% of the width here. landingButton overrides this to 70% on each
        // landing frame, so myButton on the test screen uses 45%.
        cirW = Math.round(this.scaleUnitX * 45);
        cirH = Math.round(this.scaleUnitX * 45);
        btn_circleWidth = cirW;
        btn_circleHeight = cirH;


        float aspectRatio = ((float) this.widthPixels / (float) this.heightPixels);
        // shrink the meter and the button when the screen is wide, like landscape or tablet shape.
        this.myScaleXForMeter = 100;
        // Example: a 1200×1600 surface has an aspect ratio of 0.75, which is 0.05 over 0.7, so the
        // meter scale becomes 95%. Any portrait ratio under 0.7 keeps 100%.
        if (aspectRatio >= 0.7f) {
            float extraAspect = aspectRatio - 0.7f;
            this.myScaleXForMeter = 100 - (extraAspect * 100);
        }

        // The logo gets a maximum height of 0. scaleBitmap reads maxHeight only when the bitmap is
        // not wider than it is tall, so a wide logo is sized by its 260 dp width alone.
        if (!isStarted) {
            isStarted = true;
            this.scaledBitmapPing = this.scaleBitmap(bmpPing, 30 * this.density, 30 * this.density);
            this.scaledBitmapDown = this.scaleBitmap(bmpDown, 30 * this.density, 30 * this.density);
            this.scaledBitmapUp = this.scaleBitmap(bmpUp, 30 * this.density, 30 * this.density);
            this.scaleBitmapLogo = this.scaleBitmap(bmpLogo, 260 * this.density, 0);


        }

        if (isLandingPage == true) {
            landingPage(canvas);
        } else {
            downloadScreen(canvas);
        }
    }

    Bitmap scaleBitmapLogo;
    Bitmap scaledBitmapPing;
    Bitmap scaledBitmapDown;
    Bitmap scaledBitmapUp;

    /**
     * Draws the logo and the landing button; the button is drawn in a translated coordinate space
     * so its own y values start at 0.
     */
    Canvas landingPage(Canvas canvas) {

        Paint paintLanding = new Paint();
        paintLanding.setColor(0xFF0AD9B2);
        paintNeedle.setColor(Color.RED);
        paintText.setColor(Color.WHITE);

        paintLanding.setTextSize(40);

        Paint paintTemp = new Paint();
        paintTemp.setFlags(Paint.ANTI_ALIAS_FLAG);

        float textWidth = this.circleWidth * 0.08333f;

        if (textWidth > 42) textWidth = 42;

        float textWidth2 = this.circleWidth * 0.03968f;

        if (textWidth2 > 30) textWidth2 = 30;

        // Centres the logo horizontally by subtracting half its width from the 50% point, 16 dp
        // from the top.
        canvas.drawBitmap(this.scaleBitmapLogo, (this.scaleUnitX * 50) - this.scaleBitmapLogo.getWidth() / 2, (16 * this.density), paintLogo);

        canvas.save();
        canvas.save();
        // Top offset that puts the centre of the 70%-wide button circle at half the surface
        // height. This matches the centre used by onTouchEvent's landing hit test.
        float buttonTop = (this.SVHUnit * 50) - Math.round(this.scaleUnitX * 70) / 2;
        canvas.translate(0, buttonTop);
        canvas = landingButton(canvas);
        canvas.restore();
        //-----------------------------------------
        return canvas;
    }

    /**
     * Flipped to false by landingButton once the click fade completes. From then on frameUpdate
     * draws the test screen.
     */
    static boolean isLandingPage = true;

    /**
     * Runs from 0 to 255 after a click and is subtracted from every alpha on the landing button,
     * so the whole button fades out.
     */
    public static float landingAlphaEffect = 0;
    public static boolean isLandingButtonClicked = false;

    private Canvas landingButton(Canvas canvas) {
        // After a click the fade grows by 8.5 per frame, so 255 is reached after 30 frames, about
        // one second at the 33 ms frame period. Reaching it leaves the landing page and starts the
        // ping phase exactly once, because landingButton is no longer called afterwards.
        if (isLandingButtonClicked) {
            landingAlphaEffect += 8.5;
            if (landingAlphaEffect > 255) {
                landingAlphaEffect = 255;
                isLandingPage = false;
                startPing();
            }
        }
        Paint paintButton = new Paint();
        Paint paintBtnInner = new Paint();
        Paint paintText = new Paint();

        // Outline colour; its alpha drops as landingAlphaEffect rises.
        paintButton.setColor(Color.argb((int) (255 - landingAlphaEffect), 0, 255, 255));
        paintButton.setStrokeWidth(3 * this.scaleUnitX);
        paintButton.setStyle(Paint.Style.STROKE);
        paintButton.setAntiAlias(true);
        paintBtnInner.setColor(0x668DC440);
        paintBtnInner.setAntiAlias(true);


        // The landing button uses 70% of the width, the same figure onTouchEvent uses for the
        // clickable radius.
        this.cirW = Math.round(this.scaleUnitX * 70);
        this.cirH = Math.round(this.scaleUnitX * 70);
        // The pulse ring grows 4.25 per frame and wraps at 255, so one pulse lasts 60 frames,
        // about two seconds. Its radius adds effectRadius/2.2, up to about 116 px, to the button
        // radius.
        this.effectRadius += 4.25;

        // drawing the circle for making a shower effect
        Paint paintEffect = new Paint();

        // Before a click the ring fades as it grows, because its alpha is 255 minus effectRadius.
        // After a click it follows the button fade instead.
        if (isLandingButtonClicked != true) {
            paintEffect.setColor(Color.argb((int) (255 - effectRadius), 0, 255, 255));
        } else {
            paintEffect.setColor(Color.argb((int) (255 - landingAlphaEffect), 0, 255, 255));
        }

        paintEffect.setStrokeWidth(1 * this.scaleUnitX);
        paintEffect.setStyle(Paint.Style.STROKE);
        paintEffect.setAntiAlias(true);
        // Centre x is the screen middle and centre y is half the button size, relative to the
        // translated top, so the ring shares the button centre.
        canvas.drawCircle((50 * this.scaleUnitX), (this.cirW / 2), (this.cirW / 2) - 4 * this.scaleUnitX + (this.effectRadius / 2.2f), paintEffect);

        // 60 steps of 4.25 give exactly 255, so the ring resets just after its most transparent
        // frame.
        if (this.effectRadius >= 255) this.effectRadius = 0;

        // a new button bitmap is created on every frame
        this.btn_circleWidth = this.cirW;
        this.btn_circleHeight = this.cirH;
        // A new bitmap is built every frame at the current cirW size. onTouchEvent also reads
        // buttonBmp to size the hit box on the test screen.
        this.buttonBmp = Bitmap.createBitmap(this.cirW, this.cirH, Bitmap.Config.ARGB_8888);

        Canvas buttonCanvas = new Canvas(this.buttonBmp);


        // draw a circle to the canvas
        float bx = (this.cirW / 2);
        float by = (this.cirW / 2);
        // This value is passed to drawCircle as the radius: half the bitmap minus 4% of the view
        // width, leaving room for the stroke.
        float diameter = (this.cirW / 2) - 4 * this.scaleUnitX;

        // Circle border
        Paint paintD = new Paint();
        paintD.setAntiAlias(true);
        int paintDColor = Color.argb(234, 74, 255, 138);
        paintD.setColor(paintDColor);
        paintD.setStrokeWidth(2);
        paintD.setMaskFilter(new BlurMaskFilter(15, BlurMaskFilter.Blur.OUTER));

        // Draw circle over buttonCanvas and buttonBmp
        buttonCanvas.drawCircle(bx, by, diameter, paintButton);


        paintText.setFlags(Paint.ANTI_ALIAS_FLAG);
        paintText.setTextSize(this.cirW * 0.1f);
        paintText.setColor(Color.argb((int) (255 - landingAlphaEffect), 255, 255, 255));
        paintText.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paintText.setTextAlign(Paint.Align.CENTER);
        Rect textBounds = new Rect();
        paintText.getTextBounds("START", 0, "START".length(), textBounds);

        // Draw text over buttonCanvas and buttonBmp
        String txtBtnLanding = "START";
        // The circle centre has equal x and y, so bx serves as the y centre. Subtracting
        // exactCenterY, which is negative for glyphs above the baseline, moves the text down until
        // it is centred; bounds from -30 to 0 give a baseline 15 px below centre.
        buttonCanvas.drawText(txtBtnLanding, bx, bx - textBounds.exactCenterY(), paintText);
        //-------------- [ENDED] ----------------


        // draw the button bitmap
        canvas.drawBitmap(this.buttonBmp, (50 * this.scaleUnitX) - this.cirW / 2, 0 * this.scaleUnitY, null);


        // -----------[Drawing Text Related Stuff]-------------
        paintText.setTextSize(this.cirW * 0.055f);
        // Caption text below the button at cirW plus 12% of the width: first the network type,
        // then the IP labels and values.
        paintText.setColor(Color.argb((int) (255 - landingAlphaEffect), 255, 255, 255));
        paintText.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paintText.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(MainActivity.currentNetworkType2, (50 * this.scaleUnitX), (this.cirW + this.scaleUnitX * 12), paintText);


        // Show Local IP
        // -----------[Drawing Text Related Stuff]-------------

        paintText.setColor(Color.argb((int) (255 - landingAlphaEffect), 0, 255, 255));
        paintText.setTextAlign(Paint.Align.CENTER);
        // The width of the IP value, not of the label, is measured. "Local IP" is then centred
        // over the left-aligned value that starts at 5% width.
        paintText.getTextBounds(MainActivity.localIP, 0, MainActivity.localIP.length(), textBounds);
        canvas.drawText("Local IP", (this.scaleUnitX * 5) + textBounds.width() / 2, (this.cirW + this.scaleUnitX * 21), paintText);

        // Show Public IP
        // -----------[Drawing Text Related Stuff]-------------
        paintText.setTextAlign(Paint.Align.CENTER);
        // Same method on the right: "Public IP" is centred over the right-aligned value that ends
        // at 95% width.
        paintText.getTextBounds(MainActivity.publicIP, 0, MainActivity.publicIP.length(), textBounds);
        canvas.drawText("Public IP", (this.scaleUnitX * 95) - textBounds.width() / 2, (this.cirW + this.scaleUnitX * 21), paintText);

        // Show Local and Public IP Values
        // -----------[Drawing Text Related Stuff]-------------
        paintText.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        // Values sit 7% of the width below their labels, left-aligned at 5% and right-aligned at
        // 95%.
        paintText.setColor(Color.argb((int) (255 - landingAlphaEffect), 255, 255, 255));
        paintText.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(MainActivity.localIP, (this.scaleUnitX * 5), (this.cirW + this.scaleUnitX * 28), paintText);

        paintText.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(MainActivity.publicIP, (this.scaleUnitX * 95), (this.cirW + this.scaleUnitX * 28), paintText);

        return canvas;
    }

    /**
     * Test screen layout: three columns at 15%, 50% and 85% width, with labels at 80 dp, icons at
     * 85 dp and values at 132 dp. The gauge, graph and button follow, each drawn between save and
     * restore so their transforms stay apart.
     */
    Canvas downloadScreen(Canvas canvas) {

        Paint paintTemp = new Paint();
        paintTemp.setColor(0xFF0AD9B2);
        paintNeedle.setColor(Color.RED);
        paintText.setColor(Color.WHITE);

        paintTemp.setTextSize(40);

        Paint paintSpeedTestText = new Paint();
        paintSpeedTestText.setFlags(Paint.ANTI_ALIAS_FLAG);
        float textWidth = this.circleWidth * 0.08333f;

        if (textWidth > 42) textWidth = 42;
        paintSpeedTestText.setTextSize(textWidth);
        paintSpeedTestText.setColor(Color.WHITE);
        paintSpeedTestText.setTextAlign(Paint.Align.CENTER);


        this.mainLabels.setFlags(Paint.ANTI_ALIAS_FLAG);
        float textWidth2 = this.circleWidth * 0.03968f;

        if (textWidth2 > 30) textWidth2 = 30;
        this.mainLabels.setTextSize(12.5f * this.density);
        this.mainLabels.setColor(Color.WHITE);

        this.mainLabels.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("PING", (this.scaleUnitX * 15), (80 * this.density), this.mainLabels);
        canvas.drawText("DOWNLOAD", (this.scaleUnitX * 50), (80 * this.density), this.mainLabels);
        canvas.drawText("UPLOAD", (this.scaleUnitX * 85), (80 * this.density), this.mainLabels);

        this.mainValues = mainLabels;
        this.txtPingDownUpSize = this.circleWidth * 0.0734f;
        if (this.txtPingDownUpSize >= 37) this.txtPingDownUpSize = 37;
        this.mainValues.setTextSize(this.txtPingDownUpSize);
        this.mainValues.setFakeBoldText(true);

        this.paintPingValue.setTextAlign(Paint.Align.CENTER);
        this.paintPingValue.setColor(Color.WHITE);
        // gameLogic shrinks this size from 85 to 16 while the alpha rises, so each result lands
        // from large to small as it fades in.
        this.paintPingValue.setTextSize(newPingValueSize * this.density);
        this.paintPingValue.setAlpha((int) newPingAlpha);
        canvas.drawText("" + txtPing, (this.scaleUnitX * 15), (132 * this.density), this.paintPingValue);

        this.paintDownValue.setTextAlign(Paint.Align.CENTER);
        this.paintDownValue.setColor(Color.WHITE);
        this.paintDownValue.setTextSize(newDownValueSize * this.density);
        this.paintDownValue.setAlpha((int) newDownAlpha);
        // An empty string means no result yet and nothing is drawn. Once a result exists, the text
        // is rebuilt every frame from MainActivity.finalSpeedDownload in the current unit. In Mbps
        // mode 2560 becomes "20.0".
        if (!txtDownload.equals("")){
            if (mainUnit.equals("Mbps")){
                txtDownload = String.format("%.1f", MainActivity.finalSpeedDownload * 8.0f / 1024f);
            }else{
                txtDownload = ""+MainActivity.finalSpeedDownload;
            }
        }
        canvas.drawText("" + txtDownload, (this.scaleUnitX * 50), (132 * this.density), this.paintDownValue);


        this.paintUpValue.setTextAlign(Paint.Align.CENTER);
        this.paintUpValue.setColor(Color.WHITE);
        this.paintUpValue.setTextSize(newUpValueSize * this.density);
        this.paintUpValue.setAlpha((int) newUpAlpha);
        // Same rebuild for the upload result from MainActivity.finalSpeedUpload.
        if (!txtUpload.equals("")){
            if (mainUnit.equals("Mbps")){
                txtUpload = String.format("%.1f", MainActivity.finalSpeedUpload * 8.0f / 1024f);
            }else{
                txtUpload = ""+MainActivity.finalSpeedUpload;
            }
        }
        canvas.drawText(txtUpload, (this.scaleUnitX * 85), (132 * this.density), this.paintUpValue);


        // These three paints only draw icon bitmaps, so the size has no visible effect. gameLogic
        // sets their alpha to make the active phase's icon blink.
        float cSize = this.circleWidth * 0.0317f;
        cSize = (cSize >= 16 ? 16 : cSize);

        this.paintPing.setTextSize(cSize);
        this.paintDown.setTextSize(cSize);
        this.paintUp.setTextSize(cSize);

        canvas.drawBitmap(this.scaleBitmapLogo, (this.scaleUnitX * 50) - this.scaleBitmapLogo.getWidth() / 2, (16 * this.density), paintLogo);
        // Each 30 dp icon is centred in its column by subtracting half the scaled width.
        canvas.drawBitmap(this.scaledBitmapPing, (this.scaleUnitX * 15) - this.scaledBitmapPing.getWidth() / 2, (85 * this.density), this.paintPing);
        canvas.drawBitmap(this.scaledBitmapDown, (this.scaleUnitX * 50) - this.scaledBitmapDown.getWidth() / 2, (85 * this.density), this.paintDown);
        canvas.drawBitmap(this.scaledBitmapUp, (this.scaleUnitX * 85) - this.scaledBitmapUp.getWidth() / 2, (85 * this.density), this.paintUp);

        canvas.save();


        // Scales about the screen centre, then moves down so the gauge centre sits at 62% of the
        // height. The button below uses the same transform with its own height, so both share that
        // centre.
        canvas.scale(this.myScaleXForMeter / 100, this.myScaleXForMeter / 100, this.scaleUnitX * 50, this.scaleUnitY * 50);
        canvas.translate(0, (this.scaleUnitY * 62) - (this.circleHeight / 2));

        canvas = drawMeter(canvas);
        canvas.restore();


        canvas.save();
        // The graph origin is 15% from the left and 88% down. The graph is 70% wide, so it ends at
        // 85%.
        canvas.translate((this.scaleUnitX * 15), (this.scaleUnitY * 88));
        // drawing graph related stuff
        canvas = drawGraph(canvas);
        //-----------------------------------------
        canvas.restore();


        canvas.save();


        canvas.scale(this.myScaleXForMeter / 100, this.myScaleXForMeter / 100, this.scaleUnitX * 50, this.scaleUnitY * 50);
        canvas.translate(0, (this.scaleUnitY * 62) - (this.btn_circleHeight / 2));
        canvas = myButton(canvas);
        canvas.restore();

        getResources().getDimensionPixelSize(R.dimen.kasize);
        Paint paintINIT = new Paint();
        paintINIT.setColor(Color.WHITE);
        paintINIT.setAntiAlias(true);
        paintINIT.setTextAlign(Paint.Align.CENTER);
        paintINIT.setTextSize(40);

        //-----------------------------------------
        return canvas;
    }

    // those are for circular meter
    float circleWidth = 0;
    float btn_circleWidth = 0;
    float circleHeight = 0;
    float btn_circleHeight = 0;


    // scales a bitmap to the given size, keeping its aspect ratio
    private Bitmap scaleBitmap(Bitmap bm, float maxWidth, float maxHeight) {
        // Example: a 200×100 bitmap with a maximum width of 60 becomes 60×30. A tall bitmap is
        // sized by maxHeight, and a square one takes both maximums exactly. A new bitmap is
        // created on each call, including the per-frame calls from drawMeter.
        int width = bm.getWidth();
        int height = bm.getHeight();
        int newWidth = width;
        int newHeight = height;
        Log.v("Pictures", "Width and height are " + width + "--" + height);

        if (width > height) {
            newWidth = (int) maxWidth;
            newHeight = (int) (height / (width / maxWidth));
        } else if (height > width) {
            newHeight = (int) maxHeight;
            newWidth = (int) (width / (height / maxHeight));
        } else {
            newHeight = (int) maxHeight;
            newWidth = (int) maxWidth;
        }

        Log.v("Pictures", "after scaling Width and height are " + newWidth + "--" + newHeight);

        bm = Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
        return bm;
    }

    /**
     * Height of the text's tight bounding box; the bounds are measured, not the font metrics.
     */
    private float getTextHeight(String text, Paint paint) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        int height = bounds.height();
        return Math.abs(height);
    }

    boolean isStarter = true;

    /**
     * Runs only on the first loop iteration, after the first frame. If that frame was the landing
     * page, txtPingDownUpSize is still 0, so each size becomes 0 plus txtDistance, which is 250.
     */
    private void setSizes() {
        if (isStarter != true) return;

        isStarter = false;
        this.txtPingSize = this.txtPingDownUpSize + this.txtDistance;
        this.txtDownSize = this.txtPingDownUpSize + this.txtDistance;
        this.txtUpSize = this.txtPingDownUpSize + this.txtDistance;

        this.txtPingAlpha = 0;
        this.txtDownAlpha = 0;
        this.txtUpAlpha = 0;
    }

    boolean flipFlip = false;
    /**
     * Blink alpha that gameLogic moves up and down by 10 on each frame.
     */
    int opacitor = 255;
    /**
     * Horizontal offset for the test-screen button: 0 while idle and -5000 during a test, which
     * moves it far off-screen.
     */
    int buttonKhiskaoX = 0;
    long lastCheckedTime = 0;
    public long lastKBCheckTime = 0;
    // the below is draw button for the whole circle button functioning
    private Canvas myButton(Canvas canvas) {
        // Draws the 45%-wide test button into a fresh bitmap: an outer blurred glow, then a dark
        // fill on the same circle, then buttonText.
        Paint paintButton = new Paint();
        Paint paintBtnInner = new Paint();
        Paint paintText = new Paint();

        paintButton.setColor(0xFF06170D);
        paintButton.setAntiAlias(true);
        paintBtnInner.setColor(0x668DC440);
        paintBtnInner.setAntiAlias(true);

        // a new button bitmap is created on every frame
        this.buttonBmp = Bitmap.createBitmap(this.cirW, this.cirH, Bitmap.Config.ARGB_8888);

        Canvas buttonCanvas = new Canvas(this.buttonBmp);


        // draw a circle to the canvas
        float bx = (this.cirW / 2);
        float by = (this.cirW / 2);
        float diameter = (this.cirW / 2) - 4 * this.scaleUnitX;


        // Circle border
        Paint paintD = new Paint();
        paintD.setAntiAlias(true);
        int paintDColor = Color.argb(234, 74, 255, 138);
        paintD.setColor(paintDColor);
        paintD.setStrokeWidth(2);
        paintD.setMaskFilter(new BlurMaskFilter(15, BlurMaskFilter.Blur.OUTER));


        // Draw circle over buttonCanvas and buttonBmp
        buttonCanvas.drawCircle(bx, by, diameter, paintD);


        // fill button inner
        buttonCanvas.drawCircle(bx, by, diameter, paintButton);


        // An OUTER blur draws only the halo outside the shape. The glow circle is therefore
        // painted first and the fill on top keeps the inside dark.
        paintText.setFlags(Paint.ANTI_ALIAS_FLAG);
        paintText.setTextSize(4.5f * this.scaleUnitX);
        paintText.setColor(paintDColor);
        paintText.setTextAlign(Paint.Align.CENTER);

        // Draw text over buttonCanvas and buttonBmp
        buttonCanvas.drawText(this.buttonText, bx, by + this.scaleUnitY * 1, paintText);
        //-------------- [ENDED] ----------------

        // draw the button bitmap
        canvas.drawBitmap(this.buttonBmp, (50 * this.scaleUnitX) - this.cirW / 2 + buttonKhiskaoX, 0 * this.scaleUnitY, null);

        // The bitmap is placed centred at 50% width plus buttonKhiskaoX, at the top of the
        // translated space.
        return canvas;
    }

    /**
     * Compares squared distance with squared radius, so no square root is taken. A point exactly
     * on the edge counts as outside.
     */
    private boolean inCircle(float x, float y, float centerX, float centerY, float radius) {
        double squareDist = Math.pow(x - centerX, 2) + Math.pow(y - centerY, 2);
        return squareDist < Math.pow(radius, 2);
    }

    Bitmap buttonBmp;
    RectF buttonRect;

    /**
     * Always returns false. In Android this means later events of the same gesture are not
     * delivered here, so only the first touch-down of each gesture is handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        int newX = (int) event.getX();
        int newY = (int) event.getY();

        // check landing page here.
        if (isLandingPage == true) {
            // Hit circle at the view centre with the same radius landingButton draws. For a 1000
            // px wide view this is round(700)/2 − 40 = 310 px.
            float centerX = (this.scaleUnitX * 50);
            float centerY = (this.scaleUnitY * 50);
            float knownDist = Math.round(this.scaleUnitX * 70) / 2 - 4 * this.scaleUnitX;

            if (inCircle(newX, newY, centerX, centerY, knownDist) == true) {
                Log.d("touched", "yes");
                isLandingButtonClicked = true;
            } else {
                Log.d("touched", "no");
            }
            return false;
        }

        // If buttonBmp has not been created yet, the exception is swallowed and the touch is
        // ignored.
        try {
            // currentProcess is compared with == throughout, which matches only because every
            // assignment uses a string literal. Any new value must also come from a literal.
            if (currentProcess == "nothing") {
                // check if x touch and y touch is in button's area
                if (newX >= ((this.scaleUnitX * 50) - this.buttonBmp.getWidth() / 2) && newX <= ((this.scaleUnitX * 50) + this.buttonBmp.getWidth() / 2) && newY >= ((this.scaleUnitY * 62) - this.buttonBmp.getHeight() / 2) && newY <= ((this.scaleUnitY * 62) + this.buttonBmp.getHeight() / 2)) {
                    // this will start the whole download and ping process.
                    startPing();

                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Logs an analytics event, enters the ping phase, clears all results, and then launches ten
     * BGTask requests to the latency URL. Each URL carries its index and the current time, so no
     * two URLs are the same.
     */
    public void startPing() {
        Log.d("checking_process", "startPing();");
        Bundle bundle = new Bundle();
        bundle.putString("item_name", "Test Started");
        // Log the event
        MainActivity.mFirebaseAnalytics.logEvent("select_content", bundle);

        currentProcess = "ping";
        this.reset();
        //---------------------
        MyView.maxRequests = 10;
        bgtasks = new BGTask[maxRequests];
        dwFinishCount = new int[maxRequests];
        //---------------------
        for (int i = 0; i < MyView.maxRequests; i++) {
            bgtasks[i] = new BGTask();
            dwFinishCount[i] = 0;
            String url = MainActivity.latencyURL + "?x=" + i + "&y=" + System.currentTimeMillis();

            // From Honeycomb on, AsyncTask.execute runs tasks one after another.
            // THREAD_POOL_EXECUTOR lets the ten requests run in parallel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                bgtasks[i].executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{url, i + ""});
            } else {
                bgtasks[i].execute(new String[]{url, i + ""});
            }
        }
        startTime = System.currentTimeMillis();
    }

    /**
     * Clears results and graphs and returns the value sizes to 85 with alpha 0, so each result
     * animates in again when its phase ends.
     */
    public void reset() {
        this.txtPing = "";
        this.txtDownload = "";
        this.txtUpload = "";
        this.mainSpeedInKbps = 0;
        this.dwSpeed = new long[30];
        this.upSpeed = new long[30];
        this.dwSpeedAvg = new long[30];
        this.upSpeedAvg = new long[30];
        this.maxSpeed = 0;

        newPingValueSize = newPingValueSizeA;
        newDownValueSize = newDownValueSizeA;
        newUpValueSize = newUpValueSizeA;

        newPingAlpha = 0;
        newDownAlpha = 0;
        newUpAlpha = 0;
    }

    public static void showSpeed() {
        if (mainUnit.equals("KB/s")) {
            mainSpeed = mainSpeedInKbps;
        } else
        if (mainUnit.equals("Mbps")) {
            mainSpeed = (8*mainSpeedInKbps)/1024f;
        }
    }


    /**
     * Needle angle for a speed in kbps. Mark i of the meter stands at 44.66 * i degrees and is
     * labelled displayKbps[i] KB/s, which is displayKbps[i] * 8 kbps. Between two marks the angle
     * is linear, and above the last mark it stays there.
     */
    public static float calcNiddleAngle(long kbps) {
        // Example: 6000 kbps is below the third mark at 1024×8 = 8192. The previous mark is 4096,
        // so the angle is 89.32 + 44.66 × 1904/4096 ≈ 110.1 degrees.
        for (int i = 1; i < displayKbps.length; i++) {
            long mark = displayKbps[i] * 8L;
            if (kbps < mark) {
                long previous = displayKbps[i - 1] * 8L;
                return 44.66f * (i - 1) + 44.66f * (kbps - previous) / (mark - previous);
            }
        }
        // 44.66 × 6 = 267.96 degrees, which is about the end of the 270-degree arc drawn by
        // drawMeter.
        return 44.66f * (displayKbps.length - 1);
    }

    /**
     * Set to 10 by every starter and used to size the task and finish-count arrays.
     */
    public static int maxRequests = 0;

    /**
     * The counter and the current time make each of the ten request URLs distinct.
     */
    public static String downloadURL(int counter) {
        return MainActivity.downloadURL + "?sx=" + counter + "&sy=" + System.currentTimeMillis();
    }

    public static String uploadURL(int counter) {
        return MainActivity.uploadURL + "?sx=" + counter + "&sy=" + System.currentTimeMillis();
    }

    String buttonText = "START";

    /**
     * Starts the upload phase. It zeroes MainActivity.secCount2 and upSpeed and records the
     * device-wide transmit byte count and the time as baselines. It then launches ten BGTask2
     * requests tagged "UP" and finally sets MainActivity.timerRun. upSpeedAvg is left alone, so
     * the graph keeps its data until the next download starts.
     */
    public void startUploadingTest() {
        currentProcess = "upload";

        //---------------------
        MyView.maxRequests = 10;
        MainActivity.secCount2 = 0;
        this.upSpeed = new long[30];
        totalBytesUploadedLast = TrafficStats.getTotalTxBytes();
        lastCheckedTime = System.currentTimeMillis();

        speedCalculateStartTime = System.currentTimeMillis();
        speedStartValue = TrafficStats.getTotalTxBytes();
        speedCalculateStartTime2 = speedCalculateStartTime;
        speedStartValue2 = speedStartValue;
        //---------------------
        MyView.bgtasks2 = new BGTask2[MyView.maxRequests];
        dwFinishCount = new int[MyView.maxRequests];
        //---------------------
        for (int i = 0; i < MyView.maxRequests; i++) {
            MyView.bgtasks2[i] = new BGTask2();
            this.dwFinishCount[i] = 0;
            String url = this.uploadURL(i);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                MyView.bgtasks2[i].executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{url, i + "", "UP"});
            } else {
                MyView.bgtasks2[i].execute(new String[]{url, i + ""});
            }
        }
        MainActivity.timerRun = true;
    }

    /**
     * Starts the download phase. It clears every speed series, maxSpeed and the MainActivity high
     * values, records the device-wide receive byte count and the time, then launches ten BGTask
     * requests tagged "DW" and sets MainActivity.timerRun.
     */
    public void startDownloadingTest() {
        currentProcess = "download";


        //---------------------
        MyView.maxRequests = 10;
        MainActivity.secCount = 0;
        this.dwSpeed = new long[30];
        this.upSpeed = new long[30];
        this.dwSpeedAvg = new long[30];
        this.upSpeedAvg = new long[30];
        this.maxSpeed = 0;
        MainActivity.downHigh1 = 0;
        MainActivity.downHigh2 = 0;
        MainActivity.downHigh3 = 0;
        MainActivity.upHigh1 = 0;
        MainActivity.upHigh2 = 0;
        MainActivity.upHigh3 = 0;
        totalBytesDownloadedLast = TrafficStats.getTotalRxBytes();
        lastCheckedTime = System.currentTimeMillis();
        //---------------------
        speedCalculateStartTime = System.currentTimeMillis();
        speedStartValue = TrafficStats.getTotalRxBytes();
        speedCalculateStartTime2 = speedCalculateStartTime;
        speedStartValue2 = speedStartValue;
        //---------------------
        MyView.bgtasks = new BGTask[MyView.maxRequests];
        dwFinishCount = new int[MyView.maxRequests];
        //---------------------
        for (int i = 0; i < MyView.maxRequests; i++) {
            MyView.bgtasks[i] = new BGTask();
            this.dwFinishCount[i] = 0;
            String url = this.downloadURL(i);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                bgtasks[i].executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{url, i + "", "DW"});
            } else {
                bgtasks[i].execute(new String[]{url, "P"});
            }
        }
        MainActivity.timerRun = true;
    }


    // draw download upload graph
    private Canvas drawGraph(Canvas canvas) {
        // Draws a grid and two polylines. There are 21 vertical lines every 3.5% of the width,
        // spanning 70%, and 7 horizontal lines every 1.66% of the height, spanning about 10%.
        Paint paintFS = new Paint();

        paintFS.setColor(0xFFEEEEEE);
        paintFS.setAlpha(100);
        float h = (this.scaleUnitY * 10);

        float w = this.scaleUnitX * 70;
        float colUnit = w / 100;


        for (int i = 0; i <= 20; i++){
            canvas.drawLine(this.scaleUnitX*(0+(i*3.5f)), this.scaleUnitY*0, this.scaleUnitX*(0+(i*3.5f)), h, paintFS);
        }
        for (int i = 0; i <= 6; i++){
            canvas.drawLine(this.scaleUnitX*0, this.scaleUnitY*(0+(i*1.66f)), w, this.scaleUnitY*(0+(i*1.66f)), paintFS);
        }


        // maxSpeed only ever rises here, and only reset or startDownloadingTest set it back to 0.
        // The vertical scale therefore never shrinks during a test.
        for (int i = 0; i < 30; i++) {
            if (this.maxSpeed < dwSpeedAvg[i]) this.maxSpeed = dwSpeedAvg[i];
            if (this.maxSpeed < upSpeedAvg[i]) this.maxSpeed = upSpeedAvg[i];
        }

        // Maps speed to height: a sample equal to maxSpeed reaches the top of the 10%-high graph.
        float scaleRatio = h / this.maxSpeed;
        paintDwGraph.setColor(Color.GREEN);
        paintDwGraph.setStrokeWidth(3f);
        try {
            // Points are 3.448% of the graph width apart, so the 30 samples (29 gaps) span 99.99%
            // of it. Point 0 is a zero-length line. If secCount goes past 30, the array index
            // throws and the catch ends that line early.
            for (int i = 0; i < MainActivity.secCount; i++) {
                if (i == 0) {
                    canvas.drawLine(i*(colUnit*3.448f), h - (this.dwSpeedAvg[i] * scaleRatio), i*(colUnit*3.448f), h - (this.dwSpeedAvg[i] * scaleRatio), paintDwGraph);
                } else {
                    canvas.drawLine((i - 1)*(colUnit*3.448f), h - (this.dwSpeedAvg[i - 1] * scaleRatio), i*(colUnit*3.448f), h - (this.dwSpeedAvg[i] * scaleRatio), paintDwGraph);
                }
            }
        }catch (Exception e){

        }

        paintUpGraph.setColor(Color.YELLOW);
        paintUpGraph.setStrokeWidth(3f);
        try {
            for (int i = 0; i < MainActivity.secCount2; i++) {
                if (i == 0) {
                    canvas.drawLine(i*(colUnit*3.448f), h - (this.upSpeedAvg[i] * scaleRatio), i*(colUnit*3.448f), h - (this.upSpeedAvg[i] * scaleRatio), paintUpGraph);
                } else {
                    canvas.drawLine((i - 1)*(colUnit*3.448f), h - (this.upSpeedAvg[i - 1] * scaleRatio), i*(colUnit*3.448f), h - (this.upSpeedAvg[i] * scaleRatio), paintUpGraph);
                }
            }
        }catch (Exception e){

        }

        return canvas;
    }

    /**
     * Diamond-shaped pointer around the origin: its tail is 2.5% of the width below, its tip 7.5%
     * above, and it is 1.5% wide on each side.
     */
    private Path needle() {
        Path path = new Path();
        path.moveTo(0, 2.5f * this.scaleUnitX);
        path.lineTo(-1.5f * this.scaleUnitX, 0);
        path.lineTo(0, -7.5f * this.scaleUnitX);
        path.lineTo(1.5f * this.scaleUnitX, 0);
        path.lineTo(0, 2.5f * this.scaleUnitX);
        return path;
    }

    /**
     * Tick shape hanging down from the origin: 10 dp wide at the top, narrowing to 3 dp at 17.5 dp
     * down.
     */
    private Path meterMark() {
        Path path = new Path();
        path.moveTo(-5 * this.density, 0);
        path.lineTo(-1.5f * this.density, 17.5f * this.density);
        path.lineTo(1.5f * this.density, 17.5f * this.density);
        path.lineTo(5 * this.density, 0);
        path.lineTo(0, 0);
        return path;
    }


    /**
     * Reused by every drawTextCentred call; all such calls here come from the render thread.
     */
    private final Rect textBounds = new Rect();

    /**
     * Subtracting exactCenterY from cy places the centre of the glyph bounds, not the baseline, at
     * cy.
     */
    public void drawTextCentred(Canvas canvas, Paint paint, String text, float cx, float cy) {
        paint.getTextBounds(text, 0, text.length(), textBounds);
        canvas.drawText(text, cx, cy - textBounds.exactCenterY(), paint);
    }


    /**
     * drawMeter eases angle toward this value. Example: from 0 toward 90 the first frame moves 6
     * degrees, and after 30 frames about 11 degrees remain, since 90 × (14/15)^30 ≈ 11.3.
     */
    public static float targetAngle = 0;
    public static float incrementer = 0;

    private Canvas drawMeter(Canvas canvas) {
        paintMeter.setFlags(Paint.ANTI_ALIAS_FLAG);
        paintMeter.setColor(Color.WHITE);

        paintMeterInner.setFlags(Paint.ANTI_ALIAS_FLAG);
        paintMeterInner.setColor(0xFF232C37);

        paintMeterOK.setFlags(Paint.ANTI_ALIAS_FLAG);
        paintMeterOK.setColor(Color.CYAN);

        this.circleXUnit = this.circleWidth / 100.0f;
        this.circleYUnit = this.circleHeight / 100.0f;


        // the needle moves a fifteenth of the remaining way on each frame
        incrementer = (targetAngle - angle) / 15;

        // Square bounds of the gauge arc, circleWidth on each side; the translate below centres it
        // horizontally.
        final RectF rect = new RectF();


        // BACK GROUND PAINT
        paintMeterBorder = new Paint();
        // A new border Paint is built every frame. _paintBlur copies it and then switches to a
        // thick blue stroke with an outer blur for the arc glow.
        paintMeterBorder.setAntiAlias(true);
        paintMeterBorder.setColor(Color.WHITE);
        paintMeterBorder.setStrokeWidth(1 * this.density);
        paintMeterBorder.setStyle(Paint.Style.STROKE);

        _paintBlur.set(paintMeterBorder);
        int paintBlueColor = Color.argb(234, 74, 138, 255);
        _paintBlur.setColor(paintBlueColor);
        _paintBlur.setStrokeWidth(this.circleXUnit * 4);
        _paintBlur.setMaskFilter(new BlurMaskFilter(this.circleXUnit * 4, BlurMaskFilter.Blur.OUTER));

        angle = (angle + incrementer);
        rect.set(0, 0, circleWidth, circleWidth);

        // In Android angles run clockwise from three o'clock. -225 degrees is the lower left, and
        // a 270-degree sweep ends at the lower right, leaving the bottom open for the network
        // icon.
        canvas.save();
        float a = (this.scaleUnitX * 50);
        canvas.translate(a - (this.circleWidth / 2), 0);
        canvas.drawArc(rect, -225, 270, false, _paintBlur);
        canvas.restore();

        // NETWORK TYPE ICON

        float ya = (this.circleYUnit * 81.5f);

        // The match ignores case. Any type other than "mobile data" or "no network" gets the Wi-Fi
        // icon, scaled each frame to 11% of the circle.
        if (MainActivity.currentNetworkType.toLowerCase().equals("mobile data"))
        {
            Bitmap bmpNet = scaleBitmap(this.bmpMD, this.circleYUnit * 11, this.circleYUnit * 11);
            canvas.drawBitmap(bmpNet, (this.scaleUnitX * 50) - bmpNet.getWidth() / 2, ya, paintLogo);
        }else if (MainActivity.currentNetworkType.toLowerCase().equals("no network")) {
            Bitmap bmpNet = scaleBitmap(this.bmpNoNetwork, this.circleYUnit * 11, this.circleYUnit * 11);
            canvas.drawBitmap(bmpNet, (this.scaleUnitX * 50) - bmpNet.getWidth() / 2, ya, paintLogo);
        } else {
            Bitmap bmpNet = scaleBitmap(this.bmpWifi, this.circleYUnit * 11, this.circleYUnit * 11);
            canvas.drawBitmap(bmpNet, (this.scaleUnitX * 50) - bmpNet.getWidth() / 2, ya, paintLogo);
        }

        // -----------[Drawing Text Related Stuff]-------------
        Paint netFullName = new Paint();
        netFullName.setTextAlign(Paint.Align.CENTER);
        netFullName.setTextSize(this.circleYUnit * 5);
        netFullName.setFlags(Paint.ANTI_ALIAS_FLAG);
        netFullName.setColor(Color.WHITE);

        // The full network name is drawn under the gauge only when MainActivity.isItOreo is false.
        if (!MainActivity.isItOreo) {
            canvas.drawText(MainActivity.currentNetworkType, (this.scaleUnitX * 50), (this.circleYUnit * 98), netFullName);
        }

        // Seven ticks, one per label. Each starts just above the top of the circle and is rotated
        // about the circle centre by -134 + 44.66 × i degrees. The needle uses the same -134 base,
        // so angle 0 points at the first tick.
        for (int i = 0; i < 7; i++) {
            Matrix m = new Matrix();
            m.postTranslate((this.scaleUnitX * 50), this.circleYUnit - 2.8f * this.circleYUnit);
            m.postRotate((-134) + (44.66f * i), this.scaleUnitX * 50, (this.circleHeight / 2) + (this.scaleUnitY * 0));

            Path myPath = meterMark();
            myPath.transform(m);
            canvas.drawPath(myPath, paintMeter);
        }

        float textWidth2 = this.circleWidth * 0.06944f;

        if (textWidth2 > 35) textWidth2 = 35;
        this.paintText.setTextSize(this.circleXUnit * 5);


        // based on the unit make the meter range
        int[] displayUnit = new int[0];
        // Picks the label set. Both arrays mark the same rates, so only the printed numbers change
        // with the unit.
        if (mainUnit.equals("KB/s")) {
            displayUnit = this.displayKbps;
        } else if (mainUnit.equals("Mbps")) {
            displayUnit = this.displayMbps;
        }

        this.paintText.setTextAlign(Paint.Align.RIGHT);
        // scaleUnitX × 15 plus half of the 70%-wide circle equals 50%, the gauge centre. Labels
        // are placed at ±38% and ±53% of the circle width and at heights of 90%, 50%, 14% and -4%
        // of the circle.
        canvas.drawText("" + displayUnit[0], (this.scaleUnitX * 15 + this.circleWidth / 2) - this.circleXUnit * 38, this.circleYUnit * 90, this.paintText);
        canvas.drawText("" + displayUnit[1], (this.scaleUnitX * 15 + this.circleWidth / 2) - this.circleXUnit * 53, (this.circleYUnit * 50) + 3.5f * this.density, this.paintText);
        canvas.drawText("" + displayUnit[2], (this.scaleUnitX * 15 + this.circleWidth / 2) - this.circleXUnit * 38, this.circleYUnit * 14, this.paintText);

        this.paintText.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("" + displayUnit[3], this.scaleUnitX * 15 + this.circleWidth / 2, this.circleYUnit * -4, this.paintText);

        this.paintText.setTextAlign(Paint.Align.LEFT);
        canvas.drawText("" + displayUnit[4], this.scaleUnitX * 15 + this.circleWidth / 2 + this.circleXUnit * 38, this.circleYUnit * 14, this.paintText);

        canvas.drawText("" + displayUnit[5], this.scaleUnitX * 15 + this.circleWidth / 2 + this.circleXUnit * 53, this.circleYUnit * 50 + 3.5f * this.density, this.paintText);

        canvas.drawText("" + displayUnit[6], this.scaleUnitX * 15 + this.circleWidth / 2 + this.circleXUnit * 38, this.circleYUnit * 90, this.paintText);


        // The big central number is 21.79% of the circle width: no decimals in KB/s and one
        // decimal in Mbps. gameLogicPost gives mainSpeedColor zero alpha before the download
        // phase, which hides it.
        this.paintMainSpeed.setTextAlign(Paint.Align.CENTER);
        this.paintMainSpeed.setTextSize(this.circleWidth * 0.2179f);
        this.paintMainSpeed.setFakeBoldText(true);
        this.paintMainSpeed.setColor(mainSpeedColor);
        if (mainUnit.equals("KB/s")) {
            drawTextCentred(canvas, this.paintMainSpeed, "" + String.format("%.0f", mainSpeed), this.scaleUnitX * 15 + this.circleWidth / 2, this.circleYUnit * 50);
        } else {
            drawTextCentred(canvas, this.paintMainSpeed, "" + String.format("%.1f", mainSpeed), this.scaleUnitX * 15 + this.circleWidth / 2, this.circleYUnit * 50);
        }


        this.paintMainUnit.setAntiAlias(true);
        this.paintMainUnit.setTextAlign(Paint.Align.CENTER);

        float textWidthMainUnit = this.circleWidth * 0.08333f;

        if (textWidthMainUnit > 42) textWidthMainUnit = 42;
        this.paintMainUnit.setTextSize(this.circleWidth * 0.0779f);
        this.paintMainUnit.setColor(mainUnitColor);

        // main speed text animation here
        canvas.drawText(mainUnit, mainSpeedTextPosX + (this.scaleUnitX * 50), this.circleYUnit * 75, this.paintMainUnit);


        // The needle is scaled to 0.75 and placed 6% of the width below the top, then rotated
        // about the circle centre. It therefore travels around the rim as a small pointer and is
        // not a spoke from the centre.
        Matrix m2 = new Matrix();
        m2.setScale(0.75f, 0.75f);
        m2.postTranslate((this.scaleUnitX * 50), (this.scaleUnitX * 6));
        m2.postRotate(-134 + angle, (this.scaleUnitX * 50), (this.circleHeight / 2) + (this.scaleUnitY * 0));

        Path myPath = needle();
        myPath.transform(m2);
        canvas.drawPath(myPath, this.paintNeedle);

        // Ripple radius and alpha come from gameLogicPost. During download rippleAlpha is 0, so
        // the circle is invisible.
        rippleEffPaint.setAlpha((int) rippleAlpha);
        canvas.drawCircle(this.scaleUnitX * 50, this.circleHeight / 2, rippleRadius, rippleEffPaint);

        // Phase caption such as "PING", centred on the gauge with the pulsing alpha set in
        // gameLogicPost.
        drawTextCentred(canvas, this.paintInitText, initText, this.scaleUnitX * 15 + this.circleWidth / 2, this.circleYUnit * 50);

        return canvas;
    }

    /**
     * Drawing happens only while the surface is valid. Each lockCanvas here is paired with
     * unlockCanvasAndPost, even when drawing the frame throws. gameLogicPost runs after the frame
     * is drawn, so what it sets shows on the next frame.
     */
    public void draw() {
        if (surfaceHolder.getSurface().isValid()) {
            canvas = surfaceHolder.lockCanvas();
            try {
                canvas.drawColor(0xFF111111);


                // all code goes here regarding updating and drawing the frame
                frameUpdate(canvas);
                gameLogicPost();
            } finally {
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

    /**
     * Clears the flag, then waits for the loop to finish its current pass. If resume was never
     * called, gameThread is null, and the resulting exception is caught and logged.
     */
    public void pause() {
        isLoopRunning = false;

        try {
            gameThread.join();
        } catch (Exception e) {
            Log.e("Error:", "joining thread");
        }
    }

    Thread gameThread = null;

    /**
     * A Thread cannot be started twice, so each resume creates a new one.
     */
    public void resume() {
        isLoopRunning = true;
        gameThread = new Thread(this);
        gameThread.start();
    }


    /**
     * One-time setup: display metrics, starting value sizes, the upload buffer, decoded bitmaps
     * and paint flags. The loop stays stopped until resume.
     */
    private void init() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The int cast drops the fraction, so a density of 2.75 becomes 2 and every dp-based size
        // uses 2.
        this.density = (int) metrics.density;
        this.heightPixels = metrics.heightPixels;
        this.widthPixels = metrics.widthPixels;


        // Values start at their large size, the same state reset() restores.
        this.newPingValueSize = newPingValueSizeA;
        this.newDownValueSize = newDownValueSizeA;
        this.newUpValueSize = newUpValueSizeA;

        this.upBytes[0] = 'd';
        this.upBytes[1] = 'a';
        this.upBytes[2] = 't';
        this.upBytes[3] = 'a';
        this.upBytes[4] = '=';
        this.upBytes[5] = 'P';
        // The loop overwrites every byte, the first six included, so the static 1 MiB buffer ends
        // as 1,048,576 'P' bytes.
        for (int i = 0; i < this.upBytes.length; i++) {
            this.upBytes[i] = 'P';
        }

        this.dwPoints = new MyPoint[30];
        this.mainActivity = new MainActivity();

        surfaceHolder = getHolder();


        this.bmpShip = BitmapFactory.decodeResource(getResources(), R.drawable.ship_final);
        this.bmpLogo = BitmapFactory.decodeResource(getResources(), R.drawable.logo2);
        this.bmpPing = BitmapFactory.decodeResource(getResources(), R.drawable.ping);
        this.bmpDown = BitmapFactory.decodeResource(getResources(), R.drawable.down);
        this.bmpUp = BitmapFactory.decodeResource(getResources(), R.drawable.up);
        this.bmpWifi = BitmapFactory.decodeResource(getResources(), R.drawable.wifi);
        this.bmpMD = BitmapFactory.decodeResource(getResources(), R.drawable.md);
        this.bmpNoNetwork = BitmapFactory.decodeResource(getResources(), R.drawable.no_network);
        this.bmpGlobe = BitmapFactory.decodeResource(getResources(), R.drawable.globe);


        this.paintMainSpeed.setColor(0xFF8DC440);
        //---------------------------------------

        this.paintMainSpeed.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.paintText.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.paintNeedle.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.paintDwGraph.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.paintUpGraph.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.paintPingValue.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.paintDownValue.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.paintUpValue.setFlags(Paint.ANTI_ALIAS_FLAG);

        this.paintLogo.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.paintLogo.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.paintLogo.setAntiAlias(true);

        isLoopRunning = false;
        // Static handle to the most recently constructed view.
        this.THIS = this;

    }

    int frameCount = 0;
    // implementing run method from Runnable interface
    @Override
    public void run() {

        // Start of the current one-second fps window.
        long startTimeFrames = System.currentTimeMillis();
        int incre;

        // code here will go into a loop until it finishes


        while (isLoopRunning == true) {
            // Each pass updates logic, draws (a thrown exception costs only that frame), runs
            // setSizes, updates fps and then sleeps.
            frameCount++;
            long startFrameTime = System.currentTimeMillis();
            // all calculations must be performed here with logic
            gameLogic();

            // in some cases the code below may called on app termination and it will crash the app so we use try catch.
            try {
                // ALl drawings are to be managed here
                draw();
            } catch (Exception e) {

            }

            this.setSizes();

            // calculate fps
            long totalTimeFPS = (System.currentTimeMillis() - startTimeFrames);
            if (totalTimeFPS >= 1000) {
                fps = frameCount;
                frameCount = 0;
                totalTimeFPS = 0;
                startTimeFrames = System.currentTimeMillis();
            }

            // dont put code below this line to keep the fps counting stability.
            int framePeriod = (int) (33 - (System.currentTimeMillis() - startFrameTime));

            // Sleeps whatever is left of a 33 ms frame, about 30 fps: a 12 ms frame sleeps 21 ms,
            // and a frame of 33 ms or more does not sleep.
            if (framePeriod > 0) {
                try {
                    Thread.sleep(framePeriod);
                } catch (InterruptedException e) {

                }
            }

            incre = 0;

            while (incre < 5 && framePeriod < 0) {
                framePeriod += 33;
                incre++;
            }

        }

    }

    private void logic() {

    }

    public void calcDownloadBytes() {

    }

    float initTextAlpha = 0;
    String initText = "";
    boolean initTextAlphaFlip = false;


    /**
     * Per-frame state changes that happen before drawing: the blink alpha, the button offset,
     * which icon blinks, and the shrink-and-fade of finished results.
     */
    private void gameLogic() {

        // In steady state opacitor swings between 45 and 255 in steps of 10. That is 21 frames
        // each way, a cycle of about 1.4 seconds.
        if (flipFlip == true) {
            opacitor -= 10;
        } else {
            opacitor += 10;
        }

        if (opacitor >= 250) {
            flipFlip = true;
        } else if (opacitor <= 50) {
            flipFlip = false;
        }


        if (currentProcess == "nothing") {
            buttonKhiskaoX = 0;
        } else {
            buttonKhiskaoX = -5000;
        }

        // The icon for the running phase blinks with opacitor while the other two stay opaque.
        if (currentProcess == "ping") {
            mainSpeedTextPosX = 0;
            this.paintPing.setAlpha(opacitor);
            this.paintDown.setAlpha(255);
            this.paintUp.setAlpha(255);
        } else if (currentProcess == "download") {

            this.paintDown.setAlpha(opacitor);
            this.paintPing.setAlpha(255);
            this.paintUp.setAlpha(255);
        } else if (currentProcess == "upload") {
            this.paintUp.setAlpha(opacitor);
            this.paintPing.setAlpha(255);
            this.paintDown.setAlpha(255);
        } else if (currentProcess == "finished") {

            mainSpeedTextPosX = -5000;

            buttonText = "START";
        } else {
            this.paintPing.setAlpha(255);
            this.paintDown.setAlpha(255);
            this.paintUp.setAlpha(255);
        }


        // it will make the value animate quickly when the resutls will be shown
        if (currentProcess.equals("download")) {
            // (85 − 16)/30 = 2.3 per frame, so a value shrinks to 16 in 30 frames, while 8.5 × 30
            // = 255 fades it in over the same second. The ping result animates once the download
            // phase starts, because the ping phase has then ended.
            this.newPingValueSize -= (this.newPingValueSizeA - this.newPingValueSizeB) / 30;
            newPingAlpha += 8.5f;

            if (newPingValueSize <= this.newPingValueSizeB) newPingValueSize = this.newPingValueSizeB;
            if (newPingAlpha >= 255) newPingAlpha = 255;
        }

        // The download result animates once the phase moves past download.
        if (currentProcess.equals("waitforupload") || currentProcess.equals("upload")) {
            this.newDownValueSize -= (this.newDownValueSizeA - this.newDownValueSizeB) / 30;
            newDownAlpha += 8.5f;

            if (newDownValueSize <= this.newDownValueSizeB) newDownValueSize = this.newDownValueSizeB;
            if (newDownAlpha >= 255) newDownAlpha = 255;
        }

        // The upload result animates in the closing states.
        if (currentProcess.equals("finishing") || currentProcess.equals("finished") || currentProcess.equals("nothing")) {
            this.newUpValueSize -= (this.newUpValueSizeA - this.newUpValueSizeB) / 30;
            newUpAlpha += 8.5f;

            if (newUpValueSize <= this.newUpValueSizeB) newUpValueSize = this.newUpValueSizeB;
            if (newUpAlpha >= 255) newUpAlpha = 255;
        }
    }

    /**
     * Runs after the frame is drawn and sets the caption, colours, pulse and ripple that the next
     * frame uses.
     */
    private void gameLogicPost() {

        // The caption pulses with 12.75 per frame, which is 20 frames up and 20 down.
        if (currentProcess == "firsttime") {
            initText = "Analyzing Network";
            // fully transparent until the download starts
            mainSpeedColor = 0x0000FFFF;
            this.paintInitText.setAntiAlias(true);
            paintInitText.setColor(Color.WHITE);

            if (initTextAlphaFlip == false) {
                initTextAlpha += 12.75f;
                if (initTextAlpha >= 255) {
                    initTextAlpha = 255;
                    initTextAlphaFlip = true;
                }
            } else {
                if (initTextAlphaFlip == true) {
                    initTextAlpha -= 12.75;
                    if (initTextAlpha <= 0) {
                        initTextAlpha = 0;
                        initTextAlphaFlip = false;
                    }
                }
            }

            this.paintInitText.setAlpha((int) initTextAlpha);

            this.paintInitText.setTextAlign(Paint.Align.CENTER);
            this.paintInitText.setTextSize(this.circleWidth * 0.06f);
            this.paintInitText.setFakeBoldText(true);
        } else if (currentProcess.equals("ping")) {
            // During ping the unit caption and the central number have zero alpha, so only the
            // "PING" caption and the ripple show.
            mainUnitColor = 0x00FFFFFF;
            tmpCounter++;
            initText = "PING";
            mainSpeedColor = 0x0000FFFF;
            this.paintInitText.setAntiAlias(true);
            paintInitText.setColor(Color.WHITE);


            // A faster pulse than the first phase: 17 per frame is 15 frames each way.
            if (initTextAlphaFlip == false) {
                initTextAlpha += 17;
                if (initTextAlpha >= 255) {
                    initTextAlpha = 255;
                    initTextAlphaFlip = true;
                }
            } else {
                if (initTextAlphaFlip == true) {
                    initTextAlpha -= 17;
                    if (initTextAlpha <= 0) {
                        initTextAlpha = 0;
                        initTextAlphaFlip = false;
                    }
                }
            }

            this.paintInitText.setAlpha((int) initTextAlpha);
            this.paintInitText.setTextAlign(Paint.Align.CENTER);
            this.paintInitText.setTextSize(this.circleWidth * 0.06f);
            this.paintInitText.setFakeBoldText(true);


            this.rippleEffPaint.setAntiAlias(true);
            rippleEffPaint.setColor(0xFF666666);
            rippleEffPaint.setStrokeWidth(this.density * 1f);
            rippleEffPaint.setStyle(Paint.Style.STROKE);

            // Alpha falls 8.5 per frame, reaching 0 after 30 frames.
            rippleAlpha -= 8.5f;
            if (rippleAlpha <= 0) {
                rippleAlpha = 255;
                rippleRadius = this.circleWidth / 10;
            }

            // The radius grows circleWidth/180 per frame from a tenth of the width to a quarter,
            // which takes 27 frames. It therefore normally resets before the alpha reaches 0, and
            // the reset restores full alpha.
            rippleRadius += (this.circleWidth / 6) / 30;
            if (rippleRadius >= this.circleWidth / 4) {
                rippleRadius = this.circleWidth / 10;
                rippleAlpha = 255;
            }


        } else if (currentProcess.equals("download")) {

            // Entering download shows the unit and number in opaque colours and removes the ripple
            // and the caption.
            mainUnitColor = 0xFFFFFFFF;

            mainSpeedColor = 0xFF00FFFF;
            rippleAlpha = 0;
            initText = "";

        }


    }

    private float txtPingSize = 0;
    private float txtDownSize = 0;
    private float txtUpSize = 0;
    private int txtPingAlpha = 0;
    private int txtDownAlpha = 0;
    private int txtUpAlpha = 0;
    private float txtPingDownUpSize = 0;
    /**
     * Largest averaged speed seen, which drawGraph uses as the top of its vertical scale.
     */
    public static long maxSpeed = 0;
    public static String txtPing = "";
    public static String txtDownload = "";
    public static String txtUpload = "";
    public static String upData = "";
    /**
     * Stroke ring for the ping ripple, configured each ping frame in gameLogicPost.
     */
    Paint rippleEffPaint = new Paint();
    float rippleRadius = 0;
    float rippleAlpha = 0;

    int mainUnitColor = 0;
    private float SVHUnit, SVWUnit;


    private Matrix matrix;

    float effectRadius = 0;
    /**
     * One mebibyte, filled with 'P' by init.
     */
    public static byte[] upBytes = new byte[1048576];

    public static long testBytes = 438776 + 52000;

    public static MyPoint[] dwPoints;
    /**
     * Values used in this class are "firsttime", "ping", "download", "waitforupload", "upload",
     * "finishing", "finished" and "nothing". Since == is used for some checks, values must be
     * assigned from literals.
     */
    public static String currentProcess = "firsttime";

    /**
     * Plain x/y pair. init allocates dwPoints as an array of 30 references that start out null.
     */
    public class MyPoint {
        public float x, y;

        public MyPoint() {
            this.x = 0;
            this.y = 0;
        }

        public MyPoint(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

    /**
     * Pixel size of the button bitmap: set to 45% of the width by frameUpdate and to 70% by
     * landingButton.
     */
    int cirW = 0;
    int cirH = 0;

    /**
     * A is the starting size and B the final size in dp. gameLogic moves the current size from A
     * to B, and reset() sets it back to A.
     */
    float newPingValueSize = 0;
    float newPingValueSizeA = 85;
    float newPingValueSizeB = 16;
    float newPingAlpha = 0;

    float newDownValueSize = 0;
    float newDownValueSizeA = 85;
    float newDownValueSizeB = 16;
    float newDownAlpha = 0;

    float newUpValueSize = 0;
    float newUpValueSizeA = 85;
    float newUpValueSizeB = 16;
    float newUpAlpha = 0;
    Paint paintInitText = new Paint();
    /**
     * Added to txtPingDownUpSize by setSizes.
     */
    int txtDistance = 250;
    BGTask2 bgt = new BGTask2();

}
