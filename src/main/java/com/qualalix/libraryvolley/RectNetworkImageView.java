/*
 * A Volley NetworkImageView whose one-argument setImageUrl always loads through the shared
 * ImageLoader from ImageCacheManager, so callers don't pass a loader.
 */
package com.qualalix.libraryvolley;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;
import com.qualalix.libraryvolley.imagecache.ImageCacheManager;

public class RectNetworkImageView extends NetworkImageView {

    public RectNetworkImageView(Context context) {
        super(context);
    }

    public RectNetworkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RectNetworkImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * VolleyHelper initializes ImageCacheManager only inside getRequestQueue, when it first builds
     * a request queue.
     */
    public void setImageUrl(String url) {
        super.setImageUrl(url, ImageCacheManager.getInstance().getImageLoader());
    }
}
