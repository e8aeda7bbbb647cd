/*
 * Lists social services as an accounts screen: services already signed in go under a "your
 * accounts" header, and services that can still be added go under an add-account header. The
 * service list comes from services.json through ServiceFileLoader. onLoaded parses the file, keeps
 * the services in configServices and posts the built rows to the main thread. Account added or
 * removed events rebuild the rows from that saved list. Tapping a signed-in service opens its
 * lists; tapping any other starts login, first asking for confirmation when an anonymous user taps
 * twitter.
 */
package flipboard.gui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.FlipboardPageFragment;
import flipboard.activities.ServiceLoginActivity;
import flipboard.gui.ServiceListAdapter;
import flipboard.gui.ToastHelper;
import flipboard.gui.dialog.DialogActionListener;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.model.ConfigService;
import flipboard.model.ConfigServices;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.ContentDrawerListItemBase;
import flipboard.model.ContentDrawerListItemHeader;
import flipboard.service.Account;
import flipboard.service.AccountAddedEvent;
import flipboard.service.AccountManager;
import flipboard.service.AccountRemovedEvent;
import flipboard.service.FlipboardManager;
import flipboard.service.ServiceEvent;
import flipboard.service.ServiceFileLoader;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.ContentNavigator;
import flipboard.util.FeatureFlags;
import flipboard.util.FlipboardLog;

import core.json.JsonUtil;
import core.res.LayoutRes;
import core.res.ResString;
import base.toolbox.rx.LifecycleBinder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SocialNetworksFragment extends FlipboardPageFragment implements ServiceFileLoader.FileLoadListener, AdapterView.OnItemClickListener {
    private static FlipboardLog LOG = FlipboardLog.create("social_networks");
    private ListView listView;
    ServiceListAdapter adapter;
    /**
     * The last list parsed by onLoaded; null until the first load.
     */
    List<ConfigService> configServices;
    private ServiceFileLoader servicesLoader;
    private boolean isTab;

    /**
     * isTab is read back in onCreate and only controls usage logging when the fragment becomes
     * visible.
     */
    public static SocialNetworksFragment newInstance(boolean isTab) {
        SocialNetworksFragment fragment = new SocialNetworksFragment();
        Bundle args = new Bundle();
        args.putBoolean("argument_is_tab", isTab);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        servicesLoader.removeListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = (ListView) inflater.inflate(LayoutRes.left_drawer_listview, null);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        return listView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FlipboardActivity activity = getFlipboardActivity();
        if (activity == null) {
            return;
        }

        // The adapter starts empty, and rows arrive once the file loads.
        adapter = new ServiceListAdapter(activity, null, null);
        listView.setAdapter(adapter);

        // This fragment is the load listener, so onLoaded or onLoadFailed reports the outcome.
        servicesLoader = FlipboardManager.getInstance().loadFile("services.json", this);
        listView.setOnItemClickListener(this);

        // Rebuilds the list whenever an account is added or removed. Events are delivered on the
        // main thread and bound to this fragment through LifecycleBinder.
        AccountManager.eventBus.events()
                .filter(new Predicate<ServiceEvent>() {
                    @Override
                    public boolean test(ServiceEvent serviceEvent) {
                        return serviceEvent instanceof AccountAddedEvent || serviceEvent instanceof AccountRemovedEvent;
                    }
                })
                .compose(LifecycleBinder.<ServiceEvent>bind(this))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<ServiceEvent>() {

                    @Override
                    public void accept(ServiceEvent serviceEvent) {
                        // Reuses the services list saved by the last onLoaded; until the first,
                        // onLoaded builds the list itself.
                        if (configServices != null) {
                            adapter.setItems(buildItems(configServices));
                        }
                    }
                })
                .subscribe();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTab = getArguments().getBoolean("argument_is_tab");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Logs an enter event for the accounts list only when the fragment is a tab and visible.
        if (isTab && isVisibleToUser) {
            UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.toc)
                    .set(UsageEvent.CommonEventData.type, "accounts")
                    .submit();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        final ConfigService service = (ConfigService) adapter.getItem(position);

        AccountManager accountManager = FlipboardManager.getInstance().getAccountManager();
        final Account account = accountManager.getAccount(service.id);
        if (account == null) {
            // Only an anonymous user tapping twitter sees the dialog; choosing not now starts
            // nothing.
            if (accountManager.isAnonymous() && "twitter".equals(service.id)) {
                String message = String.format(getString(ResString.create_account_from_social_network_by_continuing), service.getName());
                FLAlertDialogFragment dialog = new FLAlertDialogFragment();
                dialog.setMessage(message);
                dialog.setPositiveTextRes(ResString.ok_button);
                dialog.setNegativeTextRes(ResString.not_now_button);
                dialog.setListener(new DialogActionListener() {
                    @Override
                    public void onPositiveClick(DialogFragment alertDialogFragment) {
                        startLogin(service);
                    }
                });
                dialog.show(getParentFragmentManager(), "alert_dialog");
            } else {
                startLogin(service);
            }
        } else {
            // An existing account opens its lists by page key, e.g. "getMyLists?service=twitter".
            String pageKey = "getMyLists?service=" + service.id;
            ContentNavigator.open(getActivity(), service, pageKey, null);
        }
    }

    @Override
    public void onLoaded(String path, byte[] buffer, boolean fromCache) throws IOException {
        ConfigServices servicesList = JsonUtil.fromJson(buffer, ConfigServices.class);
        // An unparseable file is reported by throwing IOException, and configServices keeps its
        // previous value.
        if (servicesList == null) {
            throw new IOException("Bad data in services.json");
        }
        configServices = servicesList.services;
        // Rows are built on the calling thread, and only the adapter update is posted to the main
        // thread.
        final List<ContentDrawerListItem> items = buildItems(configServices);
        FlipboardManager.getInstance().postToMainThread(new Runnable() {

            @Override
            public void run() {
                adapter.setItems(items);
            }
        });
    }

    @Override
    public void onLoadFailed(String path) {
        // A failure is only logged, so the list stays as it was.
        FlipboardLog.main.error("Loading services failed");
    }

    /**
     * Works in two passes. The first gathers every service with showSignIn, except flipboard,
     * googleplus and facebook, as an add candidate. The second walks all services, moving
     * signed-in ones into the accounts section and dropping hidden ones from the candidates.
     * Example: twitter signed in and tumblr not gives the accounts header, twitter, the add
     * header, tumblr.
     */
    List<ContentDrawerListItem> buildItems(List<ConfigService> configServices) {
        List<ConfigService> servicesToAdd = new ArrayList<>(configServices.size());
        for (ConfigService service : configServices) {
            if (service.showSignIn && !service.id.equals("flipboard") && !service.id.equals("googleplus") && !service.id.equals("facebook")) {
                servicesToAdd.add(service);
            }
        }
        List<ContentDrawerListItem> items = new ArrayList<>(configServices.size());
        boolean hasAccount = false;
        AccountManager accountManager = FlipboardManager.getInstance().getAccountManager();
        for (ConfigService service : configServices) {
            Account account = accountManager.getAccount(service.id);
            LOG.debug("    service %s: logged in = %s", service.id, (account != null));
            // thanks is dropped without an account or with the flag off, and continue also skips
            // its account row.
            if (service.id.equals("thanks") && (account == null || !FeatureFlags.isThanksEnabled())) {
                // thanks is only listed when logged in and enabled
                servicesToAdd.remove(service);
                continue;
            }

            // Google Reader is only listed when an account exists
            if (account == null && service.id.equals("googlereader")) {
                servicesToAdd.remove(service);
                continue;
            } else if (account != null) {
                if (!service.id.equals("flipboard") && !service.id.equals("googleplus") && !service.id.equals("facebook")) {
                    // Each signed-in row is built from service.copy() with the account's icon and
                    // description, and shown round-clipped.
                    ContentDrawerListItemBase entry = service.copy();
                    entry.icon = String.valueOf(account.getIcon());
                    entry.clipRound = true;
                    entry.description = String.valueOf(account.getDescription());
                    // The accounts header is added once, just before the first signed-in row.
                    if (!hasAccount) {
                        items.add(new ContentDrawerListItemHeader(FlipboardManager.getInstance().getAppContext().getString(ResString.your_accounts), null));
                        hasAccount = true;
                    }
                    items.add(entry);
                    // A signed-in service is not offered again under the add section.
                    servicesToAdd.remove(service);
                }
            }
        }
        // The add section, with its header, is appended last and only when candidates remain.
        if (servicesToAdd.size() > 0) {
            String title = FlipboardManager.getInstance().getAppContext().getString(ResString.add_account_section_title);
            items.add(new ContentDrawerListItemHeader(title, null));
            items.addAll(servicesToAdd);
        }
        return items;
    }

    public void startLogin(ConfigService service) {
        // Without a network connection, a toast is shown and no login starts.
        if (!FlipboardManager.getInstance().getNetworkManager().isConnected()) {
            ToastHelper.showMessage(getFlipboardActivity(), getString(ResString.network_not_available));
            return;
        }
        Intent intent = new Intent(getActivity(), ServiceLoginActivity.class);
        intent.putExtra("service", service.id);
        // The thanks entry point is matched case-insensitively; every login records that it was
        // opened from the social pane.
        if (service.id.equalsIgnoreCase("thanks")) {
            intent.putExtra("extra_entry_point_for_thanks_login", "accountslist");
        }
        intent.putExtra("extra_usage_login_opened_from", "usageSocialLoginOriginSocialPane");
        startActivity(intent);
    }
}
