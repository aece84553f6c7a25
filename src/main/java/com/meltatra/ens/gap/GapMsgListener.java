/*
 * Single-method callback that takes a GapMsg, so a lambda can implement it.
 */
package com.meltatra.ens.gap;

public interface GapMsgListener {

	void onMessage(GapMsg msg);
}
