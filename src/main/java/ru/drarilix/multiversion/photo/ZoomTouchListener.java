package ru.drarilix.multiversion.photo;

import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Touch listener for the camera preview.
 * Passes events to the scale gesture detector for zooming and performs a click
 * only if no multi-touch (scale) gesture was detected during the touch.
 */
public final class ZoomTouchListener implements View.OnTouchListener {

    public final ScaleGestureDetector zoomDetector;
    public boolean multiTouchDetected;

    /**
     * Constructor.
     *
     * @param zoomDetector Detector of the scale gesture
     */
    public ZoomTouchListener(final ScaleGestureDetector zoomDetector) {
        this.zoomDetector = zoomDetector;
        this.multiTouchDetected = false;
    }

    @Override
    public final boolean onTouch(final View view, final MotionEvent motionEvent) {
        // While a photo is being taken, events are left unconsumed and zoom and click are ignored.
        if (CameraActivity.takingPhoto){
            return false;
        }

        // The detector gets every event before the switch, so it can follow the whole pinch.
        zoomDetector.onTouchEvent(motionEvent);
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // The flag only accumulates during a gesture; once set, the click at ACTION_UP is
                // suppressed.
                this.multiTouchDetected |= motionEvent.getPointerCount() > 1;
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                this.multiTouchDetected |= motionEvent.getPointerCount() > 1;
            }
            break;
            case MotionEvent.ACTION_UP: {
                if (!this.multiTouchDetected) {
                    view.performClick();
                }
                // Reset on UP and CANCEL so each new touch sequence starts without multi-touch.
                this.multiTouchDetected = false;
            }
            break;
            case MotionEvent.ACTION_CANCEL: {
                this.multiTouchDetected = false;
            }
            break;
        }
        // Consuming the event keeps the following MOVE and UP events coming to this listener.
        return true;
    }
}
