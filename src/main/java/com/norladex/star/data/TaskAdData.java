/*
 * Keeps an opened task's ad, its placement type and its install state in serializable form.
 */
package com.norladex.star.data;

import java.io.Serializable;

/**
 * An opened install task, kept (serialized) until the package's install is rewarded.
 */
public class TaskAdData implements Serializable {
	private static final long serialVersionUID = 1L;

	public SelfAdData adData;
	// placement type the ad was opened from; only offers pay coins
	public String type;
	public boolean hasInstall;

	/**
	 * True once the ad's duration (seconds) has passed since its taskStartTime (millis).
	 */
	public boolean hasTaskTime() {
		// duration is widened to long before the multiply, so large values cannot overflow int.
		// For example, duration 30 with a start 31000 ms ago gives 31000 >= 30000, so true.
		return System.currentTimeMillis() - adData.taskStartTime >= adData.duration * 1000L;
	}
}
