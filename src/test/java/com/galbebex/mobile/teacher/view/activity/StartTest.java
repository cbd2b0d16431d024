/*
 * Checks the launcher flow. The welcome screen shows an update offer when the server has a newer
 * version, then after two seconds opens the guide, the login or the main screen depending on
 * stored state. start() is shared by the tests: it dismisses the offer, steps the main looper's
 * clock to pin the two-second delay, and returns the intent the welcome screen started. The update
 * test mounts storage and gives the installed package and the download matching signatures, then
 * expects an install intent. The versionCode stored under "SYSTEM_INFORMATION_TEACHER" decides
 * whether the guide is shown again.
 */
package com.galbebex.mobile.teacher.view.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.StandIn;
import com.galbebex.mobile.teacher.tools.BaseUtil;
import com.galbebex.mobile.teacher.tools.VersionUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * As a rule, the server is set up afresh for each test method.
     */
    @Rule
    public StandIn.Server stand = new StandIn.Server();

    /** Starts the launcher; the stand-in's newest version (2) is newer than the app (1), so the update offer
     * comes first and is put off; the screen that the welcome page then opens after its two seconds. */
    private static Intent start() throws Exception {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        offer().findViewById(R.id.cancel).performClick();
        // Stepping the clock 1900 ms and then another 100 ms checks that nothing is started before
        // the two-second mark and that the welcome screen has handed off and is finishing by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(null, shadowOf(welcome).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(welcome.isFinishing());
        // Removes the started intent from the queue, so a later start() call in the same test sees
        // only its own.
        return shadowOf(welcome).getNextStartedActivity();
    }

    private static Dialog offer() throws Exception {
        // The version check answers asynchronously, so the wait needs a dialog that exists and is
        // also showing.
        StandIn.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本", ((TextView) offer.findViewById(R.id.title)).getText().toString());
        // Only the start of the content is compared; the version line comes first and more text
        // follows it.
        assertTrue(((TextView) offer.findViewById(R.id.content)).getText().toString().startsWith("最新版本：1.1.0"));
        return offer;
    }

    /** 立即更新 with no storage goes on as 以后再说 does; with storage it downloads the newest version's file
     * with a progress dialog and ends on its install (the device reads the download as this app, signed as
     * the installed one). */
    @Test
    public void updatingDownloadsTheNewVersionAndEndsOnItsInstall() throws Exception {
        Activity unmounted = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // With storage not yet set mounted, confirming the update cannot download, and the flow
        // goes on to the guide just as cancelling would.
        offer().findViewById(R.id.confirm).performClick();
        // idle runs the confirm's posted work, then the 2000 ms step covers the welcome delay.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(GuidanceActivity.class.getName(),
                shadowOf(unmounted).getNextStartedActivity().getComponent().getClassName());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        // The installed package and the archive info for the download path get the same Signature
        // array, so the downloaded file reads as this package carrying the installed signature.
        Signature[] signed = {new Signature("0102")};
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = signed;
        // The download is expected at VersionUtil.APPDIR plus this name; setPackageArchiveInfo is
        // keyed on its absolute path.
        File apk = new File(VersionUtil.APPDIR + "GalbebexTeacher.apk");
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = signed;
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), archive);

        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        offer().findViewById(R.id.confirm).performClick();
        // Waits until the download finishes and the install intent is started.
        StandIn.idleUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        Intent install = shadowOf(welcome).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.fromFile(apk), install.getData());
        // The downloaded bytes are compared one by one with target/teacher.ap_, so a truncated or
        // altered download fails.
        assertArrayEquals(Files.readAllBytes(Paths.get("target/teacher.ap_")), Files.readAllBytes(apk.toPath()));
        // The latest dialog must be the download's progress dialog, already dismissed once the
        // install was started.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void theFirstStartOfAVersionShowsTheGuideThenTheLogin() throws Exception {
        // Push is resumed first, so the later stopped-push assertion shows that the login path
        // stopped it.
        JPushInterface.resumePush(RuntimeEnvironment.getApplication());
        Intent guide = start();
        assertEquals(GuidanceActivity.class.getName(), guide.getComponent().getClassName());
        // The first start stores the app's versionCode (1), which the second start() reads in
        // order to skip the guide.
        assertEquals(1, new BaseUtil().getIntegerSharedPreferences(RuntimeEnvironment.getApplication(),
                "SYSTEM_INFORMATION_TEACHER", "versionCode", 0));

        Activity guidance = Robolectric.buildActivity(GuidanceActivity.class, guide).setup().get();
        View go = guidance.findViewById(R.id.btnStart);
        ((ViewPager) guidance.findViewById(R.id.guidancePager)).setCurrentItem(2);
        assertEquals(View.GONE, go.getVisibility());
        ((ViewPager) guidance.findViewById(R.id.guidancePager)).setCurrentItem(3);
        go.performClick();
        assertEquals(LoginBySmsCodeActivity.class.getName(),
                shadowOf(guidance).getNextStartedActivity().getComponent().getClassName());

        // the next start of the same version leaves the guide out: no teacher, so the login, with push stopped
        Intent login = start();
        assertEquals(LoginBySmsCodeActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(JPushInterface.isPushStopped(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void aStoredTeacherGoesToTheMainScreen() throws Exception {
        // Storing versionCode 1 marks this version as already seen so the guide is skipped, and
        // with signIn's stored teacher the launcher is expected to open the main screen.
        new BaseUtil().setIntegerSharedPreferences(RuntimeEnvironment.getApplication(),
                "SYSTEM_INFORMATION_TEACHER", "versionCode", 1);
        StandIn.signIn();
        assertEquals(MainActivity.class.getName(), start().getComponent().getClassName());
    }
}
