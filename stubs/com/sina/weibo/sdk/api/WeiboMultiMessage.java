// Stand-in for the Weibo SDK 4.x WeiboMultiMessage: text, picture and link of one post.
package com.sina.weibo.sdk.api;

import android.os.Bundle;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public BaseMediaObject mediaObject;

    /** Each object present goes in as a bundle of its own. */
    public void toBundle(Bundle bundle) {
        if (textObject != null) {
            bundle.putBundle("_weibo_message_text", textObject.toBundle());
        }
        if (imageObject != null) {
            bundle.putBundle("_weibo_message_image", imageObject.toBundle());
        }
        if (mediaObject != null) {
            bundle.putBundle("_weibo_message_media", mediaObject.toBundle());
        }
    }
}
