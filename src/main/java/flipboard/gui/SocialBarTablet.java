/*
 * A horizontal bar built in code that starts hidden as a whole, holding an origin button, which is
 * hidden at first, followed by comment, flip and share buttons. setItem rebinds the three action
 * buttons to an item and section and shows or hides them together. showOriginSection labels the
 * first button and shows it; a tap opens that section by its id.
 */
package flipboard.gui;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import core.app.R;
import flipboard.activities.FlipboardActivity;
import flipboard.gui.section.SectionNavigator;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.util.ContentActions;
import flipboard.util.SocialActions;

/** The tablet detail page's bar: the section the item was opened from, and comment, flip and share. */
public class SocialBarTablet extends LinearLayout {
    private final Button origin;
    private final Button comments;
    private final Button flip;
    private final Button share;

    public SocialBarTablet(Context context) {
        super(context);
        setVisibility(GONE);
        // Added first so the origin button always sits before the actions; its label is set later
        // by showOriginSection.
        origin = addButton(null);
        origin.setVisibility(GONE);
        comments = addButton(context.getString(R.string.comments_title));
        flip = addButton(context.getString(R.string.flip_item));
        share = addButton(context.getString(R.string.share_item));
    }

    private Button addButton(String text) {
        Button button = new Button(getContext());
        button.setText(text);
        addView(button);
        return button;
    }

    public void setItem(FeedItem item, Section section, boolean showActions) {
        // The bar's context must be a FlipboardActivity, or this cast fails.
        FlipboardActivity activity = (FlipboardActivity) getContext();
        comments.setOnClickListener(v -> SocialActions.showComments(item, section, activity, "detail", false));
        flip.setOnClickListener(v -> ContentActions.openSectionFlip(activity, v, section, item, "detail", null));
        share.setOnClickListener(v -> ContentActions.shareItem(activity, item, section, "detail"));
        // The origin button is left untouched and keeps whatever state showOriginSection gave it.
        int visibility = showActions ? VISIBLE : GONE;
        comments.setVisibility(visibility);
        flip.setVisibility(visibility);
        share.setVisibility(visibility);
    }

    /** A button back to [section], titled [title] or the section's title. */
    public void showOriginSection(Section section, String navFrom, String title) {
        origin.setText(getResources().getString(R.string.open_origin_section_format, title != null ? title : section.getTitle()));
        // Each call replaces both the label and the target section of the same button.
        origin.setOnClickListener(v -> SectionNavigator.openSection(section.getSectionId()));
        origin.setVisibility(View.VISIBLE);
    }
}
