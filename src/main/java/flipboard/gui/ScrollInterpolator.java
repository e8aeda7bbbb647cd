package flipboard.gui;

import android.view.animation.Interpolator;

/** Quintic ease-out, the curve ViewPager uses for its own scrolls. */
public class ScrollInterpolator implements Interpolator {
    public static final ScrollInterpolator INSTANCE = new ScrollInterpolator();

    @Override
    public float getInterpolation(float t) {
        t -= 1.0f;
        return t * t * t * t * t + 1.0f;
    }
}
