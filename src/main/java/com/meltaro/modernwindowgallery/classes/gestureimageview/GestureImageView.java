/*
 * Holds one Matrix as the picture's transform: a ScaleGestureDetector scales it about the fingers'
 * focus point, and single-finger moves translate it by the distance from lastX and lastY.
 * onTouchEvent feeds every event to the detector first, then handles dragging, and each change is
 * pushed to the view with setImageMatrix.
 */
package com.meltaro.modernwindowgallery.classes.gestureimageview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image view that zooms its picture with a pinch and moves it with a drag. The first touch
 * takes over the picture as its scale type shows it.
 */
public class GestureImageView extends ImageView {
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float lastX, lastY;

    public GestureImageView(Context context) {
        super(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Each scale factor is relative to the previous event, so post-multiplying
                // accumulates the zoom: 1.1 twice gives 1.21.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getScaleType() != ScaleType.MATRIX && getDrawable() != null) {
            // FILL stretches each axis on its own: a 600x400 drawable in a 1200x1200 view gets an
            // x scale of 2 and a y scale of 3.
            matrix.setRectToRect(new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.FILL);
            setScaleType(ScaleType.MATRIX);
            setImageMatrix(matrix);
        }
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress()) {
                    // A drag from (50,50) to (90,70) shifts the picture by 40 across and 20 down.
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    setImageMatrix(matrix);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Go on from a finger that stays down.
                int stays = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(stays);
                lastY = event.getY(stays);
                return true;
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
