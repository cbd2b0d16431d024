/*
 * A Robolectric test loads GalleryManageActivity's photo rows, uploads a picked photo and deletes
 * checked ones, comparing each step with the "pictures" records of the LoggedIn rule's server.
 * Each row holds two cells whose views end in 0 and 1, so picture index i sits in row i / 2, cell
 * i % 2. cell builds a row fresh from the adapter, so every call shows the adapter's current data.
 */
package com.galbebex.mobile.teacher.view.activity.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.StandIn;
import com.galbebex.mobile.teacher.widget.ActionSheet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class GalleryManageActivityTest {

    @Rule
    public final LoggedIn stand = new LoggedIn();

    private static View cell(ListView list, int position, int id) {
        return list.getAdapter().getView(position, null, list).findViewById(id);
    }

    @Test
    public void uploadsACroppedPhotoAndDeletesTheCheckedOnes() throws Exception {
        GalleryManageActivity activity = Robolectric.buildActivity(GalleryManageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GalleryManageActivity.class)).setup().get();
        ListView list = activity.findViewById(R.id.lvGallery);
        // Three seeded pictures fill two rows: both cells of row 0 and the first cell of row 1.
        StandIn.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("审核通过|未审核|审核未通过", ((TextView) cell(list, 0, R.id.tvStatus0)).getText() + "|"
                + ((TextView) cell(list, 0, R.id.tvStatus1)).getText() + "|" + ((TextView) cell(list, 1, R.id.tvStatus0)).getText());

        // 相册里选一张，裁剪后的图由相册写到请求给的位置
        activity.findViewById(R.id.btnOther).performClick();
        // Idling commits the ActionSheet fragment, so the lookup by tag finds it.
        shadowOf(Looper.getMainLooper()).idle();
        ActionSheet sheet = (ActionSheet) activity.getSupportFragmentManager().findFragmentByTag("actionSheet");
        ViewGroup options = (ViewGroup) ((ViewGroup) sheet.getDialog().findViewById(android.R.id.content)).getChildAt(0);
        options.getChildAt(1).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The request carries the output file location; the test writes a 400 by 225 PNG there as
        // the picked and cropped image.
        Uri output = pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(400, 225, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // RESULT_OK with an empty intent, because the picture is read from the output file.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent());
        StandIn.idleUntil(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        // 上传的是压缩后写回的那个文件
        assertEquals("0|" + output.getLastPathSegment(), stand.server.records("pictures").get(3).get("status") + "|"
                + Uri.parse(stand.server.records("pictures").get(3).get("pic")).getLastPathSegment());
        // The fourth picture, index 3, lands in row 1, cell 1.
        StandIn.idleUntil(() -> "未审核".equals(((TextView) cell(list, 1, R.id.tvStatus1)).getText().toString()));

        // 长按进入删除模式，勾两张后删除
        cell(list, 0, R.id.ivPhoto0).performLongClick();
        cell(list, 0, R.id.cb1).performClick();
        cell(list, 1, R.id.cb0).performClick();
        activity.findViewById(R.id.btnOther).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        // 删除的回答回来后列表才刷新
        StandIn.idleUntil(() -> stand.server.records("pictures").size() == 2 && list.getAdapter().getCount() == 1);
        assertEquals("g1", stand.server.records("pictures").get(0).get("id"));
        assertEquals(1, list.getAdapter().getCount());
        // The checkboxes are hidden again, so delete mode has ended.
        assertEquals(View.GONE, cell(list, 0, R.id.cb0).getVisibility());
    }
}
