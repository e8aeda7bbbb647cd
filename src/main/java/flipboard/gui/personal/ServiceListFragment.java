/*
 * Shows one service's menu inside a ContentDrawerView and offers signing out of that service. The
 * arguments from newInstance pick the source: with no page key, the rows come from a
 * SectionListItem parsed from JSON; otherwise they are requested over the network and arrive
 * through ItemsCallback. onCreateView sets serviceId, the toolbar and isGoogleReader, and the
 * options menu and sign-out dialog read them later. Tapping a feed row opens it as a section, and
 * tapping a folder row opens another listing.
 */
package flipboard.gui.personal;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.FlipboardFragment;
import flipboard.gui.ContentDrawerView;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.dialog.DialogActionListener;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.section.SectionNavigator;
import flipboard.model.ConfigService;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.SectionListItem;
import flipboard.model.WebLink;
import flipboard.service.AccountManager;
import flipboard.service.FlipboardManager;
import flipboard.util.ContentNavigator;
import flipboard.util.DebugLog;

import core.json.JsonUtil;
import core.res.IdRes;
import core.res.LayoutRes;
import core.res.ResString;
import core.util.StringFormatter;

public class ServiceListFragment extends FlipboardFragment implements AdapterView.OnItemClickListener  {

    private FLToolbar toolbar;
    private ListView menuList;
    private boolean isGoogleReader;
    /**
     * Set in onCreateView from the "service_id" argument.
     */
    String serviceId;

    /**
     * Stores the values under the keys onCreateView reads back; json is used only when pageKey is
     * empty.
     */
    public static ServiceListFragment newInstance(String serviceId, String pageKey, String title, String json) {
        Bundle args = new Bundle();
        args.putString("service_id", serviceId);
        args.putString("pageKey", pageKey);
        args.putString("title", title);
        args.putString("sectionListItem", json);
        ServiceListFragment fragment = new ServiceListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        FlipboardActivity activity = getFlipboardActivity();
        if (activity != null) {
            // The toolbar is found in onCreateView, which runs before onActivityCreated in the
            // fragment lifecycle.
            activity.setSupportActionBar(toolbar);
        }
    }

    public void confirmSignOut() {
        // While the manager reports busy, no dialog is shown at all.
        if (FlipboardManager.getInstance().isBusy()) {
            return;
        }

        ConfigService configService = FlipboardManager.getInstance().getConfigService(serviceId);
        final String serviceName = configService.getName();

        final FlipboardActivity activity = (FlipboardActivity) getActivity();
        FLAlertDialogFragment dialog = new FLAlertDialogFragment();

        dialog.setNegativeTextRes(ResString.cancel_button);
        // isGoogleReader can be true only when the fragment loaded by page key; Google Reader gets
        // remove wording instead of sign-out wording.
        if (isGoogleReader) {
            dialog.setTitle(activity.getString(ResString.confirm_remove_gr_title));
            dialog.setMessage(activity.getString(ResString.confirm_remove_gr_msg));
            dialog.setPositiveTextRes(ResString.remove_button);
            dialog.setListener(new DialogActionListener() {
                @Override
                public void onPositiveClick(DialogFragment dialog) {
                    dialog.dismiss();
                    FlipboardManager.getInstance().signOutOfService(serviceId);
                    getActivity().finish();
                }
            });

        } else {
            String title = StringFormatter.format(activity.getString(ResString.confirm_sign_out_title_format), serviceName);
            dialog.setTitle(title);
            dialog.setPositiveTextRes(ResString.sign_out);

            // The flipboard account gets its own message, and its positive action finishes the
            // activity before signing out. The other services sign out first and then finish.
            if (serviceId != null && serviceId.equals("flipboard")) {
                dialog.setMessageRes(ResString.confirm_sign_out_msg_flipboard);

                dialog.setListener(new DialogActionListener() {
                    @Override
                    public void onPositiveClick(DialogFragment dialog) {
                        dialog.dismiss();
                        activity.finish();
                        FlipboardManager.getInstance().signOutOfFlipboard(getActivity());
                    }
                });

            } else {
                String message = StringFormatter.format(activity.getString(ResString.confirm_sign_out_msg_format), serviceName);
                dialog.setMessage(message);
                dialog.setListener(new DialogActionListener() {
                    @Override
                    public void onPositiveClick(DialogFragment dialog) {
                        dialog.dismiss();
                        FlipboardManager.getInstance().signOutOfService(serviceId);
                        getActivity().finish();
                    }
                });
            }

        }

        // The "sign_out" tag names the dialog in the activity's fragment manager.
        dialog.show(activity.getSupportFragmentManager(), "sign_out");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows are cast to SectionListItem. A type other than "feed" or "folder" does nothing.
        SectionListItem item = (SectionListItem) menuList.getItemAtPosition(position);
        if (item.type.equals("feed")) {
            SectionNavigator.fromItem(item).open(view.getContext(), "toc");
        } else if (item.type.equals("folder")) {
            ConfigService service = FlipboardManager.getInstance().getConfigService(item.getService());

            // A folder without a page key is opened from the item itself; with one, that page key
            // is opened under the item's title.
            if (item.pageKey == null) {
                ContentNavigator.open(getActivity(), service, item);
            } else {
                ContentNavigator.open(getActivity(), service, item.pageKey, item.getTitle());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        ContentDrawerView view = (ContentDrawerView) View.inflate(getActivity(), LayoutRes.content_drawer_menu, null);

        toolbar = (FLToolbar) view.findViewById(IdRes.toolbar);
        menuList = (ListView) view.findViewById(IdRes.menu_list_common);
        setHasOptionsMenu(true);

        Bundle arguments = getArguments();
        serviceId = arguments.getString("service_id");
        ConfigService service = FlipboardManager.getInstance().getConfigService(serviceId);
        menuList.setOnItemClickListener(this);

        String sectionTitle = arguments.getString("title");
        // A missing or empty page key builds the menu from the parsed item, sends no request and
        // leaves isGoogleReader false.
        if (TextUtils.isEmpty(arguments.getString("pageKey"))) {
            toolbar.setTitle(sectionTitle);

            // No pageKey, so the menu is built from the passed section list item.
            SectionListItem sectionListItem = JsonUtil.fromJson(arguments.getString("sectionListItem"), SectionListItem.class);
            // JSON that parses to null leaves the menu empty.
            if (sectionListItem != null) {
                for (ContentDrawerListItem child : sectionListItem.getChildren()) {
                    view.adapter.add(child);
                }
            }
        } else {
            // A missing title falls back to the service's name.
            String title = sectionTitle == null ? service.getName() : sectionTitle;
            toolbar.setTitle(title);

            // Load Content
            isGoogleReader = serviceId.equals("googlereader");
            // Results come later through ItemsCallback, so the view is returned before they
            // arrive.
            loadItems(view, service, arguments.getString("pageKey"));
        }

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing removes items added by super or by earlier calls, so the links are not added
        // twice.
        menu.clear();

        // Custom Menu
        final SparseArray<String> urlsByHash = new SparseArray<>();
        for (WebLink link : FlipboardManager.getInstance().getAccountManager().getWebLinks(serviceId)) {
            menu.add(link.getTitle());
            urlsByHash.put(link.getTitle().hashCode(), link.getUrl());
        }
        // Sign out option
        int resource = isGoogleReader ? ResString.remove_button : ResString.sign_out;
        // A fixed id tells sign-out apart from the link items, which are added without ids.
        menu.add(0, IdRes.menu_sign_out, 0, resource);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == IdRes.menu_sign_out) {
                    confirmSignOut();
                    return true;
                }
                // An item with no title, or a title hash that matches no link, falls through to
                // false.
                String url = item.getTitle() == null ? null : urlsByHash.get(item.getTitle().hashCode());
                if (url != null) {
                    DebugLog.openUrl(getActivity(), url, false);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * ItemsCallback fills the given view when the request finishes.
     */
    private void loadItems(ContentDrawerView view, ConfigService service, String pageKey) {
        AccountManager accountManager = FlipboardManager.getInstance().getAccountManager();
        FlipboardManager.getInstance().getNetworkClient().requestSectionList(accountManager, service, pageKey, new ItemsCallback(this, view, service));
    }
}
