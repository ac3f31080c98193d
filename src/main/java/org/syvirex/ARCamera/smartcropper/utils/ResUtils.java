/*
 * Looks up resource ids in the app's own package by type and name, and reads attribute values from
 * a TypedArray by styleable name. Plain resources go through Resources.getIdentifier, while
 * styleable indices and arrays are read by reflection from the package's R$styleable class. The
 * attribute getters combine the two: the name is first turned into an index, then the TypedArray
 * is read at that index.
 */
package org.syvirex.ARCamera.smartcropper.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import java.lang.reflect.Field;

public class ResUtils {

    /**
     * Like every getIdentifier lookup here, this returns 0 when no resource of that type and name
     * exists in the app's package, since 0 is never a valid resource id.
     */
    public static int getDrawableId(Context context, String name) {
        return    context.getResources().getIdentifier(name, "drawable", context.getPackageName());

    }

    public static int getLayoutId(Context context, String name) {
        return    context.getResources().getIdentifier(name, "layout", context.getPackageName());

    }

    /**
     * 通过名称获取字符串资源的id
     * @param context 上下文
     * @param name 字符串资源名称
     */
    public static int getStringsId(Context context, String name) {
        return    context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    public static int getColorId(Context context, String name) {
        return    context.getResources().getIdentifier(name, "color", context.getPackageName());
    }

    public static int getIdId(Context context, String name) {
        return    context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static int getRawId(Context context, String name) {
        return    context.getResources().getIdentifier(name, "raw", context.getPackageName());
    }

    public static int getAnimId(Context context, String name) {
        return    context.getResources().getIdentifier(name, "anim", context.getPackageName());
    }

    public static int getStyleId(Context context, String name) {
        return    context.getResources().getIdentifier(name, "style", context.getPackageName());
    }

    /**
     * A styleable index is no resource, so it is read from the generated R$styleable class, as
     * the arrays are below.
     */
    public static int getStyleableId(Context context, String name) {
        // Any failure, such as a missing class, a missing field or a field that is not an int,
        // yields 0.
        try {
            return Class.forName(context.getPackageName() + ".R$styleable").getField(name).getInt(null);
        } catch (Throwable t) {
            return 0;
        }
    }
    public static int getAttrId(Context context, String name) {
        return    context.getResources().getIdentifier(name, "attr", context.getPackageName());
    }

    public static int getArrayId(Context context, String name) {
        return    context.getResources().getIdentifier(name, "array", context.getPackageName());
    }

    /**
     * Scans the public fields one by one for an exact name match. A name that matches an index
     * field rather than an array fails the cast, which is caught and gives null, as does a missing
     * class or name.
     */
    public static final int[] getResourceDeclareStyleableIntArray(Context context, String name) {
        try {
            Class<?> cls = Class.forName(context.getPackageName()+".R$styleable");
            for (Field field : cls.getFields()) {
                if (field.getName().equals(name)){
                    return (int[]) field.get(null);
                }
            }
        } catch (Throwable t) {

        }
        return null;
    }

    /**
     * Each attribute getter resolves the name to a styleable index with getStyleableId and reads
     * the TypedArray there, returning the default when that attribute was not set.
     */
    public static int getIntValueOfAttribute(Context context, TypedArray typedArray, String attrName, int defValue){
        return typedArray.getInt(getStyleableId(context, attrName), defValue);
    }

    public static Boolean getBooleanValueOfAttribute(Context context, TypedArray typedArray, String attrName, boolean defValue){
        return typedArray.getBoolean(getStyleableId(context, attrName), defValue);
    }

    public static int getColorValueOfAttribute(Context context, TypedArray typedArray, String attrName, int defValue){
        return typedArray.getInt(getStyleableId(context, attrName), defValue);
    }

    public static float getDimensionValueOfAttribute(Context context, TypedArray typedArray, String attrName, float defValue){
        return typedArray.getDimension(getStyleableId(context, attrName), defValue);
    }

    /**
     * No default is taken; TypedArray.getDrawable returns null when the attribute is not set.
     */
    public static Drawable getDrawableValueOfAttribute(Context context, TypedArray typedArray, String attrName){
        return typedArray.getDrawable(getStyleableId(context, attrName));
    }

}
