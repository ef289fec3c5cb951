/*
 * Copies one named asset into the app's private files directory, taking the context from
 * TssSdkRuntime, and does nothing if a file of that name already exists there or no AssetManager
 * is available.
 */
package com.tencent.tersafe2;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 将assets中的文件复制到应用的files目录，目标文件已存在时跳过
 */

public final class AssetExtractor 
{
    public static void copyAssetToFiles(String fileName) throws IOException {
        Context ctx = TssSdkRuntime.getAppContext();
        File dstFile = new File(ctx.getFilesDir(), fileName);
        // Existence is the only test, so a changed asset never replaces an earlier copy.
        if (dstFile.exists()) {
            return;
        }

        AssetManager am = ctx.getAssets();
        if (am == null) {
            return;
        }

        // Both streams are closed on every path, and a failed copy is deleted so that the next
        // call copies the asset again.
        try (FileOutputStream fos = new FileOutputStream(dstFile); InputStream ins = am.open(fileName)) {
            if (ins != null) {
                byte[] bytes = new byte[4096];
                int count = 0;
                // Copies in 4096-byte chunks until read returns -1; a read of zero bytes writes
                // nothing and loops again.
                do {
                    count = ins.read(bytes);
                    if (count > 0) {
                        fos.write(bytes, 0, count);
                    }
                } while (count != -1);
            }
        } catch (IOException e) {
            dstFile.delete();
            throw e;
        }

    }

}
