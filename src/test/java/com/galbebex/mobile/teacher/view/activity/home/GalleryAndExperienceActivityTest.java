/*
 * Robolectric tests for the picture gallery and the experience screen. The gallery is opened two
 * ways: directly, with a list of picture paths and a start index as extras, and through the photo
 * panel of FragmentTeacherVideo, whose click starts the gallery. Test pictures are PNG files of
 * different widths written into a temporary folder, so the width of the bitmap on screen shows
 * which picture the gallery holds. The experience test only checks the title and the text passed
 * in the "content" extra.
 */
package com.galbebex.mobile.teacher.view.activity.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.StandIn;
import com.galbebex.mobile.teacher.view.fragment.main.FragmentTeacherVideo;
import com.galbebex.mobile.teacher.widget.gallery.GalleryWidget.GalleryViewPager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class GalleryAndExperienceActivityTest {

    /**
     * A fresh folder for each test, so the PNG files named by width in both gallery tests never
     * collide.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Width of the picture that the gallery shows now, once it has loaded. */
    private static int shownWidth(GalleryViewPager viewer) throws Exception {
        // The drawable appears only after the picture has loaded, so the wait requires a current
        // view holding a BitmapDrawable before its width is read.
        StandIn.idleUntil(() -> viewer.mCurrentView != null && viewer.mCurrentView.getDrawable() instanceof BitmapDrawable);
        return ((BitmapDrawable) viewer.mCurrentView.getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void galleryStartsAtTheChosenPictureAndWrapsAround() throws Exception {
        ArrayList<String> pictures = new ArrayList<>();
        // Each width appears once, so a width names exactly one picture: 10 is index 0, 20 index 1
        // and 30 index 2.
        for (int width : new int[] {10, 20, 30}) {
            File file = folder.newFile(width + ".png");
            // The height is fixed at 8, so only the width tells the pictures apart.
            ImageIO.write(new BufferedImage(width, 8, BufferedImage.TYPE_INT_RGB), "png", file);
            pictures.add(file.getPath());
        }
        // Index 2 is the last picture of three, so the first view should be the 30-pixel one.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class)
                .putStringArrayListExtra("pictureList", pictures).putExtra("galleryIndex", 2);
        Activity activity = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        GalleryViewPager viewer = activity.findViewById(R.id.viewer);

        assertEquals(30, shownWidth(viewer));
        // Item 1 shows the 10-pixel picture, the first of the list, so the pager's positions do
        // not equal the list indices.
        viewer.setCurrentItem(1, false);
        assertEquals(10, shownWidth(viewer));
    }

    /** The teacher's selfies, eight a page: a picture of the second page opens the gallery at that picture. */
    @Test
    public void aPictureOfTheSecondPageOpensTheGalleryAtIt() throws Exception {
        StringBuilder list = new StringBuilder();
        // Ten pictures, widths 10 to 100, fill one page of eight plus a second page holding widths
        // 90 and 100.
        for (int width = 10; width <= 100; width += 10) {
            File file = folder.newFile(width + ".png");
            ImageIO.write(new BufferedImage(width, 8, BufferedImage.TYPE_INT_RGB), "png", file);
            // Entries are joined by commas with none before the first, so the result reads as JSON
            // array elements.
            list.append(list.length() > 0 ? "," : "").append("{\"pictureAddressType\":\"2\",\"pictureAddress\":\"")
                    .append(file.getPath()).append("\"}");
        }
        FragmentTeacherVideo photos = FragmentTeacherVideo.newInstance(0);
        // The JSON goes into the fragment's arguments under "data" before it is attached, so it is
        // in place when the view is built.
        photos.getArguments().putString("data",
                "{\"code\":\"200\",\"datas\":{\"TutorInfo\":{\"pictureAddress\":[" + list + "]}}}");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The fragment is added to the host's content view and the pending transaction runs at
        // once, so its views can be found on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, photos).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        ViewGroup panel = host.findViewById(R.id.llVideoPanel);
        // Child 2 of the panel is the control that loads more photos, which appears because ten
        // pictures exceed one page.
        assertEquals("加载更多照片", ((TextView) panel.getChildAt(2)).getText().toString());
        // After this click, child 2 is read as a group, and its child 1 is the second picture of
        // the second page, the tenth overall and 100 pixels wide.
        panel.getChildAt(2).performClick();
        ((ViewGroup) panel.getChildAt(2)).getChildAt(1).performClick();

        // The panel starts the gallery itself, so its intent is taken from the host and replayed
        // into a new GalleryActivity.
        Intent intent = shadowOf(host).getNextStartedActivity();
        Activity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        assertEquals(100, shownWidth(gallery.findViewById(R.id.viewer)));
    }

    @Test
    public void experienceShowsTheTextItIsHanded() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExperienceActivity.class)
                .putExtra("content", "沈阳市第二十中学数学教师");
        Activity activity = Robolectric.buildActivity(ExperienceActivity.class, intent).setup().get();

        assertEquals("教学经历", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("沈阳市第二十中学数学教师", ((TextView) activity.findViewById(R.id.tvText)).getText().toString());
    }
}
