/*
 * Keeps a float value clamped to the range, draws it as a filled track with one dot per whole
 * value and a thumb, and snaps each touch to the nearest whole value.
 */
package com.xw.repo;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for com.xw.repo.BubbleSeekBar (library "bubbleseekbar", not served by any registry).
 * Written from the app's calls only: a seek bar over whole values from android:min to android:max
 * (0 to 10 unless the layout says otherwise) that the user drags, with {@link #getProgress()},
 * {@link #setProgress(float)}, {@link #setThumbColor(int)} and labels under the marks through
 * {@link #setCustomSectionTextArray(CustomSectionTextArray)}. No bubble is drawn.
 */
public class BubbleSeekBar extends View {

    /**
     * Gives the labels drawn under the marks: keys are section indexes (0 is the minimum).
     */
    public interface CustomSectionTextArray {
        SparseArray<String> onCustomize(int sectionCount, SparseArray<String> array);
    }

    /**
     * The range comes from the platform attributes android:max and android:min, whereas the
     * library reads its own bsb_max and bsb_min attributes.
     */
    private static final int[] ATTRS = {android.R.attr.max, android.R.attr.min};

    private int min = 0;
    private int max = 10;
    private float progress = 0;
    private int thumbColor = 0xFFCCCCCC;
    private final int trackColor = 0xFFCCCCCC;
    private SparseArray<String> sectionTexts = new SparseArray<>();

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private final float trackWidth;
    private final float textSize;

    public BubbleSeekBar(Context context) {
        this(context, null);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
            max = a.getInt(0, max);
            min = a.getInt(1, min);
            a.recycle();
        }
        if (max <= min) max = min + 1;
        progress = min;
        thumbRadius = dp(10);
        trackWidth = dp(3);
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
        setClickable(true);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * The chosen value, rounded to a whole section.
     */
    public int getProgress() {
        return Math.round(progress);
    }

    public void setProgress(float progress) {
        this.progress = Math.max(min, Math.min(max, progress));
        invalidate();
    }

    public void setThumbColor(int thumbColor) {
        this.thumbColor = thumbColor;
        invalidate();
    }

    public void setCustomSectionTextArray(CustomSectionTextArray customSectionTextArray) {
        SparseArray<String> defaults = new SparseArray<>();
        for (int i = 0; i <= max - min; i++) {
            defaults.put(i, String.valueOf(min + i));
        }
        sectionTexts = customSectionTextArray.onCustomize(max - min, defaults);
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float height = 2 * thumbRadius + getPaddingTop() + getPaddingBottom();
        if (sectionTexts.size() > 0) height += textSize * 1.5f;
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) Math.ceil(height), heightMeasureSpec));
    }

    private float left() {
        return getPaddingLeft() + thumbRadius;
    }

    private float right() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    private float xOf(float value) {
        return left() + (right() - left()) * (value - min) / (max - min);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getPaddingTop() + thumbRadius;

        paint.setStrokeWidth(trackWidth);
        paint.setColor(trackColor);
        canvas.drawLine(left(), y, right(), y, paint);
        paint.setColor(thumbColor);
        canvas.drawLine(left(), y, xOf(progress), y, paint);

        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i <= max - min; i++) {
            float x = xOf(min + i);
            paint.setColor(min + i <= progress ? thumbColor : trackColor);
            canvas.drawCircle(x, y, trackWidth * 1.5f, paint);
            String text = sectionTexts.get(i);
            if (text != null) {
                paint.setColor(Color.DKGRAY);
                canvas.drawText(text, x, y + thumbRadius + textSize * 1.2f, paint);
            }
        }

        paint.setColor(thumbColor);
        canvas.drawCircle(xOf(progress), y, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                seekTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
                seekTo(event.getX());
                performClick();
                return true;
            default:
                return true;
        }
    }

    private void seekTo(float x) {
        float span = right() - left();
        float value = span > 0 ? min + (x - left()) / span * (max - min) : min;
        setProgress(Math.round(Math.max(min, Math.min(max, value))));
    }
}
