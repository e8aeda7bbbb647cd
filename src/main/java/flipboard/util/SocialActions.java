/*
 * Opens an item's social views: the first image of an album in DetailActivity, a bottom sheet
 * listing its comments, or the magazine flip sheet. The comment sheet is built in code, with a
 * title row followed by one row per comment; flipping goes straight to
 * ContentActions.openSectionFlip.
 */
package flipboard.util;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import core.app.R;
import flipboard.activities.DetailActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.activities.ItemActivity;
import flipboard.model.Comment;
import flipboard.model.FeedItem;
import flipboard.service.Section;

/** The social actions on an item: its album, its comments, flipping it. */
public final class SocialActions {
    private SocialActions() {
    }

    /** Shows the album's first image on its own. */
    public static void openAlbum(FeedItem album, Activity activity, String navFrom) {
        // Items are checked in album order and the first one with an image is opened; an album
        // without one opens nothing.
        for (FeedItem item : album.getItems()) {
            if (item.image != null) {
                activity.startActivity(new Intent(activity, DetailActivity.class)
                        .putExtra("detail_image_url", item.image.getBestUrl())
                        .putExtra("flipboard_nav_from", navFrom));
                return;
            }
        }
    }

    /** A sheet listing the item's comments. */
    public static void showComments(FeedItem item, Section section, Activity activity, String navFrom, boolean fromSocialBar) {
        BottomSheetDialog sheet = new BottomSheetDialog(activity);
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        // setPadding takes pixels, so these values are not scaled by screen density.
        list.setPadding(48, 24, 48, 48);
        list.addView(text(activity, activity.getString(R.string.comments_title), 20));
        for (Comment comment : item.getComments()) {
            // Each comment shows as its author's display name, a colon and its text.
            list.addView(text(activity, comment.getAuthorDisplayName() + ": " + comment.getText(), 16));
        }
        sheet.setContentView(list);
        sheet.show();
    }

    private static TextView text(Activity activity, String text, int size) {
        TextView view = new TextView(activity);
        view.setText(text);
        // The int size is read as scaled pixels (sp).
        view.setTextSize(size);
        view.setPadding(0, 16, 0, 16);
        return view;
    }

    /** Flips the item into one of the user's magazines. */
    public static void showFlipUI(FlipboardActivity activity, View anchor, Section section, FeedItem item, String navFrom, String caption) {
        ContentActions.openSectionFlip(activity, anchor, section, item, navFrom, caption);
    }
}
