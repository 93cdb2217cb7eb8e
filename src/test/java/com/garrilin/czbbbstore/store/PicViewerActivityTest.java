package com.garrilin.czbbbstore.store;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.garrilin.czbbbstore.R;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PicViewerActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private PicViewerActivity open() throws Exception {
        File picture = folder.newFile("car.png");
        ImageIO.write(new BufferedImage(1600, 800, BufferedImage.TYPE_INT_RGB), "png", picture);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PicViewerActivity.class)
                .putExtra("path", picture.getAbsolutePath());
        return Robolectric.buildActivity(PicViewerActivity.class, intent).setup().get();
    }

    /** A touch with one pointer per (x, y) pair. */
    private static MotionEvent touch(int action, float... xy) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < properties.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, properties.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void aPinchZoomsThePicture() throws Exception {
        ImageView image = (ImageView) open().findViewById(R.id.imag);
        float[] before = new float[9];
        image.getImageMatrix().getValues(before);
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 300, 100));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 100, 400, 100));
        float[] after = new float[9];
        image.getImageMatrix().getValues(after);
        assertEquals(2 * before[Matrix.MSCALE_X], after[Matrix.MSCALE_X], 1e-4);
    }

    @Test
    public void theImageOfThePathIsShrunkToFitAndCentred() throws Exception {
        PicViewerActivity viewer = open();

        ImageView image = (ImageView) viewer.findViewById(R.id.imag);
        assertEquals(1600, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        DisplayMetrics dm = new DisplayMetrics();
        viewer.getWindowManager().getDefaultDisplay().getMetrics(dm);
        float scale = Math.min(dm.widthPixels / 1600f, dm.heightPixels / 800f);
        float[] m = new float[9];
        image.getImageMatrix().getValues(m);
        assertEquals(scale, m[Matrix.MSCALE_X], 1e-4);
        assertEquals(scale, m[Matrix.MSCALE_Y], 1e-4);
        assertEquals((dm.widthPixels - 1600 * scale) / 2, m[Matrix.MTRANS_X], 0.5);
        assertEquals((dm.heightPixels - 800 * scale) / 2, m[Matrix.MTRANS_Y], 0.5);
    }
}
