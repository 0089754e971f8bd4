/*
 * Holds one media item, either a bitmap image or a video path, with a type tag that callers check
 * through isPic before reading the matching getter.
 */
package com.norsalor.camera.beans;

import android.graphics.Bitmap;

public class MediaData {
    public static final int IMG = 0;
    public static final int VIDEO = 1;

    Bitmap bitmap;
    String videoPath;
    int type = IMG;

    public MediaData(Bitmap bitmap) {
        this.type = IMG;
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public boolean isPic() {
        return type == IMG;
    }

    /**
     * Leaves bitmap null, so getBitmap returns null for video items.
     */
    public MediaData(String videoPath) {
        this.type = VIDEO;
        this.videoPath = videoPath;
    }

}
