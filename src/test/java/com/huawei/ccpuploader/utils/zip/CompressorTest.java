/*
 * Checks that Compressor shrinks a large photo and applies its EXIF rotation, writing the result
 * into the cache's images folder under the given name. NATIVE graphics mode makes Bitmap
 * compression and decoding real, so the sizes compared are those of actual JPEGs.
 */
package com.huawei.ccpuploader.utils.zip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompressorTest {

    /**
     * A 3000x2000 photo taken turned (EXIF rotate 90) comes out upright, 853x1280, as a smaller
     * JPEG in the cache's images folder.
     */
    @Test
    public void bigPhotoShrinksToLongSide1280AndTurnsUpright() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bitmap photo = Bitmap.createBitmap(3000, 2000, Bitmap.Config.ARGB_8888);
        // A fixed seed and a coloured pixel at every tenth row and column give the JPEG real
        // content, so the size comparison is repeatable.
        Random random = new Random(1);
        for (int y = 0; y < 2000; y += 10) {
            for (int x = 0; x < 3000; x += 10) {
                photo.setPixel(x, y, Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256)));
            }
        }
        File source = new File(app.getCacheDir(), "IMG_big.JPEG");
        try (FileOutputStream out = new FileOutputStream(source)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ExifInterface exif = new ExifInterface(source.getPath());
        // Rotate 90 means the stored 3000x2000 image shows upright as 2000x3000; scaling the long
        // side from 3000 to 1280 gives 2000*1280/3000 = 853.3, so 853 wide.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        File compressed = new Compressor(app).compressToFile(source, "1700000000000.jpg");

        assertEquals(new File(new File(app.getCacheDir(), "images"), "1700000000000.jpg"), compressed);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes only the bounds, enough to read the width and height.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(compressed.getPath(), options);
        assertEquals(853, options.outWidth);
        assertEquals(1280, options.outHeight);
        assertTrue(compressed.length() < source.length());
    }
}
