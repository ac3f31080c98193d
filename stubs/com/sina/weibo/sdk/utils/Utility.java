// Stand-in for the Weibo SDK 4.x Utility: only generateGUID, a random unique id.
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {
    public static String generateGUID() {
        return UUID.randomUUID().toString();
    }
}
