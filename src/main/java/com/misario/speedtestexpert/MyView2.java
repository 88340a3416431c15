/*
 * Renders an animated Wi‑Fi signal gauge on a SurfaceView from its own render thread. resume
 * starts a thread whose run loop, about every 33 ms, updates a pulsing alpha in gameLogic and then
 * calls draw. draw locks the surface canvas, paints the background and hands the canvas to
 * frameUpdate. frameUpdate reads the static MainActivity.signalStrength and currentNetworkType,
 * turns the strength into a target arc angle and a word rating, and delegates to drawMeter and
 * drawGraph. The needle angle and the circle sizes are fields shared between these methods:
 * drawMeter advances the angle and refreshes the sizes that frameUpdate reads at the start of the
 * next frame. pause clears the loop flag and joins the thread, so pause and resume are meant to
 * alternate.
 */
package com.misario.speedtestexpert;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Surface-backed view that is also its own Runnable: the thread made in resume executes run, which
 * drives every frame. Many fields are public static, so every instance shares them and other
 * classes can reach them.
 */
public class MyView2 extends SurfaceView implements Runnable {

    /**
     * Canvas locked by draw for the frame in progress; it is only valid between lockCanvas and
     * unlockCanvasAndPost.
     */
    Canvas canvas;

    int tmpCounter = 0;


    Paint paint_pallete = new Paint();
    Bitmap bmp_pallete = null;

    /**
     * Set to the most recently constructed view at the end of init, giving static access to it.
     */
    public static MyView2 THIS;

    /**
     * Horizontal text position; gameLogic sets it to 0 during the ping phase and back to -5000,
     * far off screen, once the test is finished.
     */
    float mainSpeedTextPosX = -5000;
    /**
     * Percentage scale applied to the whole meter in frameUpdate; 100 means unscaled.
     */
    float myScaleXForMeter = 100;
    float myScaleYForMeter = 0;

    /**
     * Rating word drawn inside the gauge; frameUpdate rewrites it each frame from the signal
     * strength.
     */
    String signalInWords = "";

    boolean isStarted = false;
    /**
     * Scratch bounds reused by drawTextCentred, so no Rect is allocated per call.
     */
    private final Rect textBounds = new Rect();

    Paint paintMeterBorder = new Paint();
    Paint _paintBlur = new Paint();

    float newPingValueSize = 0;
    /**
     * Each value-size group starts at its A value (85), which init copies into the matching size
     * field.
     */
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

    /**
     * Ripple circle drawn at the meter centre at the end of drawMeter with rippleRadius and
     * rippleAlpha; both start at 0.
     */
    Paint rippleEffPaint = new Paint();
    float rippleRadius = 0;
    float rippleAlpha = 0;

    private Matrix matrix;

    private Paint needleScrewPaint;


    /**
     * Plain float coordinate pair; dwPoints holds 30 slots for it, allocated empty in init.
     */
    public class MyPoint {
        public float x, y;

        public MyPoint() {
            x = 0;
            y = 0;
        }

        public MyPoint(float X, float Y) {
            x = X;
            y = Y;
        }
    }

    public static MyPoint[] dwPoints;

    /**
     * Seven tick labels per unit; drawMeter checks mainUnit to pick between the KB/s and Mbps
     * sets.
     */
    public static int displayKbps[] = {0, 128, 512, 1024, 2048, 3200, 6400};
    public static int displayMbps[] = {0, 1, 4, 8, 16, 25, 50};
    public static int dwFinishCount[];

    /**
     * One-MiB payload (1,048,576 bytes) that init fills entirely with the character 'P'.
     */
    public static byte upBytes[] = new byte[1024 * 1024];

    public static String upData = "";
    public static BGTask bgtasks[];
    public static BGTask2 bgtasks2[];

    SurfaceHolder surfaceHolder;
    /**
     * Volatile, so the render thread sees the false written by pause on another thread and leaves
     * its loop.
     */
    volatile boolean isLoopRunning;

    Bitmap bmpShip;
    Bitmap bmpLogo;
    Bitmap bmpPing;
    Bitmap bmpDown;
    Bitmap bmpUp;
    Bitmap bmpMD;
    Bitmap bmpWifi;
    Bitmap bmpNoNetwork;
    Bitmap bmpGlobe;

    public static MainActivity mainActivity;

    /**
     * Display density truncated to an int in init, so 2.75 becomes 2; used as a whole-number
     * multiplier for icon sizes and stroke widths.
     */
    private int density;
    private int heightPixels;

    String buttonText = "START";
    int txtDistance = 250;
    /**
     * One-shot flag consumed by setSizes, so its initial values are applied on the first loop pass
     * only.
     */
    boolean isStarter = true;
    RectF buttonRect;
    Bitmap buttonBmp;
    BGTask2 bgt = new BGTask2();
    Bitmap bmpBG;
    private int widthPixels;
    /**
     * One percent of the canvas height and width, recomputed in frameUpdate.
     */
    private float SVHUnit = 0;
    private float SVWUnit = 0;
    private float txtPingSize = 0;
    private float txtDownSize = 0;
    private float txtUpSize = 0;
    private int txtPingAlpha = 0;
    private int txtDownAlpha = 0;
    private int txtUpAlpha = 0;
    private float txtPingDownUpSize = 0;

    /**
     * Thirty samples plotted left to right by drawGraph against maxSpeed; init fills them with -1.
     */
    public static long[] wifiStrengths = new long[30];
    public long lastKBCheckTime = 0;

    public static long[] upSpeed = new long[30];
    /**
     * Top of the graph's value range: a sample equal to 270 reaches the top grid line.
     */
    public static long maxSpeed = 270;

    /**
     * Pulsing alpha: gameLogic moves it by 10 each frame, turning down at 250 or above and up at
     * 50 or below, with flipFlip holding the direction.
     */
    int opacitor = 255;
    boolean flipFlip = false;
    Bitmap scaledBitmapPing;
    Bitmap scaledBitmapDown;
    Bitmap scaledBitmapUp;
    Bitmap scaleBitmapLogo;
    int buttonKhiskaoX = 0;

    long lastCheckedTime = 0;

    /**
     * Meter diameter and its one-percent units, set in drawMeter. frameUpdate reads them before
     * drawMeter runs, so it uses the previous frame's values and sees 0 on the very first frame.
     */
    float circleWidth = 0;
    float btn_circleWidth = 0;
    float circleHeight = 0;
    float btn_circleHeight = 0;

    float circleXUnit = 0, circleYUnit = 0;

    public static long testBytes = 490776;
    public static long startTime = 0;

    public static long bytesToDownloadInRequiredTime = 0;

    public static String currentProcess = "firsttime";
    public static String txtPing = "";
    public static String txtDownload = "";
    public static String txtUpload = "";
    /**
     * Needle target in degrees (0..270) from calcNiddleAngle, and the per-frame step toward it.
     */
    public static float targetAngle = 0;
    public static float incrementer = 0;
    public static int maxRequests = 0;

    private Paint linePaint;
    private Path linePath;

    Thread gameThread = null;
    Paint paint = new Paint();
    Paint paintDwGraph = new Paint();
    Paint paintUpGraph = new Paint();
    Paint paintLogo = new Paint();
    Paint paintPing = new Paint();
    Paint paintDown = new Paint();
    Paint paintUp = new Paint();
    Paint paintPingValue = new Paint();
    Paint paintDownValue = new Paint();
    Paint paintUpValue = new Paint();
    Paint paintMainSpeed = new Paint();
    Paint paintMainUnit = new Paint();
    public static long mainSpeedInKbps = 0;
    public static long totalBytesDownloaded = 0;
    public static long totalBytesDownloadedLast = 0;
    public static long totalBytesUploaded = 0;
    public static long totalBytesUploadedLast = 0;
    Paint mainLabels = new Paint();
    Paint mainValues = new Paint();

    public static int mainSpeedColor = 0;
    public static float mainSpeed = 0;
    public static String mainUnit = "KB/s";
    int frameCount = 0;

    Paint paintText = new Paint();
    float scaleUnitX = 0;
    float scaleUnitY = 0;

    Paint paintMeterOK = new Paint();
    Paint paintMeter = new Paint();
    Paint paintMeterInner = new Paint();
    Paint paintNeedle = new Paint();

    /**
     * Current sweep of the coloured arc in degrees, advanced by incrementer in every drawMeter
     * call.
     */
    public static float angle = 0;
    public static float x = 0;
    public static long newTime = System.currentTimeMillis();
    public static long oldTime = System.currentTimeMillis();
    public static int cnt = 0;
    /**
     * Frames counted over the last full second of run.
     */
    public static long fps = 0;

    private int framePerSeconds = 100;
    private long animationDuration = 10000;
    private long timeThisFrame;

    public MyView2(Context context) {
        super(context);
        init();
    }

    public MyView2(Context context, AttributeSet set) {
        super(context, set);
        init();
    }

    /**
     * Draws one frame. It works out the target angle and rating from the shared signal value,
     * sizes the layout from the canvas, then draws the title, the scaled meter and the graph, each
     * inside its own save/restore pair so their transforms stay local.
     */
    protected void frameUpdate(Canvas canvas) {
        targetAngle = calcNiddleAngle(MainActivity.signalStrength);

        // Poor (below -80)
        // Weak (-80 to -71)
        // Fair (-70 to -61)
        // Good (-60 to -51)
        // Very Good (-50 to -41)
        // Excellent (-40 and above)
        if (MainActivity.signalStrength < -80) {
            signalInWords = "Poor";
        } else if (MainActivity.signalStrength >= -80 && MainActivity.signalStrength < -70) {
            signalInWords = "Weak";
        } else if (MainActivity.signalStrength >= -70 && MainActivity.signalStrength < -60) {
            signalInWords = "Fair";
        } else if (MainActivity.signalStrength >= -60 && MainActivity.signalStrength < -50) {
            signalInWords = "Good";
        } else if (MainActivity.signalStrength >= -50 && MainActivity.signalStrength < -40) {
            signalInWords = "Very Good";
        } else if (MainActivity.signalStrength >= -40 && MainActivity.signalStrength <= 1000) {
            // Because of the upper bound of 1000, a larger reading falls through every branch and
            // keeps the previous word.
            signalInWords = "Excellent";
        }

        // On mobile data or with no network the gauge shows no reading: the shared strength
        // becomes -99 and the needle target 0. This runs after the rating chain, so its dashes
        // replace whatever word was picked, and lowercasing makes the match case-insensitive.
        if (MainActivity.currentNetworkType.toLowerCase().equals("mobile data")
                || MainActivity.currentNetworkType.toLowerCase().equals("no network")) {
            MainActivity.signalStrength = -99;
            targetAngle = 0;
            signalInWords = "- - -";
        }

        // Easing: the needle covers one fifteenth of the remaining gap each frame. From 0 toward
        // 135 the first step is 9 and the next (135-9)/15 = 8.4; after 45 frames about 4.5% of the
        // gap is left.
        incrementer = (targetAngle - angle) / 15f;

        heightPixels = canvas.getHeight();
        widthPixels = canvas.getWidth();
        SVHUnit = heightPixels / 100f;
        SVWUnit = widthPixels / 100f;
        // scaleUnit values come from the view size and the SV units from the canvas size; both are
        // one percent of their dimension.
        scaleUnitX = getWidth() / 100f;
        scaleUnitY = getHeight() / 100f;

        // Scale the icons once for the current density
        if (!isStarted) {
            isStarted = true;
            scaledBitmapPing = scaleBitmap(bmpPing, 30 * density, 30 * density);
            scaledBitmapDown = scaleBitmap(bmpDown, 30 * density, 30 * density);
            scaledBitmapUp = scaleBitmap(bmpUp, 30 * density, 30 * density);
            scaleBitmapLogo = scaleBitmap(bmpLogo, 260 * density, 0);
        }

        Paint textLabel = new Paint();
        textLabel.setColor(0xff0ad9b2);

        paintNeedle.setColor(0xffff0000);

        paintText.setColor(Color.WHITE);

        textLabel.setTextSize(40);


        //Downloaded Labels
        Paint downloadedLabel = new Paint();
        downloadedLabel.setFlags(Paint.ANTI_ALIAS_FLAG);
        // Label text is 8.33% of the circle width, capped at 42 px.
        if (circleWidth * .0833F >= 42) {
            downloadedLabel.setTextSize(42);
        } else {
            downloadedLabel.setTextSize(circleWidth * .0833F);
        }
        downloadedLabel.setColor(Color.WHITE);
        downloadedLabel.setTextAlign(Paint.Align.CENTER);

        //Drawing Wifi Status
        Paint wifiStatus = new Paint();
        wifiStatus.setAntiAlias(true);
        wifiStatus.setTextAlign(Paint.Align.CENTER);
        wifiStatus.setTextSize(circleWidth * .0779F);
        wifiStatus.setColor(Color.WHITE);

        canvas.drawText("WiFi Status", scaleUnitX * 50, circleYUnit * 21, wifiStatus);

        canvas.save();
        // The width-to-height ratio decides how much the meter shrinks on wider screens.
        float screenRation = (float) widthPixels / (float) heightPixels;

        myScaleXForMeter = 100;

        // Ratios below 0.7 keep full size. Above it, each 0.01 of ratio removes one percent, so
        // 0.8 gives 90 and 1.0 gives 70.
        if (screenRation >= 0.7F) {
            myScaleXForMeter = 100 - (screenRation - 0.7F) * 100;
        }

        // Scaling about the view centre keeps the meter centred. The translate that follows runs
        // in scaled coordinates and moves the circle's top so that its middle sits at half the
        // view height.
        canvas.scale(myScaleXForMeter / 100, myScaleXForMeter / 100, scaleUnitX * 50, scaleUnitY * 50f);
        canvas.translate(0, scaleUnitY * 50f - circleHeight / 2f);

        // drawMeter also advances the needle angle and refreshes the circle sizes, so skipping it
        // would freeze the needle.
        canvas = drawMeter(canvas);
        canvas.restore();

        canvas.save();
        // The graph origin sits at 15% across and 88% down; drawGraph draws from (0,0) in this
        // space.
        canvas.translate(scaleUnitX * 15f, scaleUnitY * 88f);
        canvas = drawGraph(canvas);
        canvas.restore();

        //Drawing Down and Up
        getResources().getDimensionPixelSize(R.dimen.kasize);
        Paint downup = new Paint();
        downup.setColor(Color.WHITE);
        downup.setAntiAlias(true);
        downup.setTextAlign(Paint.Align.CENTER);
        downup.setTextSize(40);
    }

    /**
     * Scales to a target while keeping the aspect ratio: a landscape image takes the target width,
     * a portrait one the target height, and a square one both. For example, a 200×100 bitmap with
     * a width target of 60 becomes 60×30, since 100 / (200/60) = 30.
     */
    private Bitmap scaleBitmap(Bitmap bm, float scaleBitmapImageWidthSet, float scaleBitmapImageHeightSet) {

        int width = bm.getWidth();
        int height = bm.getHeight();

        Log.v("Pictures", "Width and height are " + width + "--" + height);
        int newWidth = 0, newHeight = 0;

        if (width > height) {
            // landscape
            newWidth = (int) scaleBitmapImageWidthSet;
            newHeight = (int) (height / (width / scaleBitmapImageWidthSet));
        } else if (height > width) {
            // portrait
            newHeight = (int) scaleBitmapImageHeightSet;
            newWidth = (int) (width / (height / scaleBitmapImageHeightSet));
        } else {
            //square
            newHeight = (int) scaleBitmapImageHeightSet;
            newWidth = (int) scaleBitmapImageWidthSet;
        }

        Log.v("Pictures", "after scaling Width and height are " + newWidth + "--" + newHeight);

        bm = Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
        return bm;
    }

    /**
     * Text height from the glyph bounds of this exact string, so letters with descenders give a
     * taller result.
     */
    private float getTextHeight(String text, Paint paint) {

        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return Math.abs(rect.height());
    }

    /**
     * Sets the ping, download and upload text sizes to txtPingDownUpSize + txtDistance (0 + 250
     * with the field defaults) and their alphas to 0.
     */
    private void setSizes() {
        if (!this.isStarter) {
            return;
        }
        this.isStarter = false;
        this.txtPingSize = this.txtPingDownUpSize + this.txtDistance;
        this.txtDownSize = this.txtPingDownUpSize + this.txtDistance;
        this.txtUpSize = this.txtPingDownUpSize + this.txtDistance;
        this.txtPingAlpha = 0;
        this.txtDownAlpha = 0;
        this.txtUpAlpha = 0;
    }

    /**
     * Returns false whatever the superclass decided, so the view never claims touches; once a DOWN
     * is refused, the rest of that gesture goes elsewhere.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        super.onTouchEvent(motionEvent);
        return false;
    }

    /**
     * Draws a grid 70% wide and 10% high, plus a polyline of the 30 wifiStrengths samples, in the
     * space frameUpdate translated to the graph origin.
     */
    private Canvas drawGraph(Canvas canvas) {
        Paint whiteLine = new Paint();
        whiteLine.setColor(0xffeeeeee);
        whiteLine.setAlpha(100);
        float graphWidth = scaleUnitX * 70f;
        float graphHeight = scaleUnitY * 10f;

        float opx = graphWidth / 100f;

        for (int k = 0; k <= 20; k++) {
            canvas.drawLine(scaleUnitX * 0f + k * (scaleUnitX * 3.5f), scaleUnitY * 0f, scaleUnitX * 0f + k * (scaleUnitX * 3.5f), graphHeight, whiteLine);
        }


        for (int k = 0; k <= 6; k++) {
            canvas.drawLine(scaleUnitX * 0f, scaleUnitY * 0f + k * (scaleUnitY * 1.66f), graphWidth, scaleUnitY * 0f + k * (scaleUnitY * 1.66f), whiteLine);
        }

        // Pixels per unit of sample value. With maxSpeed 270, a sample of 135 is drawn halfway up,
        // and the initial -1 sits slightly below the baseline.
        float pixelTODrawPerKBValue = graphHeight / maxSpeed;

        paintDwGraph.setStrokeWidth(3);

        // Vertical gradient in graph space from red at y = 270 to green at y = 0, with yellow
        // between; with CLAMP, pixels beyond either end take the end colour.
        Shader shader = new LinearGradient(0, 270, 0, 0, new int[]{0xffFF0000, 0xffFFFF00, 0xff00FF00}, null, Shader.TileMode.CLAMP);
        paintDwGraph.setShader(shader);
        int cNum = 0;
        try {
            // 29 segments join consecutive samples. Each step is 3.448% of the graph width, so 29
            // steps cover about 99.99% of it.
            for (int k = 1; k < 30; k++) {
                cNum = k - 1;
                canvas.drawLine(cNum * (3.448f * opx), graphHeight - wifiStrengths[cNum] * pixelTODrawPerKBValue, k * (3.448f * opx), graphHeight - wifiStrengths[k] * pixelTODrawPerKBValue, paintDwGraph);
            }
        } catch (Exception e) {
            Log.d("kashif", "e");
        }

        return canvas;
    }

    /**
     * Builds a kite-shaped needle around the origin, in units of one percent of the view width.
     * With curveHeight 9, the tail reaches 2.5 units down (9/3.6), the sides 1.5 units out (9/6)
     * and the tip 7.5 units up (9/1.2).
     */
    private Path needle() {
        Path p = new Path();
        float curveHeight = 9;

        p.moveTo(0, scaleUnitX * curveHeight / 3.6f);
        p.lineTo(scaleUnitX * (0 - (curveHeight / 6)), 0);
        p.lineTo(0, scaleUnitX * (0 - curveHeight / 1.2f));
        p.lineTo(scaleUnitX * (curveHeight / 6), 0);
        p.lineTo(0, scaleUnitX * curveHeight / 3.6f);

        return p;
    }

    /**
     * Builds a tick mark hanging down from the origin. It is 10 density units wide at the top (±5)
     * and narrows to 3 units (±1.5) at 17.5 units down; all sizes follow the int density.
     */
    private Path meterMark() {
        Path p = new Path();
        float curveWidth2 = 1.5f;
        float curveHeight = 17.5f;

        p.moveTo(-5 * density, 0);
        p.lineTo(0 - curveWidth2 * density, curveHeight * density);
        p.lineTo(curveWidth2 * density, curveHeight * density);
        p.lineTo(5 * density, 0);
        p.lineTo(0, 0);

        return p;
    }

    /**
     * Centres text vertically on cy. exactCenterY of the glyph bounds is negative above the
     * baseline, so subtracting it moves the baseline down by half the text height; horizontal
     * placement follows the paint's own alignment.
     */
    public void drawTextCentred(Canvas canvas, Paint paint, String text, float cx, float cy) {
        paint.getTextBounds(text, 0, text.length(), textBounds);
        canvas.drawText(text, cx, cy - textBounds.exactCenterY(), paint);
    }

    /**
     * Draws the gauge in the space frameUpdate set up: a blurred 270-degree track, a gradient arc
     * sweeping the current angle, the network icon and name, the Min/Max labels, the rating, the
     * dBm reading and the ripple. It also derives the circle sizes shared with frameUpdate.
     */
    private Canvas drawMeter(Canvas canvas) {
        paintMeter.setFlags(Paint.ANTI_ALIAS_FLAG);
        paintMeter.setColor(Color.WHITE);

        paintMeterInner.setFlags(Paint.ANTI_ALIAS_FLAG);
        paintMeterInner.setColor(0xff232c37);

        paintMeterOK.setFlags(Paint.ANTI_ALIAS_FLAG);
        paintMeterOK.setColor(0xff00ffff);

        // Both dimensions come from scaleUnitX, so the oval stays a circle 70% of the view width
        // across; circleXUnit is then 1% of that diameter.
        circleWidth = scaleUnitX * 70;
        circleHeight = scaleUnitX * 70;

        circleXUnit = circleWidth / 100f;
        circleYUnit = circleHeight / 100f;

        // Drawing Meter
        paintMeterBorder = new Paint();
        paintMeterBorder.setAntiAlias(true);
        paintMeterBorder.setColor(Color.WHITE);
        paintMeterBorder.setStrokeWidth(1 * density);
        paintMeterBorder.setStyle(Paint.Style.STROKE);
        _paintBlur.set(paintMeterBorder);
        _paintBlur.setColor(Color.argb(234, 74, 138, 255));
        _paintBlur.setStrokeWidth(circleXUnit * 6f);
        _paintBlur.setMaskFilter(new BlurMaskFilter(circleXUnit * 4f, BlurMaskFilter.Blur.OUTER));

        // The angle moves before drawing, so the arc already shows this frame's step.
        angle += incrementer;

        RectF oval = new RectF(0, 0, circleWidth, circleHeight);

        canvas.save();
        canvas.translate((scaleUnitX * 50f) - circleWidth / 2f, 0);

        // Angles run clockwise from three o'clock: starting at -225 (lower left) and sweeping 270
        // ends at the lower right, leaving the bottom quarter open.
        canvas.drawArc(oval, -225, 270, false, _paintBlur);

        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setColor(0xcc00ffff);

        int[] _colors = {0xffFF0000, 0xffFFFF00, 0xff00FF00};

        // Colour stops at 0, 0.375 and 0.75 of a full turn fall at 0, 135 and 270 degrees.
        // Rotating the shader by -225 lines them up with the arc's start, middle and end, so red
        // marks the weakest signal and green the strongest.
        Shader s = new SweepGradient(oval.width() / 2, oval.height() / 2, _colors, new float[]{0, 0.375f, 0.75f});
        Matrix m = new Matrix();
        m.postRotate(-225, oval.width() / 2, oval.height() / 2);
        s.setLocalMatrix(m);

        p.setShader(s);
        p.setStrokeWidth(5 * circleXUnit);
        p.setStyle(Paint.Style.STROKE);

        // The sweep equals the current angle, so the coloured part grows from the start of the
        // track toward targetAngle.
        canvas.drawArc(oval, -225, angle, false, p);
        canvas.restore();

        // Icons are drawn after restore, in frameUpdate's meter space where the circle centre is
        // at half the view width, so x = 50% minus half the icon width centres them.
        float imgHeight = 88f * circleYUnit;
        if (MainActivity.currentNetworkType.toLowerCase().equals("mobile data")) {
            // The icon is rescaled from its source bitmap on every frame, to 11% of the circle.
            Bitmap bmpNet = scaleBitmap(bmpMD, 11f * circleYUnit, 11f * circleYUnit);
            canvas.drawBitmap(bmpNet, scaleUnitX * 50f - (bmpNet.getWidth() / 2), imgHeight, paintLogo);
        } else if (MainActivity.currentNetworkType.toLowerCase().equals("no network")) {
            Bitmap bmpNet = scaleBitmap(bmpNoNetwork, 11f * circleYUnit, 11f * circleYUnit);
            canvas.drawBitmap(bmpNet, scaleUnitX * 50f - (bmpNet.getWidth() / 2), imgHeight, paintLogo);
        } else {
            Bitmap bmpNet = scaleBitmap(bmpWifi, 11f * circleYUnit, 11f * circleYUnit);
            canvas.drawBitmap(bmpNet, scaleUnitX * 50f - (bmpNet.getWidth() / 2), imgHeight, paintLogo);
        }


        Paint netFullName = new Paint();
        netFullName.setTextAlign(Paint.Align.CENTER);
        netFullName.setTextSize(circleYUnit * 5f);
        netFullName.setFlags(Paint.ANTI_ALIAS_FLAG);
        netFullName.setColor(Color.WHITE);

        // The network name goes at 107% of the circle height, just below the circle.
        canvas.drawText(MainActivity.currentNetworkType, scaleUnitX * 50f, circleYUnit * 107, netFullName);

        paintText.setTextSize(circleXUnit * 5);
        if (mainUnit.equals("KB/s")) {
            int[] scaleNumbers = displayKbps;
        } else if (mainUnit.equals("Mbps")) {
            int[] scaleNumbers = displayMbps;
        }
        paintText.setTextAlign(Paint.Align.RIGHT);
        // 15% + circleWidth/2 equals 50% of the view width, the circle centre, because circleWidth
        // is 70%. Min ends 44 circle units left of it and Max starts 44 to the right, both at 90%
        // height near the arc's ends.
        canvas.drawText("Min", (scaleUnitX * 15f) + (circleWidth / 2) - (circleXUnit * 44), circleYUnit * 90f, paintText);

        paintText.setTextAlign(Paint.Align.CENTER);

        paintText.setTextAlign(Paint.Align.LEFT);

        canvas.drawText("Max", (scaleUnitX * 15f) + (circleWidth / 2) + (circleXUnit * 44), circleYUnit * 90f, paintText);

        //Drawing Scale Number Done


        //Main Labels

        Paint mainLabels = new Paint();
        mainLabels.setAntiAlias(true);
        mainLabels.setTextAlign(Paint.Align.CENTER);
        mainLabels.setTextSize(circleWidth * .0579f);
        mainLabels.setColor(0xffdddddd);

        canvas.drawText("Signal Strength", scaleUnitX * 50f, circleYUnit * 32f, mainLabels);

        //Main Labels Done


        //Main Speed
        paintMainSpeed.setTextAlign(Paint.Align.CENTER);
        paintMainSpeed.setTextSize(circleWidth * .1079f);
        paintMainSpeed.setFakeBoldText(true);
        paintMainSpeed.setColor(0xff00ffff);


        // Same centre x as the Min/Max labels, vertically centred on the middle of the circle.
        drawTextCentred(canvas, paintMainSpeed, signalInWords, (scaleUnitX * 15f) + (circleWidth / 2), circleYUnit * 50f);

        //Main Speed Done


        //Main Unit

        paintMainUnit.setAntiAlias(true);
        paintMainUnit.setTextAlign(Paint.Align.CENTER);
        paintMainUnit.setTextSize(circleWidth * .0779f);
        paintMainUnit.setColor(0xffdddddd);

        // Reads the shared strength, which frameUpdate sets to -99 on mobile data or with no
        // network.
        canvas.drawText(MainActivity.signalStrength + " dBm", scaleUnitX * 50f, circleYUnit * 75f, paintMainUnit);


        Matrix tmpmatrix = new Matrix();

        tmpmatrix.setScale(0.75F, 0.75F);
        tmpmatrix.postTranslate(scaleUnitX * 50f, scaleUnitX * 6f);
        tmpmatrix.postRotate(angle + -134, scaleUnitX * 50f, scaleUnitY * 0f + circleHeight / 2f);


        rippleEffPaint.setAlpha((int) rippleAlpha);
        // Centred on the circle, whose centre in this space is at half the view width and half the
        // circle height.
        canvas.drawCircle(scaleUnitX * 50f, circleHeight / 2, rippleRadius, rippleEffPaint);
        return canvas;
    }

    /**
     * Maps dBm to an arc sweep. After clamping to -89..-28, each dB below -28 removes 270/61 ≈
     * 4.43 degrees: -28 gives 270, -89 gives 0, and -60 gives 270 - 32 × 4.43 ≈ 128.4.
     */
    public static float calcNiddleAngle(long sStrength) {
        // Clamp the signal to the -89..-28 dBm range covered by the 270 degree arc
        if (sStrength >= -28) {
            sStrength = -28;
        } else if (sStrength <= -89) {
            sStrength = -89;
        }
        float angleOfRemaining = (270 - Math.abs(sStrength - -28F) * (270 / 61F));
        return angleOfRemaining;
    }

    /**
     * Shared setup for both constructors: it seeds the graph samples, reads display metrics, fills
     * the upload buffer, decodes the bitmaps and sets paint flags. It leaves isLoopRunning false,
     * so nothing renders until resume.
     */
    private void init() {
        for (int i = 0; i < 30; i++) {
            wifiStrengths[i] = -1;
        }

        // This will be used to scale and image for current device
        Resources r = getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();

        // Truncation: a density of 2.625 gives 2.
        density = (int) metrics.density;
        heightPixels = metrics.heightPixels;
        widthPixels = metrics.widthPixels;


        newPingValueSize = newPingValueSizeA;
        newDownValueSize = newDownValueSizeA;
        newUpValueSize = newUpValueSizeA;

        upBytes[0] = 'd';
        upBytes[1] = 'a';
        upBytes[2] = 't';
        upBytes[3] = 'a';
        upBytes[4] = '=';
        upBytes[5] = 'P';

        //Initial Filling of Bytes to send and Receive
        for (int u = 0; u < upBytes.length; u++) {
            upBytes[u] = 'P';
        }
        //Initial Filling of Bytes to send Done

        dwPoints = new MyPoint[30];

        mainActivity = new MainActivity();

        // The holder is what draw locks and posts canvases through.
        surfaceHolder = getHolder();

        bmpShip = BitmapFactory.decodeResource(getResources(), R.drawable.ship_final);
        bmpLogo = BitmapFactory.decodeResource(getResources(), R.drawable.logo2);
        bmpPing = BitmapFactory.decodeResource(getResources(), R.drawable.ping);
        bmpDown = BitmapFactory.decodeResource(getResources(), R.drawable.down);
        bmpUp = BitmapFactory.decodeResource(getResources(), R.drawable.up);
        bmpWifi = BitmapFactory.decodeResource(getResources(), R.drawable.wifi);
        bmpMD = BitmapFactory.decodeResource(getResources(), R.drawable.md);
        bmpNoNetwork = BitmapFactory.decodeResource(getResources(), R.drawable.no_network);
        bmpGlobe = BitmapFactory.decodeResource(getResources(), R.drawable.globe);

        paintMainSpeed.setColor(Color.argb(255, 141, 196, 64));
        paintMainSpeed.setFlags(Paint.ANTI_ALIAS_FLAG);
        paintText.setFlags(Paint.ANTI_ALIAS_FLAG);
        paintNeedle.setFlags(Paint.ANTI_ALIAS_FLAG);
        paintDwGraph.setFlags(Paint.ANTI_ALIAS_FLAG);
        paintUpGraph.setFlags(Paint.ANTI_ALIAS_FLAG);
        paintPingValue.setFlags(Paint.ANTI_ALIAS_FLAG);
        paintDownValue.setFlags(Paint.ANTI_ALIAS_FLAG);
        paintUpValue.setFlags(Paint.ANTI_ALIAS_FLAG);
        paintLogo.setFlags(Paint.ANTI_ALIAS_FLAG);
        paintLogo.setFlags(Paint.ANTI_ALIAS_FLAG);
        paintLogo.setAntiAlias(true);
        isLoopRunning = false;

        // Assigned last, after every field above is set up.
        THIS = this;
    }

    public void draw() {
        // The canvas is locked only while the surface is valid. Every lock is paired with
        // unlockCanvasAndPost after the frame has been drawn, or has failed to draw.
        if (surfaceHolder.getSurface().isValid()) {
            canvas = surfaceHolder.lockCanvas();
            try {
                // The locked canvas may still hold an older buffer, so each frame repaints the
                // whole background before drawing.
                canvas.drawColor(Color.argb(255, 17, 17, 17));
                frameUpdate(canvas);
                gameLogicPost();
            } finally {
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

    /**
     * Stops the render loop and waits for the thread to finish its current pass. If resume has
     * never run, gameThread is null, and the resulting exception is caught and logged.
     */
    public void pause() {
        isLoopRunning = false;
        try {
            gameThread.join();
        } catch (Exception e) {
            Log.e("Error:", "joining thread");
        }

    }

    /**
     * Each call starts a fresh thread running run, so calls should alternate with pause to keep a
     * single render thread.
     */
    public void resume() {
        isLoopRunning = true;
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * Advances the pulse and applies it to the paint for the active test phase, keeping the other
     * two fully opaque. From 255 the value climbs once to 265, then falls by 10 to 45 and climbs
     * back to 255, about 42 frames per cycle.
     */
    private void gameLogic() {

        if (flipFlip) {
            opacitor -= 10;
        } else {
            opacitor += 10;
        }

        if (opacitor >= 250) {
            flipFlip = true;
        } else if (opacitor <= 50) {
            flipFlip = false;
        }

        // The shared static currentProcess chooses which paint pulses; "finished" moves the speed
        // text off screen and relabels the button.
        if (currentProcess == "ping") {
            mainSpeedTextPosX = 0;
            paintPing.setAlpha(opacitor);
            paintDown.setAlpha(255);
            paintUp.setAlpha(255);
        } else if (currentProcess == "download") {
            paintDown.setAlpha(opacitor);
            paintPing.setAlpha(255);
            paintUp.setAlpha(255);
        } else if (currentProcess == "upload") {
            paintUp.setAlpha(opacitor);
            paintPing.setAlpha(255);
            paintDown.setAlpha(255);
        } else if (currentProcess == "finished") {
            mainSpeedTextPosX = -5000;
            buttonText = "RESTART";
        } else {
            paintPing.setAlpha(255);
            paintDown.setAlpha(255);
            paintUp.setAlpha(255);
        }
    }

    private void gameLogicPost() {
        String process = currentProcess;
    }

    private void logic() {
    }

    /**
     * Render loop: one pass per frame on a 33 ms budget, about 30 frames a second, repeated while
     * isLoopRunning stays true.
     */
    @Override
    public void run() {

        long beginTime;        // the time when the cycle begun
        long timeDiff;        // the time it took for the cycle to execute
        int sleepTime;        // ms to sleep (<0 if we're behind)
        int framesSkipped;    // number of frames being skipped

        sleepTime = 0;

        long currentTime = System.currentTimeMillis();

        while (isLoopRunning) {
            frameCount++;
            beginTime = System.currentTimeMillis();
            framesSkipped = 0;    // resetting the frames skipped


            // update game state
            gameLogic();
            // render state to the screen
            // draws the canvas on the panel
            try {
                // Any exception from a frame is swallowed, so the loop keeps running.
                draw();
            } catch (Exception e) {
            }

            // Acts only on the first pass; later calls return at once.
            setSizes();
            // Once a second, the frames counted since the last reset become fps.
            if ((System.currentTimeMillis() - currentTime) >= 1000) {
                fps = frameCount;
                frameCount = 0;
                currentTime = System.currentTimeMillis();
            }
            // calculate sleep time
            timeDiff = System.currentTimeMillis();
            // Remaining time in the 33 ms budget: a pass that took 12 ms sleeps 21 ms, and one
            // that took 40 ms gives -7 and does not sleep.
            sleepTime = (int) (33 - (timeDiff - beginTime));

            if (sleepTime > 0) {
                // if sleepTime > 0 we're OK
                try {
                    // send the thread to sleep for a short period
                    // very useful for battery saving
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                }
            }

            while (sleepTime < 0 && framesSkipped < 5) {
                // add frame period to check if in next frame
                sleepTime += 33;
                framesSkipped++;
            }
        }
    }
}
