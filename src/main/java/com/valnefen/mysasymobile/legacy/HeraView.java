/*
 * Draws a rolling bar chart of beat rates on a SurfaceView from its own background thread. Callers
 * push one beat at a time through Draw, which turns the beat interval into beats per minute and
 * appends it to a 60-slot window. The thread, started during construction, redraws the whole chart
 * about every 100 ms from that window and then advances the smoothed averages and the time
 * counter, so the window and rate fields are shared between the caller's thread and the draw
 * thread. Interrupting the thread when the view leaves its window ends the loop.
 */
package com.valnefen.mysasymobile.legacy;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.valnefen.mysasymobile.R;

public class HeraView extends SurfaceView implements SurfaceHolder.Callback {

    static final float[] mPeakValues = {0.0f, 0.1f, 0.5f, 0.8f, 0.9f, 0.9f, 0.8f, 0.5f, 0.2f, 0.1f, 0.0f};

    private DrawThread mThread;
    private SurfaceHolder mSurfaceHolder;
    private Paint mPaint = new Paint();
    private Path mPath = new Path();
    private Bitmap mBitmap;
    private boolean mAnimate;

    /**
     * Latest rate and interval in seconds, set by Draw; the Avg fields are their smoothed values,
     * updated each tick by updateTime.
     */
    public int mRate = 0;
    public int mRateAvg = 0;
    public double mRR = 0.0;
    public double mRRAvg = 0.0;
    /**
     * Animation time in seconds, advanced by 0.1 per tick and fed to pulseFunc.
     */
    public double mTime = 0.0;
    public final double mFloatingAvgCoeff = 0.5;
    public final int TIME_STEP = 100;
    public final int MAX_RATES = 60;

    private int mWidth;
    private int mHeight;
    private int mLargeSize;
    private int mMediumSize;
    private int mSmallSize;
    private Typeface mTypeface;
    /**
     * Screen height in pixels; below 600 the chart uses a shorter graph band.
     */
    private int mDisplayHeight = 800;

    private int[] mRates;



    /**
     * mRatesIndex is the next write slot and equals the number of stored rates until the window
     * fills, then stays at 60; mLastStore is the time of the last store.
     */
    protected long mLastStore = 0;
    protected int mRatesIndex = 0;

    public HeraView(Context context) {
        super(context);
        Init();
    }

    public HeraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init();
    }

    public void Init() {

        mSurfaceHolder = getHolder();
        mSurfaceHolder.addCallback(this);
        mThread = new DrawThread();

        // Text sizes converted from dp using the system display metrics.
        mLargeSize = getPixelsFromDip(48);
        mMediumSize = getPixelsFromDip(36);
        mSmallSize = getPixelsFromDip(18);

        // The draw thread starts at construction and loops until the view leaves its window.
        mThread.start();

        mTypeface = Typeface.create("Roboto", Typeface.BOLD);

        mRates = new int[MAX_RATES];

        mLastStore = 0;
        mRatesIndex = 0;

        mDisplayHeight = getDisplayHeight();
    }


    /**
     * With 60 rates stored, slot 0 drops out, slots 1 to 59 move down and the new value lands in
     * slot 59; the cast truncates, so 75.9 is stored as 75.
     */
    private void addRate(double rate) {

        // Once all 60 slots are filled, the rates are shifted down one slot before the newest
        // goes into slot 59.
        if (mRatesIndex == MAX_RATES) {
            for (int i = 1; i < MAX_RATES; i++) {
                mRates[i - 1] = mRates[i];
            }
            mRatesIndex--;
        }

        mRates[mRatesIndex] = (int) rate;
        mRatesIndex++;
        mLastStore = System.currentTimeMillis();
    }

    public static int getPixelsFromDip(float dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, Resources.getSystem().getDisplayMetrics());
    }


    /**
     * |sin(t·π/4)| rises from 0 at t = 0 to 1 at t = 2 and back to 0 at t = 4, repeating every 4
     * seconds of mTime.
     */
    private float pulseFunc(double t) {
        double result = Math.abs(Math.sin(t * (Math.PI / 4)));
        return (float) (result);
    }

    private void updateTime() {
        double dt = TIME_STEP / 1000.0;

        // Smoothing with weight 0.5 on the old value: an average of 60 and a new rate of 90 give
        // (30 + 90) / 1.5 = 80, with the int cast truncating.
        mRateAvg = (int) ((mRateAvg * mFloatingAvgCoeff + mRate) / (1.0 + mFloatingAvgCoeff)); // Floating average mRate
        mRRAvg = (mRRAvg * mFloatingAvgCoeff + mRR) / (1.0 + mFloatingAvgCoeff); // Floating average mRR
        mTime = mTime + dt;
    }

    private int getRateColor(int rate) {
        // Maps rates 40 to 120 onto hue 0 to 360, clamping outside that range; a rate of 80 gives
        // 0.5 and hue 180.
        double normalize = (rate - 40) / 80.0f;
        if (normalize < 0) normalize = 0;
        if (normalize > 1) normalize = 1;

        int color = Color.HSVToColor(new float[]{(float) normalize * 360, 0.9f, 0.9f});

        return color;
    }

    /**
     * Each corner argument acts as a diameter: the straight edges stop half of it short of the
     * corner and a quadratic curve with the corner as control point joins them; negatives are
     * clamped to 0, which gives a sharp corner.
     */
    public static Path roundedRect(RectF rect, float leftTop, float rightTop,
                                   float rightBottom, float leftBottom) {
        Path path = new Path();
        leftTop = leftTop < 0 ? 0 : leftTop;
        rightTop = rightTop < 0 ? 0 : rightTop;
        leftBottom = leftBottom < 0 ? 0 : leftBottom;
        rightBottom = rightBottom < 0 ? 0 : rightBottom;
        path.moveTo(rect.left + leftTop / 2, rect.top);
        path.lineTo(rect.right - rightTop / 2, rect.top);
        path.quadTo(rect.right, rect.top, rect.right, rect.top + rightTop / 2);
        path.lineTo(rect.right, rect.bottom - rightBottom / 2);
        path.quadTo(rect.right, rect.bottom, rect.right - rightBottom / 2,
                rect.bottom);
        path.lineTo(rect.left + leftBottom / 2, rect.bottom);
        path.quadTo(rect.left, rect.bottom, rect.left, rect.bottom - leftBottom
                / 2);
        path.lineTo(rect.left, rect.top + leftTop / 2);
        path.quadTo(rect.left, rect.top, rect.left + leftTop / 2, rect.top);
        path.close();

        return path;
    }


    private int getDisplayHeight() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int height = metrics.heightPixels;
        return height;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        mWidth = width;
        mHeight = height;
    }

    private void drawPath(Canvas canvas) {

        int canvasWidth = canvas.getWidth();
        int canvasHeight = canvas.getHeight();

        long time = System.currentTimeMillis();

        double t = mTime;
        float s = pulseFunc(t);
        float amplitude = Math.abs(s);

        int d = canvasHeight / 20 / 4;

        canvas.drawColor(0xFFFFFFFF);

        Paint paint = new Paint();

        paint.setTypeface(mTypeface);

        paint.setStrokeWidth(5);

        paint.setColor(getResources().getColor(R.color.colorPrimary));

        paint.setTextSize(mMediumSize);

        int color = getResources().getColor(R.color.colorAccent);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);

        // Graph band height: 10% of the canvas on displays under 600 px tall, 30% otherwise.
        int height = mDisplayHeight < 600 ? (int) (canvasHeight * 0.1f) : (int) (canvasHeight * 0.30f);

        int leftBorder = 10;
        int rightEdge = canvasWidth - 10;
        int totalWidth = canvasWidth - 20;

        int x = leftBorder;

        paint.setStrokeWidth(1);
        paint.setColor(0xFF888888);
        // x doubles as the y coordinate, so the top rule lies 10 px down.
        canvas.drawLine(x, x, rightEdge, x, paint);

        int graphHeight = height;

        // Half a band plus 20 px from the top; the baseline barGraphHeight, where a rate of 70
        // sits, lies one graphHeight below it.
        int y = leftBorder + graphHeight / 2 + 10;

        paint.setTextSize(mSmallSize);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);

        canvas.drawText("", x, y, paint);


        int fontSize = 8;

        int barGraphHeight = y + graphHeight;

        paint.setColor(color);
        paint.setTextSize(getPixelsFromDip(fontSize));
        paint.setPathEffect(new DashPathEffect(new float[]{2, 7}, 0));

        // Level 100
        y = barGraphHeight - (int) ((100 - 70.0f) * graphHeight / 40.0f);
        // Levels use y = barGraphHeight − (v − 70)·graphHeight/40; with graphHeight 300, level 100
        // sits 225 px above the baseline, 60 sits 75 px below and 40 sits 225 px below.
        canvas.drawLine(x, y, rightEdge, y, paint);
        canvas.drawText("100", canvasWidth - 40, y + 15, paint);

        // Level 40
        y = barGraphHeight - (int) ((40 - 70.0f) * graphHeight / 40.0f);
        canvas.drawLine(x, y, rightEdge, y, paint);
        canvas.drawText("40", canvasWidth - 40, y + 15, paint);

        // Level 60
        y = barGraphHeight - (int) ((60 - 70.0f) * graphHeight / 40.0f);
        canvas.drawLine(x, y, rightEdge, y, paint);
        canvas.drawText("60", canvasWidth - 40, y + 15, paint);

        // Clearing the dash effect makes the bars and the bottom rule solid.
        paint.setPathEffect(null);


        // Spacing for 59 bars across the inner width, each bar three quarters of its step wide;
        // bars start at x 0, not at the 10 px border.
        float timeStep = totalWidth / 59.0f;
        float rectWidth = timeStep * 3 / 4;

        float timeIndex = 0;

        // bars hang from the level 60 line
        for (int i = 1; i < MAX_RATES; i++) {

            // Slot 0 is never drawn, and empty slots holding 0 are skipped without advancing
            // timeIndex, so bars pack to the left.
            int val = mRates[i];

            if (val == 0) continue;

            // Signed offset from the baseline on the same scale as the level lines, clamped to
            // ±graphHeight; a rate of 90 with graphHeight 300 gives 150.
            int barHeight = (int) ((val - 70.0f) * graphHeight / 40.0f);

            if (barHeight > graphHeight) barHeight = graphHeight;
            if (barHeight < -graphHeight) barHeight = -graphHeight;

            paint.setColor(getRateColor(val));

            // y still holds the level-60 line from the last level step, so each bar spans from
            // that line to the rate's own level.
            canvas.drawRect(timeIndex, y, timeIndex + rectWidth, barGraphHeight - barHeight, paint);
            timeIndex += timeStep;
        }

        paint.setColor(0xFF888888);
        // Bottom rule, 10 px below a point one graphHeight under the baseline.
        canvas.drawLine(x, barGraphHeight + graphHeight + 10, rightEdge, barGraphHeight + graphHeight + 10, paint);

        time = System.currentTimeMillis();
    }

    /**
     * The interval is clamped to 0.4–2.0 s, so stored rates lie between 30 and 150; 800 ms gives
     * 60 / 0.8 = 75. The rate argument only feeds the smoothed mRateAvg.
     */
    public void Draw(int mRate, int intervallMs) {
        this.mRate = mRate;
        mRR = intervallMs / 1000.0;

        if (mRR < 0.4) mRR = 0.4;
        if (mRR > 2.0) mRR = 2.0;

        this.addRate(60 / mRR);
    }

    public void StartAnimation() {

    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Sets the interrupt flag that the draw loop checks on each pass.
        mThread.interrupt();
    }

    class DrawThread extends Thread {

        @Override
        public void run() {
            // Each pass locks the canvas only while the surface is valid, draws while holding the
            // holder's monitor, logs any exception, and posts the canvas in finally so a failed
            // draw still unlocks it.
            while (!isInterrupted()) {
                Canvas canvas = null;
                try {
                    if (mSurfaceHolder.getSurface().isValid()) {
                        canvas = mSurfaceHolder.lockCanvas(null);
                    }
                    synchronized (mSurfaceHolder) {
                        if (canvas != null) {
                            drawPath(canvas);
                        }
                    }
                } catch (Exception e) {
                    Log.e("ERROR", String.valueOf(e.getMessage()));
                } finally {
                    if (canvas != null) {
                        mSurfaceHolder.unlockCanvasAndPost(canvas);
                    }
                }

                try {
                    // An interrupt during sleep clears the flag, so interrupt() sets it again to
                    // end the loop; updateTime is skipped for that pass.
                    sleep(TIME_STEP);
                    updateTime();

                } catch (InterruptedException ex) {
                    interrupt();
                }
            }
        }
    }
}
