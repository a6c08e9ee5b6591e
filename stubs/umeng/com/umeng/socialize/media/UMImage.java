/*
 * Stand-in for the Umeng social SDK (see SHARE_MEDIA): an image to share, by url, file or resource.
 */
package com.umeng.socialize.media;

import android.content.Context;

import java.io.File;

public class UMImage {

    private final String source;

    public UMImage(Context context, String url) {
        source = url;
    }

    public UMImage(Context context, File file) {
        source = file.getAbsolutePath();
    }

    public UMImage(Context context, int resId) {
        source = context.getResources().getResourceName(resId);
    }

    @Override
    public String toString() {
        return source;
    }
}
