/*
 * Covers two helpers of the camera module: ResUtils, which looks resources up by name at run time,
 * and SvgBitmapUtils.getSvgShapBitmap, which cuts a bitmap to an SVG shape read from a raw
 * resource. Anonymous ContextWrapper subclasses redirect only the package name or the raw resource
 * stream, so each helper gets known input without extra files in the app.
 */
package org.syvirex.ARCamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.zentelio.miniworld.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.syvirex.ARCamera.roiextracter.svgbitmaputils.SvgBitmapUtils;
import org.syvirex.ARCamera.smartcropper.utils.ResUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void resUtilsFindsResourcesByNameAndZeroOrNullForUnknownNames() {
        // Lookups go by name and resource type and return the generated R constant; an unknown
        // name gives 0.
        assertEquals(R.id.arcamera_tv_cancel, ResUtils.getIdId(context, "arcamera_tv_cancel"));
        assertEquals(R.raw.male, ResUtils.getRawId(context, "male"));
        assertEquals(0, ResUtils.getDrawableId(context, "no_such_drawable"));
        // the styleable arrays are read from the R class of the context's package
        Context rPackage = new ContextWrapper(context) {
            @Override
            public String getPackageName() {
                return R.class.getPackage().getName();
            }
        };
        assertArrayEquals(R.styleable.ColorStateListItem,
                ResUtils.getResourceDeclareStyleableIntArray(rPackage, "ColorStateListItem"));
        // An unknown styleable gives null, not an empty array.
        assertNull(ResUtils.getResourceDeclareStyleableIntArray(rPackage, "NoSuchStyleable"));
        // an attribute is read at its own index in the styleable array
        TypedArray font = context.obtainStyledAttributes(Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.fontWeight, "700").build(), R.styleable.FontFamilyFont);
        // The name is resolved to the index constant in R.styleable and the TypedArray is read at
        // that index, giving the 700 set above; 0 is the fallback.
        assertEquals(700, ResUtils.getIntValueOfAttribute(rPackage, font, "FontFamilyFont_android_fontWeight", 0));
    }

    @Test
    public void svgMaskKeepsTheSourceOnlyInsideTheShape() {
        // A 40x20 picture with a black square over its left half, so x < 20 is inside the shape
        // and x >= 20 is outside.
        String svg = "<svg xmlns='http://www.w3.org/2000/svg' width='40' height='20'>"
                + "<rect x='0' y='0' width='20' height='20' fill='black'/></svg>";
        Context svgContext = new ContextWrapper(context) {
            @Override
            public Resources getResources() {
                Resources base = super.getResources();
                // Every raw resource id opens the SVG above, whichever id the helper asks for.
                return new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public InputStream openRawResource(int id) {
                        return new ByteArrayInputStream(svg.getBytes());
                    }
                };
            }
        };
        Bitmap source = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);

        Bitmap masked = SvgBitmapUtils.getSvgShapBitmap(svgContext, source, 1);
        // Pixel (5,10) lies inside the square and keeps the red; (35,10) lies outside and becomes
        // fully transparent.
        assertEquals(Color.RED, masked.getPixel(5, 10));
        assertEquals(Color.TRANSPARENT, masked.getPixel(35, 10));
        // without an SVG the whole picture is kept
        assertEquals(Color.RED, SvgBitmapUtils.getSvgShapBitmap(context, source, 0).getPixel(35, 10));
    }
}
