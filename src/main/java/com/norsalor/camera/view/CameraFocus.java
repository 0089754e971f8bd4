/*
 * Shows a focus marker that moves to a touched point and shrinks there. focusAt stores the point
 * and runs an animation whose scale goes from 1.6 down to maxScale over 200 ms. Each animation
 * frame calls applyScale, which positions the view directly with layout, centred on the point at
 * the base size times the current scale.
 */
package com.norsalor.camera.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.norsalor.camera.R;

public class CameraFocus extends AppCompatImageView {
	public static final String TAG = CameraFocus.class.getSimpleName();
	public float maxScale;
	public int focusWidth;
	public int focusHeight;
	public float focusX;
	public float focusY;
	public ValueAnimator animator;

	public CameraFocus(Context context) {
		this(context, null);
	}

	public CameraFocus(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CameraFocus(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.camera_focus);
		// Without the attributes the marker is 120 by 120 px and shrinks to 0.666 of that.
		focusWidth = typedArray.getDimensionPixelSize(2, 120);
		focusHeight = typedArray.getDimensionPixelSize(0, 120);
		maxScale = typedArray.getFloat(1, 0.666F);
		typedArray.recycle();
	}

	public boolean hasLayout(){
		// False only while all four edges are 0, the state before any layout.
		return getLeft() + getRight() + getTop() + getBottom() !=0;

	}

	public void focusAt(float x, float y) {
		if (animator == null) {
			// Created on the first call and reused afterwards; the start value is 2 * 4 / 5 = 1.6.
			animator = ValueAnimator.ofFloat((float) (2.0f * 4.0 / 5.0), maxScale).setDuration(200);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					applyScale((Float) animation.getAnimatedValue());
				}
			});
		} else {
			if (animator.isRunning()) {
				// Ending a running animation jumps it to its final scale before the restart at the
				// new point.
				animator.end();
			}
		}
		focusX = x;
		focusY = y;
		animator.start();
	}

	public final void applyScale(float scale) {
		int width = (int) (focusWidth * scale);
		int height = (int) (focusHeight * scale);
		// Example: focusWidth 120 at scale 1.6 gives 192, so focusX 500 yields left 404 and right
		// 596.
		int left = (int) (focusX - width / 2);
		int top = (int) (focusY - height / 2);
		layout(left, top, left + width, top + height);
	}
}
