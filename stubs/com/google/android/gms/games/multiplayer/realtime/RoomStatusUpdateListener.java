/*
 * Stand-in for Google Play games services' room status listener (see RealTimeMultiplayer).
 */
package com.google.android.gms.games.multiplayer.realtime;

import java.util.List;

public interface RoomStatusUpdateListener {
	void onPeerLeft(Room room, List<String> participantIds);
}
