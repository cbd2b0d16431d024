/*
 * Renders the week view with native graphics, finds the existing event by its colour in a bitmap
 * of the view, and taps it with MotionEvents to check the event's click toast. Tapping empty time
 * in today's column adds an event, which shows as more event-coloured pixels and answers a second
 * tap. eventPixels and tap both use the weekView field, which the test sets before calling either.
 */
package com.galbebex.mobile.teacher.view.activity.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.galbebex.mobile.teacher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.stream.IntStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeekViewActivityTest {

    /**
     * Assigned by the test before eventPixels or tap is called; both dereference it.
     */
    private View weekView;

    /** Pixels (y * width + x) that the event colour fills, in rows from the top. */
    private int[] eventPixels() {
        // Draws the whole view into a fresh ARGB bitmap, which yields real pixels only because the
        // class runs in NATIVE graphics mode.
        Bitmap shot = Bitmap.createBitmap(weekView.getWidth(), weekView.getHeight(), Bitmap.Config.ARGB_8888);
        weekView.draw(new Canvas(shot));
        int color = weekView.getResources().getColor(R.color.event_color_01);
        // Each index i maps back as x = i % width and y = i / width; e.g. with width 1080, i =
        // 2165 gives x = 5, y = 2.
        return IntStream.range(0, shot.getWidth() * shot.getHeight())
                .filter(i -> shot.getPixel(i % shot.getWidth(), i / shot.getWidth()) == color).toArray();
    }

    private String tap(float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap; idle then runs the resulting
        // callbacks so the toast exists before it is read.
        weekView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        weekView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void showsTheWeeksEventAndAddsOneOnAClickOnEmptyTime() {
        Activity activity = Robolectric.buildActivity(WeekViewActivity.class).setup().get();
        weekView = activity.findViewById(R.id.weekView);
        Calendar today = Calendar.getInstance();
        String monthDay = (today.get(Calendar.MONTH) + 1) + "/" + today.get(Calendar.DAY_OF_MONTH);

        // the one event that the month's listener gives: today 03:00-04:00
        int[] shown = eventPixels();
        // The middle entry of the row-ordered index list lies inside the event block, so its x and
        // y give a tap point on the event.
        int width = weekView.getWidth(), middle = shown[shown.length / 2];
        assertEquals("Clicked Event of 03:00 " + monthDay, tap(middle % width, middle / width));

        // the end of today's column is empty time: the click adds an event at 23:00 there
        int bottom = weekView.getHeight() - 4;
        // DAY_OF_WEEK minus one gives 0 for Sunday through 6 for Saturday, which is the number the
        // toast puts after 周.
        assertEquals(today.get(Calendar.YEAR) + "/" + monthDay + " 23点 周" + (today.get(Calendar.DAY_OF_WEEK) - 1),
                tap(middle % width, bottom));
        // More event-coloured pixels means the new event was drawn, so tapping the same point
        // afterwards hits it.
        assertTrue(eventPixels().length > shown.length);
        assertEquals("Clicked Event of 23:00 " + monthDay, tap(middle % width, bottom));
    }
}
