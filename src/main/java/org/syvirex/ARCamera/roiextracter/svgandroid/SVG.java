package org.syvirex.ARCamera.roiextracter.svgandroid;

import android.graphics.Picture;

/**
 * A parsed SVG, already recorded as a Picture at the size asked of {@link SVGParser}.
 */
public class SVG {

    private final Picture picture;

    SVG(Picture picture) {
        this.picture = picture;
    }

    public Picture getPicture() {
        return picture;
    }
}
