package com.garrilin.czbbbstore.store;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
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

    @Test
    public void theImageOfThePathIsShrunkToFitAndCentred() throws Exception {
        File picture = folder.newFile("car.png");
        ImageIO.write(new BufferedImage(1600, 800, BufferedImage.TYPE_INT_RGB), "png", picture);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PicViewerActivity.class)
                .putExtra("path", picture.getAbsolutePath());
        PicViewerActivity viewer = Robolectric.buildActivity(PicViewerActivity.class, intent).setup().get();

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
