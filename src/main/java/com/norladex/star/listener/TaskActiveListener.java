/*
 * Host callback that receives the coin count of a finished task, together with a Context.
 */
package com.norladex.star.listener;

import android.content.Context;

/**
 * Set by the host (AdManager2.taskListener) to receive the coins of finished tasks.
 */
public interface TaskActiveListener {
	void onReward(Context context, int coins);
}
