package ru.drarilix.multiversion.photo;

import android.hardware.Camera;
import android.view.ScaleGestureDetector;

import androidx.room.AppRoomOpenHelper;

import java.util.List;

/**
 * The class ZoomScaleListener implements an interface for recording
 * changes in touch-motion during zooming, which occurs when camera view
 * screen is pinched inwards or outwards.
 *
 */
public final class ZoomScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
    /**
     * Object that holds the camera and the current zoom index.
     */
    public final AppRoomOpenHelper owner;
    /**
     * Current zoom factor
     */
    public double curScale;
    /**
     * Maximum zoom factor
     */
    public double maxScale;

    /**
     * Constructor of class ZoomScaleListener.
     *
     * @param c    Object that provides an access to the camera and stores
     *               the current zoom index.
     */
    public ZoomScaleListener(AppRoomOpenHelper c) {
        super();
        this.owner = c;
        curScale = 1;
        maxScale = 1;
    }


    @Override
    public final boolean onScale(ScaleGestureDetector detector) {
        // The accumulated scale is clamped to the range [1, maxScale].
        curScale *= detector.getScaleFactor();
        if (curScale > maxScale) {
            curScale = maxScale;
        }

        if (curScale < 1) {
            curScale = 1.;
        }

        // Camera zoom ratios are in hundredths, so 100 means 1x and 250 means 2.5x.
        List<Integer> ratios = ((Camera) this.owner.configuration).getParameters().getZoomRatios();

        // First zoom index whose ratio reaches the current scale, or the last one
        int i = 0;
        // For example, a curScale of 2.5 picks the first ratio of at least 250; if none reaches
        // it, the last index is used.
        while (true) {
            if (i >= ratios.size()) {
                i = ratios.size() - 1;
                break;
            }
            if (ratios.get(i) >= 100. * curScale) {
                break;
            }
            i++;
        }

        // The chosen index is also stored in owner.version.
        this.owner.version = i;
        Camera.Parameters p = ((Camera) this.owner.configuration).getParameters();
        p.setZoom(this.owner.version);
        ((Camera) this.owner.configuration).setParameters(p);

        return true;
    }

    @Override
    public final boolean onScaleBegin(ScaleGestureDetector detector) {
        Camera camera = (Camera) this.owner.configuration;
        // Returning false here stops the gesture, so onScale never runs without a camera or zoom
        // support.
        if (null == camera) {
            return false;
        }
        Camera.Parameters param = camera.getParameters();

        if (!param.isZoomSupported()) {
            return false;
        }

        List<Integer> ratios = param.getZoomRatios();
        // The ratio at max zoom becomes the upper bound, e.g. 400 gives 4.0. Until this runs,
        // maxScale stays 1.
        maxScale = ratios.get(param.getMaxZoom()) / 100.;

        return true;
    }

    @Override
    public final void onScaleEnd(ScaleGestureDetector detector) {

    }
}
