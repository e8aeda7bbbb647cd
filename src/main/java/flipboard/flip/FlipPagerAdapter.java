package flipboard.flip;

import androidx.viewpager.widget.PagerAdapter;

/** Adapter giving a FlipView its pages; each page is instantiated into its own FlipPage container. */
public abstract class FlipPagerAdapter extends PagerAdapter {
}
