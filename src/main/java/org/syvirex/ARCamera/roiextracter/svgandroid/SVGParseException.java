package org.syvirex.ARCamera.roiextracter.svgandroid;

/**
 * This exception is thrown by the {@link SVGParser SVG parser} if the SVG file
 * cannot be parsed.
 */
public class SVGParseException extends RuntimeException {

    /**
     * Unchecked, so callers of the parser need not declare or catch it.
     */
    public SVGParseException(String string) {
        super(string);
    }

    public SVGParseException(String string, Throwable throwable) {
        super(string, throwable);
    }

    public SVGParseException(Throwable throwable) {
        super(throwable);
    }
}
