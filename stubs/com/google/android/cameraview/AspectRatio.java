// Stand-in for Google's CameraView library: the width to height ratio of the camera picture.
package com.google.android.cameraview;

public class AspectRatio {
    private final int x;
    private final int y;

    AspectRatio(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public float toFloat() {
        return (float) x / y;
    }
}
