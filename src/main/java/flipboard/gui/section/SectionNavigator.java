/*
 * Builds the intent that opens SectionActivity for one section id, taken from a list item's remote
 * id or given directly. The id goes in the "sid" extra and the caller's origin in "nav_from";
 * openSection uses the application context and always passes "section" as the origin.
 */
package flipboard.gui.section;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import flipboard.model.SectionListItem;
import flipboard.service.FlipboardManager;

/** Opens a section in its own screen. */
public class SectionNavigator {
    private final String sectionId;

    private SectionNavigator(String sectionId) {
        this.sectionId = sectionId;
    }

    public static SectionNavigator fromItem(SectionListItem item) {
        return new SectionNavigator(item.remoteid);
    }

    public static void openSection(String remoteid) {
        new SectionNavigator(remoteid).open(FlipboardManager.getInstance().getAppContext(), "section");
    }

    public void open(Context context, String navFrom) {
        Intent intent = new Intent(context, SectionActivity.class).putExtra("sid", sectionId).putExtra("nav_from", navFrom);
        // A context that is not an activity, such as the application context openSection passes,
        // cannot start an activity without asking for a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
