/*
 * Decides whether the screen has a notch. A fixed list of upper-cased model names is checked
 * first. After that, only the manufacturers named by the HUAWEI, OPPO and VIVO constants are
 * checked, each through its own vendor hook; any other manufacturer gets false. Two of the hooks
 * are reached by reflection, and any exception they raise yields false.
 */
package org.syvirex.lib;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Method;

public class NotchesUtil {

    private static final String HUAWEI = "huawei";
    private static final String OPPO = "oppo";
    private static final String VIVO = "vivo";

    public static String getManufacture() {
        // Lower-cased here. isNotchScreen also compares case-insensitively, so either casing
        // matches the constants.
        return Build.MANUFACTURER.toLowerCase();
    }

    public static String getModel(){
        Log.i("NotchesUtil.java","Model name = "+Build.MODEL.toUpperCase());
        // Upper-cased so it can be compared with the upper-case list entries. A log line is
        // written on every call.
        return Build.MODEL.toUpperCase();
    }

    private static final String[] sNeedRenderFixModel = {
            "VIVO V1911A",
            "VIVO V1911T",
            "VIVO X21I",
            "VIVO Z5X",
            "VIVO V1919A"
    };

    public static boolean isNotchScreen(Context ctx) {
        boolean result = false;

        String manufacture = getManufacture();

        // 列表中的机型直接视为刘海屏
        for(String model : sNeedRenderFixModel){
            if(getModel().equals(model)){
                return true;
            }
        }

        // 判断手机品牌
        if (manufacture.compareToIgnoreCase(VIVO) == 0) {

            // The first loop already returned on exact matches. Here a bare model gains a prefix,
            // so a model "V1911A" becomes "VIVO V1911A" and returns true.
            for(String model : sNeedRenderFixModel){
                if(getModel().equals(model) || ("VIVO " + getModel()).equals(model)){
                    return true;
                }
            }

            result = hasNotchInVivo(ctx);
            Log.i("NotchesUtil.java","hasNotch = " + result);

        } else if (manufacture.compareToIgnoreCase(OPPO) == 0) {
            result = hasNotchInOppo(ctx);
        } else if (manufacture.compareToIgnoreCase(HUAWEI) == 0) {
            result = hasNotchInHuawei(ctx);
        }
        return result;
    }

    /**
     * 华为是否有刘海
     */
    public static boolean hasNotchInHuawei(Context ctx) {
        boolean ret = false;
        try {
            ClassLoader cl = ctx.getClassLoader();
            // Loaded through the context's class loader; where the class does not exist, the
            // exception is caught and false is returned.
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // The method is static, so the receiver argument is ignored.
            ret = (Boolean) get.invoke(HwNotchSizeUtil);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * VIVO是否有刘海
     */
    public static boolean hasNotchInVivo(Context ctx) {
        boolean ret = false;
        try {
            ClassLoader cl = ctx.getClassLoader();
            Class ftFeature = cl.loadClass("android.util.FtFeature");
            Method get = ftFeature.getMethod("isFeatureSupport", int.class);
            // The integer flag is passed through as given. Missing class, missing method or a
            // failed invocation all leave false.
            ret = (Boolean) get.invoke(ftFeature, 0x00000020);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }


    /**
     * OPPO是否有刘海
     */
    public static boolean hasNotchInOppo(Context ctx) {
        // 判断是否有凹槽
        return ctx.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }
}
