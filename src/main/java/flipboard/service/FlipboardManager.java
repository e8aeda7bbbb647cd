/*
 * Process-wide hub built once from a Context: it loads the saved User from private preferences,
 * creates the network objects and answers device, setting and service-configuration questions.
 * Other classes reach it through getInstance, so they rely on the constructor having run.
 * saveUserState writes the user back as JSON under one key, and a busy counter marks saves and
 * sign-outs in progress.
 */
package flipboard.service;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.UserManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import core.json.JsonUtil;
import core.onboarding.OnboardingUtil;
import flipboard.model.ConfigService;
import flipboard.model.ConfigServices;
import flipboard.model.FeedItem;

/** The app's singleton: the user and accounts, settings, network and main-thread helpers. */
public class FlipboardManager {
    /**
     * Assigned in the constructor and null until then; a second construction replaces it.
     */
    public static FlipboardManager instance;

    static final String USER_STATE = "user_state";

    /**
     * Holds the application context rather than the one passed in, so the singleton keeps no
     * activity alive.
     */
    private final Context context;
    private final SharedPreferences sharedPrefs;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Fixed at construction: a smallest screen width of 600dp counts as a tablet, 599dp does not.
     */
    private final boolean tablet;
    private final Typeface defaultTypeface = Typeface.create("sans-serif", Typeface.NORMAL);
    private final AccountManager accountManager = new AccountManager();
    private final NetworkManager networkManager;
    private final NetworkClient networkClient = new NetworkClient();
    private RelatedItemsService relatedItemsService;
    private Map<String, ConfigService> configServices;
    private User user;
    private boolean ready;
    /**
     * A counter rather than a flag, so nested work stays visible: signing out raises it to 1 and
     * each save inside raises it to 2 and back, leaving isBusy true until the outer step ends.
     */
    private int busy;

    public FlipboardManager(Context context) {
        this.context = context.getApplicationContext();
        // Set before the user is loaded and the NetworkManager built, so code they run through
        // getInstance already sees this object, with networkManager still null and ready still
        // false.
        instance = this;
        sharedPrefs = this.context.getSharedPreferences(this.context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        tablet = this.context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
        user = loadUser();
        networkManager = new NetworkManager();
        ready = true;
    }

    public static FlipboardManager getInstance() {
        return instance;
    }

    private User loadUser() {
        // A parse result of null is replaced by a fresh User, and afterLoad runs on either, as
        // signOutOfFlipboard also does for its new User.
        User loaded = JsonUtil.fromJson(sharedPrefs.getString(USER_STATE, null), User.class);
        if (loaded == null) {
            loaded = new User();
        }
        loaded.afterLoad();
        return loaded;
    }

    /** Writes the user (sections, accounts, hidden items, unread count...) to the preferences. */
    public void saveUserState() {
        synchronized (this) {
            busy++;
        }
        try {
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so busy covers serialising and that in-memory update, not the disk
            // write.
            sharedPrefs.edit().putString(USER_STATE, JsonUtil.toJson(user)).apply();
        } finally {
            synchronized (this) {
                busy--;
            }
        }
    }

    /** True while the user state is being saved or signed out. */
    public synchronized boolean isBusy() {
        return busy > 0;
    }

    public User getUser() {
        return user;
    }

    public AccountManager getAccountManager() {
        return accountManager;
    }

    public NetworkManager getNetworkManager() {
        return networkManager;
    }

    public NetworkClient getNetworkClient() {
        return networkClient;
    }

    /**
     * Made lazily on first call; synchronized so concurrent callers get one shared instance.
     */
    public synchronized RelatedItemsService getRelatedItemsService() {
        if (relatedItemsService == null) {
            relatedItemsService = new RelatedItemsService();
        }
        return relatedItemsService;
    }

    /** Looks up the user's sections by id. */
    public User getSectionManager() {
        return user;
    }

    /** The content server's base URL: system property "flipboard.content.url", else the "content_server_url" preference. */
    public String getContentServerUrl() {
        // The system property wins over the preference; with neither set this returns null and
        // NetworkManager.client throws.
        String url = System.getProperty("flipboard.content.url");
        return url != null ? url : sharedPrefs.getString("content_server_url", null);
    }

    public Context getContext() {
        return context;
    }

    public Context getAppContext() {
        return context;
    }

    public SharedPreferences getSharedPrefs() {
        return sharedPrefs;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isTablet() {
        return tablet;
    }

    public Typeface getDefaultTypeface() {
        return defaultTypeface;
    }

    /**
     * Queries the PackageManager on each call; the app's own package not being found is turned
     * into an unchecked IllegalStateException.
     */
    private PackageInfo packageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getVersionName() {
        return packageInfo().versionName;
    }

    @SuppressWarnings("deprecation")
    public int getBuildNumber() {
        return packageInfo().versionCode;
    }

    /** This install's id, made once. */
    public synchronized String getUdid() {
        // Synchronized so two first callers cannot store two different ids; after apply the new id
        // is already readable in memory, so later calls return it until the preferences are
        // cleared.
        String udid = sharedPrefs.getString("udid", null);
        if (udid == null) {
            udid = UUID.randomUUID().toString();
            sharedPrefs.edit().putString("udid", udid).apply();
        }
        return udid;
    }

    /** Low-RAM devices are not supported. */
    public boolean isDeviceSupported() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am == null || !am.isLowRamDevice();
    }

    /** A restricted profile, which may not change accounts. */
    public boolean isRestricted() {
        UserManager um = (UserManager) context.getSystemService(Context.USER_SERVICE);
        return um != null && um.getUserRestrictions().getBoolean(UserManager.DISALLOW_MODIFY_ACCOUNTS, false);
    }

    /** A store demo device. */
    public boolean isDemoMode() {
        UserManager um = (UserManager) context.getSystemService(Context.USER_SERVICE);
        // isDemoUser exists from API 25, and the version check short-circuits before it on older
        // systems.
        return Build.VERSION.SDK_INT >= 25 && um != null && um.isDemoUser();
    }

    public boolean isSignedIn() {
        return user.isLoggedIn() && !user.isAnonymous();
    }

    public boolean shouldShowHorizontalFlipper() {
        // Defaults to the tablet flag, so tablets flip horizontally until the user sets otherwise.
        return sharedPrefs.getBoolean("horizontal_flip", tablet);
    }

    public boolean shouldShowReaderPullForMore() {
        return sharedPrefs.getBoolean("pull_to_refresh", true);
    }

    public void postToMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public void runDelayed(long delayMillis, Runnable runnable) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    /** The services of services.json by id; null for an unknown id. */
    public ConfigService getConfigService(String id) {
        // The map is built once, under the lock, on the first call; if services.json cannot be
        // read it stays empty and every later lookup returns null without reading the file again.
        synchronized (this) {
            if (configServices == null) {
                configServices = new HashMap<>();
                try {
                    ConfigServices all = JsonUtil.fromJson(ServiceFileLoader.read(context, "services.json"), ConfigServices.class);
                    if (all != null) {
                        for (ConfigService service : all.services) {
                            configServices.put(service.id, service);
                        }
                    }
                } catch (java.io.IOException e) {
                    android.util.Log.w("FlipboardManager", "services.json not readable", e);
                }
            }
        }
        return configServices.get(id);
    }

    public boolean isMeteredService(String service) {
        ConfigService config = getConfigService(service);
        return config != null && config.metered;
    }

    public ServiceFileLoader loadFile(String path, ServiceFileLoader.FileLoadListener listener) {
        return new ServiceFileLoader(context, path, listener).start();
    }

    /** Marks the item read; a null item saves what was marked. */
    public void markRead(Section section, FeedItem item) {
        if (item != null) {
            // An item opened by its address alone has no section to be marked in.
            if (section != null) {
                section.markRead(item);
            }
        } else {
            saveUserState();
        }
    }

    public void signOutOfService(String service) {
        // The boolean result of removeAccount is dropped, so signing out of a service with no
        // account does nothing visible.
        accountManager.removeAccount(service);
    }

    /** Signs every account out and starts over with an empty, logged-out user. */
    public void signOutOfFlipboard(Activity activity) {
        synchronized (this) {
            // Holding busy above zero across the loop keeps isBusy true between the saves each
            // removeAccount makes.
            busy++;
        }
        try {
            for (Account account : user.getAccounts()) {
                // Each removal saves the user and posts its removal events.
                accountManager.removeAccount(account.service);
            }
            user = new User();
            user.afterLoad();
            // Saving the fresh User makes the stored state empty as well.
            saveUserState();
        } finally {
            synchronized (this) {
                busy--;
            }
        }
        OnboardingUtil.userChanged.post(user);
    }
}
