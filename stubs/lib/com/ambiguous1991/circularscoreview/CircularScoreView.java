/*
 * Stand-in for the CircularScoreView library (com.ambiguous1991.circularscoreview; not served by
 * any registry): a plain View that draws a score out of 10 as a ring arc with the value in its
 * centre. Written from the app's calls only: setMaxValue, start, setColorLow/Medium/High.
 */
package com.ambiguous1991.circularscoreview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.Locale;

/**
 * A score from 0 to 10 drawn as a ring: the arc covers value/10 of the circle, clockwise from the
 * top, and the value is written in the middle with one decimal. setMaxValue sets the value to show;
 * start() shows it, counting up from 0. The colour band is picked by the caller.
 */
public class CircularScoreView extends View {

    private static final float SCALE = 10f;
    private static final long DURATION_MS = 1000;
    private static final int DEFAULT_SIZE_DP = 56;

    private static final int COLOR_LOW = Color.rgb(0xD3, 0x2F, 0x2F);
    private static final int COLOR_MEDIUM = Color.rgb(0xF9, 0xA8, 0x25);
    private static final int COLOR_HIGH = Color.rgb(0x38, 0x8E, 0x3C);
    private static final int COLOR_TRACK = Color.argb(0x40, 0x80, 0x80, 0x80);

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    /** The value start() counts up to. */
    private float mMaxValue;
    /** The value drawn now; moves from 0 to mMaxValue while the animation runs. */
    private float mShownValue;
    /** Nothing but the empty ring is drawn before the first start(). */
    private boolean mStarted;
    private ValueAnimator mAnimator;

    public CircularScoreView(Context context) {
        this(context, null);
    }

    public CircularScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setColor(COLOR_TRACK);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
        mArcPaint.setColor(COLOR_MEDIUM);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setFakeBoldText(true);
        mTextPaint.setColor(COLOR_MEDIUM);
    }

    /**
     * Sets the value to show, out of 10. It is drawn at the next start().
     */
    public void setMaxValue(float maxValue) {
        mMaxValue = maxValue;
    }

    /**
     * Shows the value set last, counting up from 0 over one second. A running count is replaced.
     */
    public void start() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mStarted = true;
        setContentDescription(format(mMaxValue));
        mAnimator = ValueAnimator.ofFloat(0f, mMaxValue);
        mAnimator.setDuration(DURATION_MS);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mShownValue = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    /** Colour of a low score. */
    public void setColorLow() {
        setColor(COLOR_LOW);
    }

    /** Colour of a medium score. */
    public void setColorMedium() {
        setColor(COLOR_MEDIUM);
    }

    /** Colour of a high score. */
    public void setColorHigh() {
        setColor(COLOR_HIGH);
    }

    private void setColor(int color) {
        mArcPaint.setColor(color);
        mTextPaint.setColor(color);
        invalidate();
    }

    private static String format(float value) {
        return String.format(Locale.US, "%.1f", value);
    }

    @Override
    protected void onDetachedFromWindow() {
        // A view leaving the screen stops counting and keeps the final value.
        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.end();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                DEFAULT_SIZE_DP, getResources().getDisplayMetrics()));
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float diameter = Math.min(width, height);
        if (diameter <= 0) {
            return;
        }

        float stroke = diameter / 10f;
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        float radius = (diameter - stroke) / 2f;
        mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        mTrackPaint.setStrokeWidth(stroke);
        canvas.drawOval(mOval, mTrackPaint);

        if (!mStarted) {
            return;
        }

        float fraction = Math.max(0f, Math.min(1f, mShownValue / SCALE));
        if (fraction > 0f) {
            mArcPaint.setStrokeWidth(stroke);
            canvas.drawArc(mOval, -90f, 360f * fraction, false, mArcPaint);
        }

        mTextPaint.setTextSize(diameter / 3.2f);
        float baseline = cy - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
        canvas.drawText(format(mShownValue), cx, baseline, mTextPaint);
    }
}
