// Stand-in for the Cast SDK's com.google.android.gms.cast.MediaMetadata: title, subtitle and
// images of the media sent to the stand-in Cast device.
package com.google.android.gms.cast;

import android.os.Bundle;

import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;
import java.util.List;

public class MediaMetadata {
    public static final int MEDIA_TYPE_MOVIE = 1;
    public static final String KEY_TITLE = "com.google.android.gms.cast.metadata.TITLE";
    public static final String KEY_SUBTITLE = "com.google.android.gms.cast.metadata.SUBTITLE";

    private final int mMediaType;
    private final Bundle mValues = new Bundle();
    private final List<WebImage> mImages = new ArrayList<WebImage>();

    public MediaMetadata(int mediaType) {
        mMediaType = mediaType;
    }

    /**
     * This stub takes any key; the Cast SDK throws IllegalArgumentException for a predefined
     * non-string key.
     */
    public void putString(String key, String value) {
        mValues.putString(key, value);
    }

    public String getString(String key) {
        return mValues.getString(key);
    }

    public void addImage(WebImage image) {
        mImages.add(image);
    }

    public List<WebImage> getImages() {
        return mImages;
    }
}
