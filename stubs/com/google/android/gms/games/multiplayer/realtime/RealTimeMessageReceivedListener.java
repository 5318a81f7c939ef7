/*
 * Stand-in for Google Play games services' message listener (see RealTimeMultiplayer).
 */
package com.google.android.gms.games.multiplayer.realtime;

public interface RealTimeMessageReceivedListener {
	void onRealTimeMessageReceived(RealTimeMessage message);
}
