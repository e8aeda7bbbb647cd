package flipboard.app.flipping;

import android.view.View;

/** A page of the item detail screen. */
public interface DetailPage {
    View getView();
}
