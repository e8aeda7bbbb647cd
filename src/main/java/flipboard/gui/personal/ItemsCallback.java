/*
 * Receives a section list request's result. A failed or empty result shows the no-items message.
 * Otherwise the items, the page key and, for the flipboard service only, that account are handed
 * to an ItemsUpdater posted to the main thread.
 */
package flipboard.gui.personal;

import flipboard.gui.ContentDrawerView;
import flipboard.model.ConfigService;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.SectionListResult;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.service.NetworkClient;

import core.res.ResString;

import java.util.List;

class ItemsCallback implements NetworkClient.SectionListCallback {
    final ContentDrawerView view;
    final ConfigService service;

    ItemsCallback(ServiceListFragment fragment, ContentDrawerView view, ConfigService service) {
        this.view = view;
        this.service = service;
    }

    @Override
    public void onSuccess(SectionListResult result) {
        List<ContentDrawerListItem> items = result.getItems();
        if (items == null || items.isEmpty()) {
            view.showEmptyMessage(ResString.no_items, false);
        } else {
            // Only the "flipboard" service passes its account, which ItemsUpdater adds ahead of
            // the items.
            if (service.id.equals("flipboard")) {
                Account account = FlipboardManager.getInstance().getAccountManager().getAccount("flipboard");
                postItems(items, result.pageKey, account);
            } else {
                postItems(items, result.pageKey, null);
            }
        }
    }

    @Override
    public void onFailure(String errorMessage) {
        // A failure shows the same message as an empty list, and the error text is not displayed.
        view.showEmptyMessage(ResString.no_items, false);
    }

    /**
     * The adapter is changed by ItemsUpdater on the main thread rather than directly in this
     * callback.
     */
    void postItems(final List<ContentDrawerListItem> items, final String pageKey, final Account account) {
        FlipboardManager.getInstance().postToMainThread(new ItemsUpdater(this, account, pageKey, items));
    }
}
