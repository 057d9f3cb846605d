// Stand-in for the AdColony SDK's AdColonyAdSize: the requested width and height (-1 fills the
// parent).
package com.adcolony.sdk;

public class AdColonyAdSize {
    final int width;
    final int height;

    public AdColonyAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
