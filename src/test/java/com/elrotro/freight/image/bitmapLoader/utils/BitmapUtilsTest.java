package com.elrotro.freight.image.bitmapLoader.utils;

import android.graphics.Bitmap;

import com.elrotro.freight.TestImages;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void scalesWithinTheBoundAndKeepsTheProportions() throws Exception {
        File image = TestImages.write(folder.newFile("wide.jpg"), 3000, 1000);

        Bitmap bitmap = BitmapUtils.getBitmap(image.getPath(), 1024, 1024);
        assertEquals(1024, bitmap.getWidth());
        assertEquals(341, bitmap.getHeight());

        Bitmap unbounded = BitmapUtils.getBitmap(image.getPath(), 0, 0);
        assertEquals(3000, unbounded.getWidth());

        File saved = new File(folder.getRoot(), "saved.jpg");
        assertTrue(BitmapUtils.saveBitmap(saved.getPath(), bitmap));
        assertEquals(1024, BitmapUtils.getBitmap(saved.getPath(), 0, 0).getWidth());
    }

    @Test
    public void anUnreadableFileGivesNull() throws Exception {
        File notAnImage = folder.newFile("note.jpg");
        Files.write(notAnImage.toPath(), "not an image".getBytes());

        assertNull(BitmapUtils.getBitmap(notAnImage.getPath(), 1024, 1024));
        assertNull(BitmapUtils.getBitmap(new File(folder.getRoot(), "missing.jpg").getPath(), 1024, 1024));
    }
}
