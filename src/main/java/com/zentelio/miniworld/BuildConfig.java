package com.zentelio.miniworld;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.zentelio.miniworld.huawei";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "huawei";
    public static final int VERSION_CODE = 11266;
    public static final String VERSION_NAME = "0.44.2";
    // Field from build type: release
    public static final boolean BUILD_WITH_64_SO = false;
    // Field from product flavor: huawei
    public static final int API_ID = 7;
    public static final String TALKINGDATA_CHANNEL_ID = "huawei";
}
