/*
 * Puts an item into one of the user's magazines through a bottom sheet, or hands its title and
 * share address to the system share chooser. The flip path builds an ActionSheetBuilder row per
 * magazine; a tap sends the flip to the server on an I/O thread and handles the result on the main
 * thread, adding the item to the magazine's local section and showing a toast. Errors are logged
 * and shown as a network error toast.
 */
package flipboard.util;

import android.content.Intent;
import android.view.View;

import java.util.Collections;

import core.app.R;
import flipboard.activities.FlipboardActivity;
import flipboard.activities.ItemActivity;
import flipboard.gui.ToastHelper;
import flipboard.model.FeedItem;
import flipboard.model.Magazine;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/** Acting on an item: flipping it into a magazine, sharing it. */
public final class ContentActions {
    private static final FlipboardLog log = FlipboardLog.create("content-actions");

    private ContentActions() {
    }

    /** A sheet of the user's magazines ([caption] under its title); the one picked gets the item on the content server. */
    public static void openSectionFlip(FlipboardActivity activity, View anchor, Section section, FeedItem item, String navFrom, String caption) {
        FlipboardManager manager = FlipboardManager.getInstance();
        String header = activity.getString(R.string.flip_into);
        // The header is the flip_into string alone, or that string followed by a middle dot and
        // the caption when one is given.
        ActionSheetBuilder sheet = ActionSheetBuilder.create(activity).setHeader(caption != null ? header + " · " + caption : header);
        // With no magazines the sheet shows only its header.
        for (Magazine magazine : manager.getUser().getMagazines()) {
            sheet.addItem(magazine.getTitle(), null, activity.getColor(android.R.color.black), () -> {
                manager.getNetworkManager().getClient().flipItem(magazine.getRemoteid(), item.getId())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(result -> {
                            // The item is added locally only when the section manager already
                            // holds the magazine's section; otherwise only the toast follows.
                            Section target = manager.getSectionManager().findSection(magazine.getRemoteid());
                            if (target != null) {
                                target.addItems(Collections.singletonList(item));
                            }
                            ToastHelper.showMessage(activity, activity.getString(R.string.flipped_into_format, magazine.getTitle()));
                        }, error -> {
                            log.error(error);
                            ToastHelper.showError(activity, activity.getString(R.string.network_not_available));
                        });
                // The Kotlin action type returns Unit, so a Java lambda has to return
                // Unit.INSTANCE.
                return kotlin.Unit.INSTANCE;
            });
        }
        sheet.show();
    }

    /** The system share sheet with the item's title and address (the screen's share address when it shows the item). */
    public static void shareItem(FlipboardActivity activity, FeedItem item, Section section, String navFrom) {
        String url = ItemActivity.shareUrl(activity, item);
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, item.getTitle())
                .putExtra(Intent.EXTRA_TEXT, url);
        // createChooser shows the system picker titled with share_item instead of opening a
        // default app.
        activity.startActivity(Intent.createChooser(send, activity.getString(R.string.share_item)));
    }
}
