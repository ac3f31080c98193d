// Stand-in for the Weibo SDK 4.x WebpageObject: a link card.
package com.sina.weibo.sdk.api;

import android.os.Bundle;

public class WebpageObject extends BaseMediaObject {
    public String defaultText;

    @Override
    Bundle toBundle() {
        Bundle bundle = super.toBundle();
        bundle.putString("defaultText", defaultText);
        return bundle;
    }
}
