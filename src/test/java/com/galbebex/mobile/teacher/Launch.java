package com.galbebex.mobile.teacher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galbebex.mobile.teacher.server.StandInServer;
import com.galbebex.mobile.teacher.tools.BaseUtil;
import com.galbebex.mobile.teacher.tools.VersionUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;

/**
 * The start (README: mvn -q test -Dtest=Launch), the host's part: the stand-in server from the seed
 * (-Dseed=FILE, the test seed by default), the launcher activity of the manifest, the screens it starts
 * brought to the front as Android would, the main looper run until nothing new comes; then the screen in
 * front and its texts are printed and target/screen.png is written.
 * The device is one where this version has started before (the guide is the first start's);
 * -Dteacher=USERID stores that teacher of the seed as logged in, as the login screens store it.
 * An update offer (the seed has a newer version) is answered "以后再说" and printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Launch {

    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

    @Test
    public void start() throws Exception {
        // Port 0 lets the system pick a free port. Without -Dseed the test seed is used.
        StandInServer server = StandInServer.start(0, System.getProperty("seed", "src/test/resources/seed.json"));
        System.setProperty("teacher.server", server.root());
        try {
            Application app = RuntimeEnvironment.getApplication();
            BaseUtil prefs = new BaseUtil();
            String name = "SYSTEM_INFORMATION_TEACHER";
            // Storing the installed version code marks this as a device where the version has run
            // before, so the guide is skipped.
            prefs.setIntegerSharedPreferences(app, name, "versionCode", new VersionUtil(null).getVersionCode(app));
            for (Map<String, String> teacher : server.records("teachers")) {
                // Without -Dteacher nothing matches, and no one is stored as logged in. Every seed
                // teacher needs a userid.
                if (teacher.get("userid").equals(System.getProperty("teacher"))) {
                    prefs.setStringSharedPreferences(app, name, "account", teacher.get("account"));
                    prefs.setStringSharedPreferences(app, name, "userid", teacher.get("userid"));
                    prefs.setStringSharedPreferences(app, name, "tid", teacher.get("tid"));
                    prefs.setStringSharedPreferences(app, name, "nickname", teacher.get("name"));
                }
            }
            show(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            long quietSince = System.currentTimeMillis();
            // Runs until 4 seconds pass with nothing new: no started screen, no answered offer and
            // no dropped screen.
            while (System.currentTimeMillis() - quietSince < 4000) {
                // The real-time sleep gives the request threads time to answer. idleFor moves the
                // looper clock on by 100 ms each round.
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Intent next = shadowOf(app).getNextStartedActivity();
                // When a screen was started, the other two checks are skipped this round and run
                // on the next.
                if (next != null || answerUpdateOffer() || dropFinished()) {
                    quietSince = System.currentTimeMillis();
                }
                if (next != null) {
                    show(next);
                }
            }
            Activity front = screens.peek().get();
            System.out.println("In front: " + front.getClass().getName());
            System.out.println("Texts: " + texts(front.getWindow().getDecorView(), new ArrayList<>()));
            // getShownDialogs also keeps dismissed dialogs, so only those still showing are
            // printed.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) {
                    System.out.println("Dialog: " + texts(dialog.getWindow().getDecorView(), new ArrayList<>()));
                }
            }
            View decor = front.getWindow().getDecorView();
            // The size follows the w360dp-h640dp qualifiers.
            Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(screen));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                screen.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen: target/screen.png");
        } finally {
            // Stopped even when a screen throws, so the port is freed.
            server.stop();
        }
    }

    /** Brings the started activity to the front; one that no class of the app handles is only printed. */
    private void show(Intent intent) throws ClassNotFoundException {
        // An intent with no component is not resolved to a class here and is left out.
        if (intent.getComponent() == null) {
            System.out.println("Not handled here: " + intent);
            return;
        }
        System.out.println("Starts: " + intent.getComponent().getClassName());
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // The screen being covered is paused and stopped as Android does. One already finishing is
        // left for dropFinished.
        if (!screens.isEmpty() && !screens.peek().get().isFinishing()) {
            screens.peek().pause().stop();
        }
        // setup() runs create, start, resume and the first layout.
        screens.push(Robolectric.buildActivity(screen, intent).setup());
    }

    /** Destroys the finished screens; the one under a finished front screen comes back. */
    private boolean dropFinished() {
        boolean dropped = false;
        // Iterates a copy because screens are removed inside the loop.
        for (ActivityController<? extends Activity> screen : new ArrayList<>(screens)) {
            // The last screen is never dropped, so there is always a front screen to print.
            if (screen.get().isFinishing() && screens.size() > 1) {
                boolean front = screen == screens.peek();
                screens.remove(screen);
                screen.pause().stop().destroy();
                if (front) {
                    // The screen under a finished front one is brought back as Android would.
                    screens.peek().restart().resume();
                }
                dropped = true;
            }
        }
        return dropped;
    }

    private static boolean answerUpdateOffer() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only dialogs still showing count. The first one with the button is answered.
            View later = dialog.isShowing() ? find(dialog.getWindow().getDecorView(), "以后再说") : null;
            if (later != null) {
                System.out.println("Update offer: " + texts(dialog.getWindow().getDecorView(), new ArrayList<>()) + " -> 以后再说");
                later.performClick();
                // One dialog per call. A second offer is answered in a later round.
                return true;
            }
        }
        return false;
    }

    private static View find(View view, String text) {
        // Only a Button matches, so a label with the same text is not clicked. contentEquals is
        // used because getText is a CharSequence.
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static List<String> texts(View view, List<String> into) {
        // A hidden view's whole subtree is skipped, so its texts are not printed.
        if (view.getVisibility() != View.VISIBLE) {
            return into;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            into.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), into);
        }
        return into;
    }
}
