/*
 * Builds JPEG file paths in the app's "diamond" folder and writes bitmaps to files as JPEG at
 * quality 80.
 */
package com.qualalix.diamond.utils;

import android.graphics.Bitmap;

import com.qualalix.diamond.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 照片文件工具
 */
public class CamParaUtil {

    private static final int QUALITY = 80;

    public static String getFilePath() {
        // The folder is created first by createFolder. An example result is that folder followed
        // by /u_k3x9a0qz.jpg, using 8 random lowercase letters or digits.
        return CommonUtils.createFolder(App.getContext(), null, "diamond") + File.separator + "u_" + CommonUtils.getRandomString(8) + ".jpg";
    }

    public static void compressBmpToFile(Bitmap bitmap, File file) {
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
