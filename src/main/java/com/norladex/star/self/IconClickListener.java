/*
 * Host callback, with no arguments, for a click on the icon ad.
 */
package com.norladex.star.self;

/**
 * The host's callback for a click on the icon ad.
 */
public interface IconClickListener {
	void onIconClick();
}
