// Stand-in for the UMeng share SDK's UMImage: an image to share, from a bitmap, a resource or a URL.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * The SDK's UMImage can also be built from a File or a byte array.
 */
public class UMImage {

    private final Context context;
    private final Bitmap bitmap;
    private final int resId;
    private final String url;
    private UMImage thumb;

    public UMImage(Context context, Bitmap bitmap) {
        this(context, bitmap, 0, null);
    }

    public UMImage(Context context, int resId) {
        this(context, null, resId, null);
    }

    public UMImage(Context context, String url) {
        this(context, null, 0, url);
    }

    private UMImage(Context context, Bitmap bitmap, int resId, String url) {
        this.context = context;
        this.bitmap = bitmap;
        this.resId = resId;
        this.url = url;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    /** The image as a bitmap; null for an image given by URL (or a resource that cannot be decoded). */
    public Bitmap asBitmap() {
        if (bitmap != null) {
            return bitmap;
        }
        if (resId != 0 && context != null) {
            return BitmapFactory.decodeResource(context.getResources(), resId);
        }
        return null;
    }

    /** The image's URL, or null when it is a bitmap or a resource. */
    public String toUrl() {
        return url;
    }
}
