/*
 * Static helpers shared across the app: toasts, screen and density math, a private preferences
 * file named after App.TAG, relative-date labels, bitmap capture and saving, phone validation, the
 * keyboard, folders and random strings. Helpers called without a Context fall back to
 * App.getContext().
 */
package com.qualalix.diamond.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.qualalix.diamond.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * 通用工具
 */
public class CommonUtils {

    private static final String CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";

    public static void showToast(CharSequence text) {
        showToast(App.getContext(), text);
    }

    public static void showToast(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dip2px(float dp) {
        // Adding 0.5 rounds to the nearest pixel instead of truncating. For example, 15 dp at
        // density 1.5 is 22.5, and 22.5 + 0.5 = 23, where plain truncation would give 22.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    private static SharedPreferences getPreferences() {
        return App.getContext().getSharedPreferences(App.TAG, Context.MODE_PRIVATE);
    }

    public static String getStringFromLocal(String key) {
        return getPreferences().getString(key, null);
    }

    public static void saveStringToLocal(String key, String value) {
        // apply writes to disk asynchronously, but getStringFromLocal sees the new value at once.
        // A missing key reads as null.
        getPreferences().edit().putString(key, value).apply();
    }

    public static String filterNull(String str, String replace) {
        return TextUtils.isEmpty(str) ? replace : str;
    }

    /**
     * 发布时间: 今天 / n天前 / 日期
     */
    public static String commonTime(Date date) {
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        Calendar today = Calendar.getInstance();
        // Both calendars are cut to midnight, so only the calendar day counts, not the hour.
        for (Calendar calendar : new Calendar[]{day, today}) {
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
        }
        // Rounding absorbs 23- or 25-hour days across daylight-saving changes, so 6.96 days rounds
        // to 7. A date three days back gives "3天前". A future date gives a negative count and the
        // today label. Seven or more days shows the date as yyyy-MM-dd.
        long days = Math.round((today.getTimeInMillis() - day.getTimeInMillis()) / (24 * 3600 * 1000.0));
        if (days <= 0) {
            return "今天";
        } else if (days < 7) {
            return days + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
    }

    public static Bitmap getLocalBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    public static void deleteFile(File file) {
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    /**
     * 保存到系统相册
     */
    public static void saveImage(Bitmap bitmap) {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Creates the Pictures folder if it is absent. The current millisecond keeps file names
        // distinct.
        folder.mkdirs();
        File file = new File(folder, "diamond_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            // The media-scanner broadcast makes the new file show up in the system gallery.
            App.getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 截取view的显示内容
     */
    public static Bitmap captureView(View view) {
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static boolean validPhoneNumber(String phone) {
        // matches must cover the whole string: a 1 followed by exactly ten digits, 11 digits in
        // all.
        return phone != null && phone.matches("1\\d{10}");
    }

    public static void showKeyboard(View view) {
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * 创建目录, parent为空时放在应用目录下
     */
    public static String createFolder(Context context, String parent, String name) {
        File root = parent != null ? new File(parent) : context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when external storage is unavailable, and then the
        // folder goes to internal storage.
        if (root == null) {
            root = context.getFilesDir();
        }
        File folder = new File(root, name);
        folder.mkdirs();
        return folder.getAbsolutePath();
    }

    public static String getRandomString(int length) {
        Random random = new Random();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // Each character is picked uniformly from 36 letters and digits, so 8 characters give
            // 36^8, about 2.8 trillion, combinations.
            builder.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return builder.toString();
    }
}
