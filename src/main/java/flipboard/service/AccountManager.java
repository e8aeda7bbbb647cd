package flipboard.service;

import java.util.ArrayList;

import core.onboarding.OnboardingUtil;
import flipboard.model.Ad;
import flipboard.model.ConfigService;
import flipboard.model.WebLink;
import flipboard.toolbox.EventBus;

/** Signs accounts in and out of the user; account changes are posted on {@link #eventBus}. */
public class AccountManager {
    /** The same bus as {@link User#eventBus}. */
    public static final EventBus<ServiceEvent> eventBus = User.eventBus;

    private User user() {
        return FlipboardManager.getInstance().getUser();
    }

    public Account getAccount(String service) {
        return user().getAccount(service);
    }

    public boolean isAnonymous() {
        return user().isAnonymous();
    }

    public boolean isLoggedIn() {
        return user().isLoggedIn();
    }

    /** The service's web pages, from services.json. */
    public Iterable<WebLink> getWebLinks(String service) {
        ConfigService config = FlipboardManager.getInstance().getConfigService(service);
        return config != null && config.webLinks != null ? config.webLinks : new ArrayList<WebLink>();
    }

    public void addSection(Section section, int position, boolean notify, boolean save, String navFrom, String adMetric, Ad ad) {
        user().addSection(section, position, notify, save, navFrom);
    }

    /** Signs the account in (a flipboard account signs the user in) and saves. */
    public void addAccount(Account account) {
        User user = user();
        user.putAccount(account);
        FlipboardManager.getInstance().saveUserState();
        eventBus.post(new AccountAddedEvent(account));
        OnboardingUtil.userChanged.post(user);
    }

    /** Signs the service's account out; returns false when there was none. */
    public boolean removeAccount(String service) {
        User user = user();
        Account account = user.removeAccount(service);
        if (account == null) {
            return false;
        }
        FlipboardManager.getInstance().saveUserState();
        eventBus.post(new AccountRemovedEvent(account));
        OnboardingUtil.userChanged.post(user);
        return true;
    }
}
