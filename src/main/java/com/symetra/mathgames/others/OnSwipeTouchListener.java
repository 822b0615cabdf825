/*
 * Turns touches on a view into swipe callbacks: onTouch hands each event to a GestureDetector, and
 * its inner listener measures each fling and calls one of four overridable methods. A direction
 * fires only when the fling's longer axis moved more than SWIPE_THRESHOLD and its speed on that
 * axis passed SWIPE_VELOCITY_THRESHOLD; any other fling returns false and calls nothing.
 */
package com.symetra.mathgames.others;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns a fling on a view into a swipe in one of four directions. Subclasses override the swipe
 * methods they need.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    /**
     * Minimum travel along the longer axis; the comparison is strict, so a fling of exactly 100
     * does not count.
     */
    private static final int SWIPE_THRESHOLD = 100;
    /**
     * Minimum fling speed along the same axis, compared with the velocity GestureDetector passes
     * to onFling.
     */
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returns whether the detector handled the event; since onDown returns true, the down is
        // reported as handled, so the view keeps getting the moves and the up that end in a fling.
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * The four swipe methods are empty, so a subclass overrides only the directions it handles.
     */
    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }

    public void onSwipeUp() {
    }

    public void onSwipeDown() {
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Claiming the down event is what lets the rest of the gesture reach the detector;
            // returning false would end it before any fling.
            return true;
        }

        /**
         * The longer axis of the fling picks the direction; a short or slow fling is no swipe.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The fling's starting event may be absent, and then no distance can be measured.
            if (e1 == null) {
                return false;
            }
            float diffX = e2.getX() - e1.getX();
            float diffY = e2.getY() - e1.getY();
            // Example: diffX -300 and diffY 20 is horizontal and, being negative, a left swipe;
            // equal magnitudes fall to the vertical branch.
            if (Math.abs(diffX) > Math.abs(diffY)) {
                if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                    if (diffX > 0) {
                        onSwipeRight();
                    } else {
                        onSwipeLeft();
                    }
                    return true;
                }
            } else if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                // Screen y grows downward, so a positive diffY is a swipe down.
                if (diffY > 0) {
                    onSwipeDown();
                } else {
                    onSwipeUp();
                }
                return true;
            }
            // The longer axis was too short or too slow.
            return false;
        }
    }
}
