// Stand-in for the Weibo SDK 4.x TextObject: the text of a post.
package com.sina.weibo.sdk.api;

import android.os.Bundle;

public class TextObject extends BaseMediaObject {
    public String text;

    @Override
    Bundle toBundle() {
        Bundle bundle = super.toBundle();
        bundle.putString("text", text);
        return bundle;
    }
}
