/*
 * Base activity that shows a camera preview on a GLSurfaceView drawn by GLRenderer, and turns
 * touches on that view into zoom and tap actions. onCreate builds the renderer, gets the preview,
 * focus, hint and zoom-bar views from subclass hooks, then wires the listeners. onPause and
 * onResume pass through to the renderer. One-finger touches go to a GestureDetector that reports
 * taps to onTapEvent. Two-finger touches go to a ScaleGestureDetector, whose factor is added into
 * the integer zoomValue.
 */
package com.norsalor.camera.activity;

import android.annotation.SuppressLint;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.norsalor.camera.render.CameraCallback;
import com.norsalor.camera.render.GLRenderer;
import com.norsalor.camera.utils.CameraHelper;
import com.norsalor.camera.view.CameraFocus;
import com.norsalor.camera.view.VerticalSeekBar;

public abstract class FUBaseActivity extends AppCompatActivity implements CameraCallback {
    protected GLRenderer renderer;
    protected GLSurfaceView glSurfaceView;
    private VerticalSeekBar zoomSeekBar;
    private CameraFocus cameraFocus;
    private LinearLayout hintLayout;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    private int zoomValue = 0;
    private float lastScale = 1.0f;
    /**
     * Shrinks the focus view to a zero-size rectangle and hides the hint. It changes views, so it
     * is posted to the main-looper handler.
     */
    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            cameraFocus.layout(0, 0, 0, 0);
            hintLayout.setVisibility(View.INVISIBLE);
        }
    };
    protected Handler handler = new Handler(Looper.getMainLooper());

    abstract GLSurfaceView createGLSurfaceView();

    abstract int getLayoutResId();

    protected abstract LinearLayout createHintLayout();

    protected abstract CameraFocus createCameraFocus();

    protected abstract VerticalSeekBar createZoomSeekBar();

    abstract void onTapEvent(MotionEvent e, boolean isDoubleTap);

    @SuppressLint("ClickableViewAccessibility")
    private void initListeners() {
        zoomSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is divided by 100, so a progress of 50 becomes a zoom of 0.5f.
                renderer.setZoom(progress / 100f);
                // Removing the pending task first restarts the 2000 ms delay on every change, so
                // the focus and hint views hide only once the bar has been still for two seconds.
                handler.removeCallbacks(hideTask);
                handler.postDelayed(hideTask, 2000);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
        glSurfaceView.setOnTouchListener((v, event) -> dispatchTouch(v, event));
    }

    private boolean dispatchTouch(View v, MotionEvent event) {
        // Touches are routed by pointer count: one finger goes to tap detection, two to pinch
        // zoom, and three or more to the activity's own onTouchEvent. The boolean tells the view
        // whether the event was consumed.
        if (event.getPointerCount() == 1) {
            return gestureDetector.onTouchEvent(event);
        } else if (event.getPointerCount() == 2) {
            return scaleDetector.onTouchEvent(event);
        } else {
            return super.onTouchEvent(event);
        }
    }


    /**
     * 设置相机缩放
     */
    private void applyZoom(float currentScale) {
        float zoom = currentScale;
        // The factor keeps growing from the pinch's start, so a factor below the previous one is
        // read as pinching in and subtracted. Example: zoomValue 3, lastScale 1.0, factor 1.1
        // gives 4.1, rounded to 4. A next factor of 1.2 gives 5.2, rounded to 5. A later 0.9 gives
        // 4 - 0.9 = 3.1, rounded to 3. lastScale is never reset between gestures.
        if (lastScale > currentScale) {
            zoom = -currentScale;
        }
        zoom = zoomValue + zoom;
        // zoomValue stores the level the renderer returns, not the value that was requested, so
        // the next step starts from it.
        zoomValue = renderer.setZoomLevel(Math.round(zoom));
        lastScale = currentScale;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The content view is set before any create* hook runs, so those hooks can look up views
        // in the inflated layout.
        setContentView(getLayoutResId());
        glSurfaceView = createGLSurfaceView();
        int version =
                com.faceunity.a.e.b_2.i(this);
        // GLSurfaceView needs the client version set before setRenderer, so this call must stay
        // ahead of the renderer setup.
        glSurfaceView.setEGLContextClientVersion(version);
        renderer = new GLRenderer(this, glSurfaceView, this);
        CameraHelper.init();
        // 设置渲染器
        glSurfaceView.setRenderer(renderer);
        // 设置渲染模式
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        cameraFocus = createCameraFocus();
        hintLayout = createHintLayout();
        zoomSeekBar = createZoomSeekBar();
        // scaleListener and gestureListener are field initializers, so they already exist here
        // even though they are declared further down.
        scaleDetector = new ScaleGestureDetector(this, scaleListener);
        gestureDetector = new GestureDetector(this, gestureListener);
        // initListeners uses the seek bar, the preview and both detectors, so it must run after
        // all of them are assigned.
        initListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        gestureDetector = null;
        scaleDetector = null;
        scaleListener = null;
        gestureListener = null;
    }


    @Override
    protected void onPause() {
        super.onPause();
        // The renderer follows the activity's lifecycle: it is paused here after super.onPause and
        // resumed in onResume after super.onResume.
        renderer.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        renderer.onResume();
    }

    /**
     * These are empty defaults for the CameraCallback events, which subclasses may override.
     */
    @Override
    public void onCameraReady() {

    }

    @Override
    public void onSizeChanged(int width, int height) {

    }

    @Override
    public void onCameraClosed() {

    }

    ScaleGestureDetector.SimpleOnScaleGestureListener scaleListener =
            new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    applyZoom(detector.getScaleFactor());
                    // SimpleOnScaleGestureListener.onScale returns false, so the detector keeps
                    // adding up movement. Each factor is measured from the span where the pinch
                    // began, not from the previous event.
                    return super.onScale(detector);
                }
            };
    GestureDetector.SimpleOnGestureListener gestureListener =
            new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    onTapEvent(e, true);
                    return true;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    onTapEvent(e, false);
                    return true;
                }

                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }
            };
}
