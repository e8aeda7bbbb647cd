/*
 * Main-thread step that appends loaded results to the drawer. The account goes in first when
 * present, then the page key is set, then each item is added in list order. items must not be
 * null.
 */
package flipboard.gui.personal;

import flipboard.model.ContentDrawerListItem;
import flipboard.service.Account;

import java.util.List;

class ItemsUpdater implements Runnable {
    final ItemsCallback callback;
    final Account account;
    final String pageKey;
    final List<ContentDrawerListItem> items;

    ItemsUpdater(ItemsCallback callback, Account account, String pageKey, List<ContentDrawerListItem> items) {
        this.callback = callback;
        this.account = account;
        this.pageKey = pageKey;
        this.items = items;
    }

    @Override
    public void run() {
        if (account != null) {
            callback.view.adapter.add(account);
        }
        callback.view.setPageKey(pageKey);
        for (ContentDrawerListItem item : items) {
            callback.view.adapter.add(item);
        }
    }
}
