/*
 * Tests AssetExtractor.copyAssetToFiles under Robolectric. A present asset is copied byte for byte
 * into the app's files directory, and an existing copy is left as it is. A missing asset throws
 * IOException and leaves no file behind.
 */
package com.tencent.tersafe2;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

@RunWith(RobolectricTestRunner.class)
public class AssetExtractorTest {

    /**
     * Reads a stream to its end and closes it. The loop stops when read returns -1, and also on 0,
     * which a blocking read into a non-empty buffer doesn't return.
     */
    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    @Test
    public void assetIsCopiedIntoFilesOnce() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File copy = new File(context.getFilesDir(), "CI.mp4");

        AssetExtractor.copyAssetToFiles("CI.mp4");
        assertArrayEquals(read(context.getAssets().open("CI.mp4")), read(new FileInputStream(copy)));

        // Overwriting the copy with other bytes shows that the second call skips the copy rather
        // than rewriting the file.
        FileOutputStream out = new FileOutputStream(copy);
        out.write("kept".getBytes("utf-8"));
        out.close();
        AssetExtractor.copyAssetToFiles("CI.mp4");
        assertArrayEquals("kept".getBytes("utf-8"), read(new FileInputStream(copy)));
    }

    @Test
    public void missingAssetLeavesNoFileBehind() {
        assertThrows(IOException.class, () -> AssetExtractor.copyAssetToFiles("missing.dat"));
        assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), "missing.dat").exists());
    }
}
