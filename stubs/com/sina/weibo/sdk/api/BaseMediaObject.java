// Stand-in for the Weibo SDK 4.x BaseMediaObject: the fields shared by the message objects.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;

public abstract class BaseMediaObject {
    public String actionUrl;
    public String identify;
    public String title;
    public String description;
    public byte[] thumbData;

    /** A null bitmap leaves no thumb. */
    public void setThumbImage(Bitmap bitmap) {
        thumbData = toJpeg(bitmap);
    }

    Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("actionUrl", actionUrl);
        bundle.putString("identify", identify);
        bundle.putString("title", title);
        bundle.putString("description", description);
        bundle.putByteArray("thumbData", thumbData);
        return bundle;
    }

    static byte[] toJpeg(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        return out.toByteArray();
    }
}
