/*
 * A layout whose child views must already exist, because setService looks them up to fill in a
 * message and logo for a metered service. The caller supplies the listeners for taps on the logo,
 * subscribe and sign in, and the metering code sets an exit path. The service and that exit path
 * are reported together in one usage event when the view leaves the window.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import core.app.R;
import flipboard.model.ConfigService;
import flipboard.service.FlipboardManager;
import flipboard.util.ImageLoader;
import flipboard.util.MeteredView;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.MeteringHelper;

/** Shown in place of a metered item once the service's free items are read: subscribe or sign in. */
public class RoadBlock extends LinearLayout implements MeteredView {
    private String service;
    private MeteringHelper.ExitPath exitPath;

    public RoadBlock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setService(String service) {
        this.service = service;
        ConfigService config = FlipboardManager.getInstance().getConfigService(service);
        // With no config known for the service, the raw service string is used as the display
        // name.
        String name = config != null ? config.getName() : service;
        ((TextView) findViewById(R.id.roadblock_message)).setText(getResources().getString(R.string.roadblock_message_format, name));
        // With no config, the loader is handed a null source for the logo.
        ImageLoader.INSTANCE.with(getContext()).load(config != null ? config.icon : null).into((ImageView) findViewById(R.id.roadblock_logo));
    }

    public void setLogoClickListener(OnClickListener listener) {
        findViewById(R.id.roadblock_logo).setOnClickListener(listener);
    }

    public void setSubscribeClickListener(OnClickListener listener) {
        findViewById(R.id.roadblock_subscribe).setOnClickListener(listener);
    }

    public void setSignInClickListener(OnClickListener listener) {
        findViewById(R.id.roadblock_sign_in).setOnClickListener(listener);
    }

    @Override
    public MeteringHelper.ViewType getViewType() {
        return MeteringHelper.ViewType.roadblock;
    }

    @Override
    public void setExitPath(MeteringHelper.ExitPath exitPath) {
        this.exitPath = exitPath;
    }

    /** Reports how the user left the roadblock (no exit path: dismissed). */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Sent on every detach, so a view that is detached and reattached reports again; exitPath
        // is still null here if the metering code never set it.
        UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.item)
                .set(UsageEvent.CommonEventData.type, getViewType())
                .set(UsageEvent.CommonEventData.target_id, service)
                .set(UsageEvent.CommonEventData.method, exitPath)
                .submit();
    }
}
