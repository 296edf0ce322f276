/*
 * Touch listener that flags a horizontal swipe once the finger has moved more than 60 pixels
 * sideways from where it went down. Callers query swipeDetected or getAction to decide whether the
 * gesture was a swipe.
 */
package com.obsatix.xiaoniu.cust;

import android.view.MotionEvent;
import android.view.View;

public class HomeLVSwipeDetector implements View.OnTouchListener {
    
    private static final int HORIZONTAL_MIN_DISTANCE = 60;
    private float downX;
    private float upX;
    
    public enum Action {
        HORIZTONTAL,
        None    // when no action was detected
    }
    
    private Action mSwipeDetected = Action.None;

    public boolean swipeDetected() {
        return mSwipeDetected != Action.None;
    }
    
    public Action getAction() {
        return mSwipeDetected;
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean processed=false;
        
        // Up and cancel events fall through unchanged, so the last move's result can still be read
        // after the finger lifts.
        switch (event.getAction()){
        case MotionEvent.ACTION_DOWN:{
            downX = event.getX();
            // Each new press clears the earlier result.
            mSwipeDetected = Action.None;
            break;
        }
        case MotionEvent.ACTION_MOVE:{
            upX = event.getX();
            // Only the x distance counts, in either direction. Going down at 200 and moving to 130
            // gives 70, which is over 60, so the swipe is flagged and the event consumed; at 160
            // the distance is 40 and the state resets to None.
            float deltaX = downX - upX;
            
            if (Math.abs(deltaX) > HORIZONTAL_MIN_DISTANCE) {
                mSwipeDetected = Action.HORIZTONTAL;
                processed=true;
            }else
                mSwipeDetected = Action.None;
            break;
        }
        
        }
        
        return processed;
    }
}
