package flipboard.app.flipping;

import android.view.View;

/** A detail page made of one view. */
public class SimpleDetailPage implements DetailPage {
    private final View view;

    public SimpleDetailPage(View view) {
        this.view = view;
    }

    @Override
    public View getView() {
        return view;
    }
}
