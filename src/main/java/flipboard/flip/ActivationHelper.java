package flipboard.flip;

import android.view.View;
import android.view.ViewGroup;

import flipboard.toolkit.ui.Activatable;

/** Passes a page's active state to the Activatable views in it. */
public class ActivationHelper {
    public static void setActive(View view, boolean active) {
        if (view instanceof Activatable) {
            ((Activatable) view).onActiveChanged(active);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setActive(group.getChildAt(i), active);
            }
        }
    }
}
