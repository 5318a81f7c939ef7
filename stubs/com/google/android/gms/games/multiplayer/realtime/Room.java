/*
 * Stand-in for Google Play games services' real-time room (see RealTimeMultiplayer): the
 * participants in the order they entered.
 */
package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the in-process room's members; unlike the real room, it offers no status or participant
 * objects, only ids.
 */
public final class Room {

	final String roomId;
	final int variant;
	int autoMatchSlots;
	boolean connected;
	final ArrayList<String> invitedPlayerIds = new ArrayList<String>();
	final Map<String, RoomConfig> configs = new LinkedHashMap<String, RoomConfig>();
	final Map<String, GoogleApiClient> clients = new HashMap<String, GoogleApiClient>();
	final Map<String, String> participantOfPlayer = new HashMap<String, String>();

	Room(String roomId, int variant) {
		this.roomId = roomId;
		this.variant = variant;
	}

	public String getRoomId() {
		return roomId;
	}

	public ArrayList<String> getParticipantIds() {
		return new ArrayList<String>(configs.keySet());
	}

	public String getParticipantId(String playerId) {
		return participantOfPlayer.get(playerId);
	}
}
