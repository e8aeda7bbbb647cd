package flipboard.gui;

import android.view.View;

/** One page of the phone home's bottom navigation. */
public interface PagePresenter {
    View getView();

    void activate(String navFrom);

    void deactivate();
}
