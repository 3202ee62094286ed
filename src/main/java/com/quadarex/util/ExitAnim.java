/*
 * Animates a view that collapses around its centre over 500 ms. The view first widens while it
 * flattens, then narrows to nothing, and setFillAfter keeps the collapsed result on screen.
 */
package com.quadarex.util;

import android.graphics.Matrix;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ExitAnim extends Animation{
    private int centerX;
    
    private int centerY;
    
    @Override
    public void initialize(int width, int height, int parentWidth,
            int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        setDuration(500);
        setFillAfter(true);
        // The pivot is the view's own centre, so the view scales towards its middle rather than
        // its top-left corner.
        centerX = width / 2;
        centerY = height / 2;
        setInterpolator(new AccelerateDecelerateInterpolator());
    }
 
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        final Matrix matrix = t.getMatrix();
        // The two phases meet at t=0.8 without a jump. Here x scales by 1+0.625*0.8 = 1.5 and y by
        // 1-1+0.01 = 0.01, and the else branch gives 7.5*0.2 = 1.5 and 0.01; after that, x reaches
        // 0 at t=1. The 0.01 keeps the y scale above zero.
        if(interpolatedTime < 0.8){
            matrix.preScale(1.0f+0.625f*interpolatedTime, 1.0f-interpolatedTime/0.8f+0.01f, centerX, centerY);
        }else{
            matrix.preScale((float)7.5*(1.0f-interpolatedTime), (float)0.01, centerX, centerY);
        }
    }
}
