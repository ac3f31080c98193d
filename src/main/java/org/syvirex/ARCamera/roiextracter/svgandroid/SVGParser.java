package org.syvirex.ARCamera.roiextracter.svgandroid;

import java.io.InputStream;

/**
 * Reads an SVG document with androidsvg and records it into a Picture of the given size.
 */
public class SVGParser {

    /**
     * The document is scaled to width x height (it keeps its aspect ratio when it has a viewBox).
     * A document that cannot be parsed throws {@link SVGParseException}.
     */
    public static SVG getSVGFromInputStream(InputStream in, int width, int height) throws SVGParseException {
        try {
            com.caverock.androidsvg.SVG svg = com.caverock.androidsvg.SVG.getFromInputStream(in);
            return new SVG(svg.renderToPicture(width, height));
        } catch (com.caverock.androidsvg.SVGParseException e) {
            throw new SVGParseException(e);
        }
    }
}
