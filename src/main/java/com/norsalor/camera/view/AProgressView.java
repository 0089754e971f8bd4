/*
 * Draws recording progress as a ring split into one arc per recorded segment, with a start or stop
 * icon in the middle. Lengths are proportional to maxDuration, or to the total once it exceeds
 * that limit. start drives two handler loops: message 1 redraws every 50 ms and message 2 reports
 * duration and segment count to the listener every 900 ms, both ending once isStopped is set. The
 * listener also hears onOverTime when the total passes the limit and onReady on the first draw
 * after start. setData and setOverTimeClickListener must both be called before start.
 */
package com.norsalor.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.norsalor.camera.beans.MediaObject;
import com.norsalor.camera.R;

import app.util.DisplayUtils;

import java.lang.ref.WeakReference;
import java.util.Iterator;

public class AProgressView extends View {
    /**
     * Inset of the ring from the view edges, so the stroke is not clipped.
     */
    public static final int arcPadding = DisplayUtils.scaleByDensity(5);     //画笔到view边框的距离
    public static final int strokeWidth = DisplayUtils.dpToPx(4.0F);          //画笔宽度
    public static final int circleSize = DisplayUtils.dpToPx(16.0F);
    public MediaObject mediaObject;
    public RectF arcRect;
    public Handler handler;
    /**
     * Written by start, stop, onDraw and window callbacks and read by both handler loops before
     * they reschedule.
     */
    public volatile boolean isStopped = true;
    /**
     * Milliseconds that map to a full circle: 180000 ms is three minutes.
     */
    public int maxDuration = 180000;
    public Paint progressPaint;
    public Paint whitePaint;
    public Paint dividerPaint;
    public Paint ringPaint;
    public Paint backgroundPaint;
    public Paint bitmapPaint;
    public ProgressListener listener;
    /**
     * Once true, onDraw stops calling onReady until start or the setter resets it.
     */
    public boolean showEnoughTime = false;

    public Bitmap startBitmap;
    public Bitmap stopBitmap;

    /**
     * When null, drawBitmap draws the whole bitmap scaled into destRect.
     */
    public Rect startSrcRect;
    public Rect stopSrcRect;
    public Rect destRect;
    /**
     * Used in onDraw as a sweep angle in degrees for the mark between segments.
     */
    public int dividerWidth;

    public AProgressView(Context context) {
        super(context);
        initPaints(context);
    }

    public AProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public AProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    public final void initPaints(Context context) {
        // The handler holds only a weak reference, so queued messages do not keep a discarded view
        // alive.
        handler = new ProgressHandler(new WeakReference<>(this));

        // Makes sure onDraw is called for this view.
        setWillNotDraw(false);
        startBitmap = BitmapFactory.decodeResource(context.getResources(), 2131231261);
        stopBitmap = BitmapFactory.decodeResource(context.getResources(), 2131231260);

        progressPaint = new Paint();
        whitePaint = new Paint();
        dividerPaint = new Paint();
        ringPaint = new Paint();
        backgroundPaint = new Paint();
        bitmapPaint = new Paint();
        dividerWidth = DisplayUtils.dpToPx(1.0F);

        progressPaint.setColor(Color.parseColor("#FF9D4D"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setAntiAlias(true);

        whitePaint.setColor(getResources().getColor(R.color.white));
        whitePaint.setStyle(Paint.Style.STROKE);
        whitePaint.setStrokeWidth(strokeWidth);
        whitePaint.setAntiAlias(true);

        dividerPaint.setColor(getResources().getColor(R.color.white));
        dividerPaint.setStyle(Paint.Style.STROKE);
        dividerPaint.setStrokeWidth(strokeWidth);
        dividerPaint.setAntiAlias(true);

        ringPaint.setColor(getResources().getColor(2131099892));
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setAntiAlias(true);
        //圆环背景
        backgroundPaint.setColor(Color.parseColor("#FFF0E1"));
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(strokeWidth);
        backgroundPaint.setAntiAlias(true);

        bitmapPaint.setAntiAlias(true);
    }

    public void updateProgress() {
        invalidate();
        // Throws if mediaObject or listener has not been set.
        listener.onProgressChanged(mediaObject.getDuration(), mediaObject.getListCount());

    }

    public void tick() {
        // Ends the report loop by dropping queued ticks instead of posting another.
        if (isStopped) {
            handler.removeMessages(2);
            return;
        }
        listener.onProgressChanged(mediaObject.getDuration(), mediaObject.getListCount());
        // Reposting itself every 900 ms is what keeps the reports coming while recording runs.
        handler.sendEmptyMessageDelayed(2, 900);
    }

    public void start() {
        isStopped = false;
        showEnoughTime = false;
        // Clearing queued messages first keeps a repeated start from running two copies of each
        // loop.
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.sendEmptyMessage(1);
        handler.sendEmptyMessage(2);

    }

    public void stop() {
        // Only sets the flag; each loop sees it at its next message and stops rescheduling.
        isStopped = true;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The view always comes back in the stopped state, showing the start icon.
        isStopped = true;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isStopped = true;
        // Drops any pending redraws and progress ticks so neither runs after detach.
        handler.removeMessages(1);
        handler.removeMessages(2);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();
        //圆环
        if (arcRect == null) {
            // Built once from the first measured width, using width for both sides so the ring is
            // a circle.
            arcRect = new RectF(arcPadding, arcPadding, width - arcPadding, width - arcPadding);

        }
        if (destRect == null) {
            // Example: width 200 px and circleSize 48 px give left 76 and a rect from 76 to 124,
            // with width used for both axes.
            int left = (width - circleSize) / 2;
            destRect = new Rect(left, left, left + circleSize, left + circleSize);
            String msg = "onDraw: left = " + left + " mDesRect = " + destRect + " width" + width + " height =" + height;
        }
        //总时间
        if (mediaObject != null && mediaObject.getMediaParts() != null) {
            // -90 degrees places the start of the first segment at twelve o'clock.
            int angle = -90;
            //绘制视频段
            Iterator<MediaObject.MediaPart> iterator = mediaObject.getMediaParts().iterator();
            boolean hasNext = iterator.hasNext();
            int current = maxDuration; //最大时长（毫秒）
            int totalDuration = mediaObject.getDuration();
            // Beyond the limit the scale becomes the total itself, so all arcs still fit in one
            // circle; the listener is told on every such draw.
            if (totalDuration > maxDuration) {
                if (listener != null) {
                    listener.onOverTime();
                    isStopped = true;
                }
                current = totalDuration;
            }

            //背景
            canvas.drawArc(arcRect, 0, 360, false, backgroundPaint);

            while (hasNext) {
                // Example: a 45000 ms segment with current 180000 sweeps 45000 / 180000 * 360 = 90
                // degrees; fractions of a degree are truncated.
                int duration = (int) (iterator.next().getDuration() * 1.f / current * 360);
                int endAngle = angle + duration;
                canvas.drawArc(arcRect, angle, duration, false, progressPaint);

                hasNext = iterator.hasNext();
                if (hasNext) {
                    // The mark covers the last dividerWidth degrees of this segment and is skipped
                    // after the final one.
                    canvas.drawArc(arcRect, endAngle - dividerWidth, dividerWidth, false, dividerPaint);
                }
                angle = endAngle;
            }

            //开始按钮
            if (isStopped) {
                canvas.drawBitmap(startBitmap, startSrcRect, destRect, bitmapPaint);
            } else {
                canvas.drawBitmap(stopBitmap, stopSrcRect, destRect, bitmapPaint);
            }
        }

        if (!showEnoughTime && listener != null) {
            listener.onReady();
            showEnoughTime = true;
        }

    }

    public void setData(MediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    public void setOverTimeClickListener(ProgressListener listener) {
        this.listener = listener;
    }

    public void setShowEnouchTime(boolean showEnoughTime) {
        this.showEnoughTime = showEnoughTime;
    }

    public interface ProgressListener {
        void onProgressChanged(int duration, int count);

        void onOverTime();

        void onReady();
    }

    /**
     * Static, so it carries no implicit reference to the view and reaches it only through viewRef.
     */
    public static class ProgressHandler extends Handler {

        public WeakReference<AProgressView> viewRef;

        public ProgressHandler(WeakReference<AProgressView> view) {
            this.viewRef = view;
        }

        @Override
        public void dispatchMessage(Message msg) {
            final AProgressView view = this.viewRef.get();
            if (view == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    // Redraws and repeats every 50 ms until the view is stopped, which animates
                    // the arc of the running segment.
                    view.invalidate();
                    if (!view.isStopped) {
                        sendEmptyMessageDelayed(1, 50);
                    }
                    break;
                case 2:
                    view.tick();
                    break;
                default:
                    break;
            }
        }
    }
}
