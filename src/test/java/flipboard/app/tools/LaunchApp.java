/*
 * Runs one Robolectric test method from a plain main() so the app can be launched outside a test
 * run. main() puts its arguments into system properties, starts a ContentServer and points
 * flipboard.content.url at it, then has JUnitCore run launch() on Launcher or TabletLauncher.
 * launch() reads those properties back because JUnit creates the test class itself. It resolves
 * and follows the started activities, renders the final window to a PNG and prints its visible
 * texts, and main() turns the JUnit result into the process exit code.
 */
package flipboard.app.tools;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import flipboard.stub.ContentServer;

/**
 * Starts the app as its user would: starts the content server stand-in on stubs/content.json, boots
 * Robolectric, launches the manifest's MAIN/LAUNCHER activity (and the screen it opens), writes its
 * window to a PNG and prints the texts on screen.
 * Usage: java -cp TEST_CLASSPATH flipboard.app.tools.LaunchApp [out.png] [phone|tablet] [first|onboarded]
 */
public class LaunchApp {
    public static void main(String[] args) throws Exception {
        // With no arguments the run is a phone first launch written to target/screenshot.png; a
        // later argument can only be given after the earlier ones.
        System.setProperty("launch.png", args.length > 0 ? args[0] : "target/screenshot.png");
        System.setProperty("launch.device", args.length > 1 ? args[1] : "phone");
        System.setProperty("launch.state", args.length > 2 ? args[2] : "first");
        ContentServer server = ContentServer.start("stubs/content.json", 0);
        System.setProperty("flipboard.content.url", server.getUrl());
        // Any device value other than "tablet" runs the phone configuration.
        Class<?> launcher = "tablet".equals(System.getProperty("launch.device")) ? TabletLauncher.class : Launcher.class;
        // Request.method runs only launch(); TabletLauncher inherits it, so the two runs differ
        // only in their class-level Config.
        Result result = new JUnitCore().run(Request.method(launcher, "launch"));
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        server.stop();
        // Robolectric leaves non-daemon looper threads running: exit explicitly
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class Launcher {
        @Test
        public void launch() throws Exception {
            Context context = RuntimeEnvironment.getApplication();
            // Any state other than "onboarded" leaves the first-launch state untouched.
            if ("onboarded".equals(System.getProperty("launch.state"))) {
                flipboard.util.FirstLaunchHelper.INSTANCE.markCompleted();
                flipboard.util.FirstLaunchHelper.INSTANCE.addTopicPickerSections();
            }
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
            List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(intent, 0);
            if (found.isEmpty()) throw new IllegalStateException("no launcher activity in the manifest");
            // If the manifest has several launcher activities, the first one the package manager
            // returns is used.
            intent.setClassName(context, found.get(0).activityInfo.name);
            Activity activity = null;
            // the launcher activity hands on to the screen it opens: follow it as the system would
            for (int hop = 0; intent != null && hop < 3; hop++) {
                // At most three activities are built. For example, a launcher that starts
                // onboarding, which itself starts nothing, ends after two hops with the onboarding
                // screen in activity.
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(type, intent).setup().get();
                // Idling the main looper runs work the activity posted after setup, so an activity
                // started from that work is also recorded.
                shadowOf(Looper.getMainLooper()).idle();
                intent = shadowOf(activity).getNextStartedActivity();
            }
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            String out = System.getProperty("launch.png");
            try (OutputStream stream = new FileOutputStream(out)) {
                // PNG is lossless, so the quality argument has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("Showing " + activity.getClass().getName() + ", " + root.getWidth() + "x" + root.getHeight() + " window written to " + out);
            printTexts(root);
        }

        /**
         * Depth-first walk. A view that is not shown is skipped together with its whole subtree,
         * and empty texts are not printed.
         */
        private static void printTexts(View view) {
            if (!view.isShown()) return;
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("  text: " + ((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
            }
        }
    }

    @Config(qualifiers = "sw768dp-w1024dp-h768dp-land-mdpi")
    public static class TabletLauncher extends Launcher {
    }
}
