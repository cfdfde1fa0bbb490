/*
 * Draws a horizontal row of filled circles in which one white dot moves back and forth across
 * black ones. A Handler-posted DotTicker advances activeIndex every 300 ms and invalidates the
 * view. onDraw then paints the row from activeIndex, dotsCount and the measured width. Each
 * constructor starts the loop, and detaching the view stops it.
 */
package com.alvovan.treecollagephotomaker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class DotsAnimation extends View {

    private int width, height;
    private Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float dotRadius;
    /**
     * Created on the constructing thread, so ticks run on that thread's looper.
     */
    private Handler handler = new Handler();
    private int activeIndex = 0;
    private int dotSpacing = 4;
    private int dotsCount = 5;
    private int direction = 1;

    public DotsAnimation(Context context) {
        super(context);
        init(context);
    }

    public DotsAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DotsAnimation(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        dotRadius = 10;
        activePaint.setStyle(Paint.Style.FILL);
        activePaint.setColor(Color.parseColor("#ffffff"));
        inactivePaint.setStyle(Paint.Style.FILL);
        inactivePaint.setColor(Color.parseColor("#000000"));
        // tickRunnable is a field initializer, which runs before this constructor body, so it is
        // already set when startAnimation posts it.
        startAnimation();
    }

    public void setDotsCount(int dotsCount) {
        this.dotsCount = dotsCount;
    }

    public void startAnimation() {
        // The first tick adds direction to -1. With direction 1 it lands on dot 0; with -1 it
        // falls below zero and resets to 1.
        activeIndex = -1;
        handler.removeCallbacks(tickRunnable);
        handler.post(tickRunnable);
    }

    private Runnable tickRunnable = new DotTicker();

    @Override
    protected void onDetachedFromWindow() {
        // The screen is gone: the tick loop ends with it.
        handler.removeCallbacks(tickRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
        // The height fits one dot plus vertical padding: radius 10 gives 20 plus both paddings.
        // The width is whatever the parent offers.
        height = (int) dotRadius * 2 + getPaddingBottom() + getPaddingTop();
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float drawingWidth = dotsCount * dotRadius * 2 + (dotsCount - 1) * dotSpacing;
        // With 5 dots, radius 10 and spacing 4, drawingWidth is 116. On a width of 316, leftMargin
        // is 100 and the circle centres fall at 100, 124, 148, 172 and 196.
        float leftMargin = (width - drawingWidth) / 2;
        float dotX = leftMargin;
        float dotY = height / 2;
        for (int i = 0; i < dotsCount; i++) {
            if (i == activeIndex) {
                canvas.drawCircle(dotX, dotY, dotRadius, activePaint);
            } else {
                canvas.drawCircle(dotX, dotY, dotRadius, inactivePaint);
            }
            dotX += (dotRadius * 2 + dotSpacing);
        }
    }

    class DotTicker implements Runnable {

        @Override
        public void run() {
            // With 5 dots the index runs 0 to 4, bounces to 3 with direction -1, runs down to 0,
            // then resets to 1 going up. With a single dot, the upper branch keeps it at 0.
            activeIndex += direction;
            if (activeIndex < 0) {
                activeIndex = 1;
                direction = 1;
            } else if (activeIndex > dotsCount - 1) {
                if (dotsCount - 2 >= 0) {
                    activeIndex = dotsCount - 2;
                    direction = -1;
                } else {
                    activeIndex = 0;
                    direction = 1;
                }
            }
            invalidate();
            // The task reposts itself, so the loop runs until the view is detached.
            handler.postDelayed(tickRunnable, 300);
        }
    }
}
