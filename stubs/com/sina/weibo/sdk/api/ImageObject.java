// Stand-in for the Weibo SDK 4.x ImageObject: a picture, as a file path or JPEG bytes.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;
import android.os.Bundle;

public class ImageObject extends BaseMediaObject {
    public byte[] imageData;
    public String imagePath;

    /** A null bitmap leaves no image data. */
    public void setImageObject(Bitmap bitmap) {
        imageData = toJpeg(bitmap);
    }

    @Override
    Bundle toBundle() {
        Bundle bundle = super.toBundle();
        bundle.putByteArray("imageData", imageData);
        bundle.putString("imagePath", imagePath);
        return bundle;
    }
}
