/*
 * Runs a combined move-and-resize animation on one view. Callers fill a MoveViewModel through its
 * setters, then pass it to moveViewWithScale. That method turns the start and end sizes into scale
 * factors and pairs a scale with an equally long translation in one AnimationSet. It then starts
 * the set on the model's view, which must be set. When isReversed is true the set uses
 * ReverseInterpolator, so the same model plays backwards.
 */
package com.prisator.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public final class AnimationUtils {

	private AnimationUtils() {}
	
    public static void moveViewWithScale(final MoveViewModel model) {
        int duration = 400;
        // Reversed runs are shorter, at 300 ms instead of 400 ms.
        if (model.isReversed)
            duration = 300;

        AnimationSet set = new AnimationSet(true);
        TranslateAnimation translate = new TranslateAnimation(model.fromX, model.toX, model.fromY, model.toY);
        translate.setDuration(duration);
        // Scale factors are target size over source size. For example, 200x100 shrinking to 100x50
        // gives 0.5 and 0.5. A zero source size gives Infinity or NaN from float division, not an
        // exception.
        final float scaleX = (float) model.toWidth / (float) model.fromWidth;
        final float scaleY = (float) model.toHeight / (float) model.fromHeight;

        // The pivot is ABSOLUTE 0.5 px from the left and top edges, so the view scales about its
        // top-left corner while the translation moves it.
        ScaleAnimation scaleAni = new ScaleAnimation(1, scaleX, 1, scaleY, Animation.ABSOLUTE,
                 0.5f, Animation.ABSOLUTE, 0.5f);
        scaleAni.setDuration(duration);
        set.addAnimation(scaleAni);
        set.addAnimation(translate);
        // AnimationSet(true) shares its interpolator, so this reverses both the scale and the
        // move.
        if (model.isReversed)
            set.setInterpolator(new ReverseInterpolator());
        set.setAnimationListener(model.animationListener);
        model.v.startAnimation(set);
    }
    
    public static class MoveViewModel {
        View v;
        int fromWidth;
        int fromHeight;
        int toWidth;
        int toHeight;
        float fromX;
        float toX;
        float fromY;
        float toY;
        Animation.AnimationListener animationListener;
        /**
         * No setter exists for this field. Being package-private, it can be set only from code in
         * com.prisator.util.
         */
        boolean isReversed = false;

        public void setV(View v) {
            this.v = v;
        }

        public void setFromWidthHeight(int fromWidth, int fromHeight) {
            this.fromWidth = fromWidth;
            this.fromHeight = fromHeight;
        }

        public void setToWidthHeight(int toWidth, int toHeight) {
            this.toWidth = toWidth;
            this.toHeight = toHeight;
        }

        public void setFromXAndY(float fromX, float fromY) {
            this.fromX = fromX;
            this.fromY = fromY;
        }

        public void setToXAndY(float toX, float toY) {
            this.toX = toX;
            this.toY = toY;
        }

        public void setAnimationListener(Animation.AnimationListener animationListener) {
            this.animationListener = animationListener;
        }
    }
    
    public static class ReverseInterpolator implements Interpolator {

        public ReverseInterpolator() {

        }

        @Override
        public float getInterpolation(float input) {
            // Maps progress t to 1 - t for t in [0,1]. For example, 0.25 becomes 0.75, so a
            // reversed set starts at the target position and size and ends at the source.
            return Math.abs(input - 1f);
        }
    }
}
