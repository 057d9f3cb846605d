/*
 * A serializable pair of an image's server resource id and its orientation type, as returned by
 * SelfAdData's image lookups.
 */
package com.norladex.star.data;

import java.io.Serializable;

// One image of a self ad: imgurl is its resource id on the server (under /res/1/), imgtype "l"
// landscape or "p" portrait.
public class SelfImageInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String imgurl;
    public String imgtype;
}
