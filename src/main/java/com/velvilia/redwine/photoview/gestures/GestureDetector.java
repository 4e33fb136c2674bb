/*
 * Contract for touch handlers that report whether they are scaling and pass gestures to an
 * OnGestureListener.
 */
package com.velvilia.redwine.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    void setOnGestureListener(OnGestureListener listener);

}
