/*
 * Stand-in for Google Play games services' room configuration (see RealTimeMultiplayer).
 */
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * Carries a room request from its builder to the in-process room service.
 */
public final class RoomConfig {

	static final String MAX_AUTOMATCH_PLAYERS = "max_automatch_players";

	final RoomUpdateListener updateListener;
	RoomStatusUpdateListener statusListener;
	RealTimeMessageReceivedListener messageListener;
	Bundle autoMatchCriteria;
	int variant = -1;
	final ArrayList<String> invitees = new ArrayList<String>();
	String invitationId;

	private RoomConfig(RoomUpdateListener listener) {
		updateListener = listener;
	}

	public static Builder builder(RoomUpdateListener listener) {
		return new Builder(listener);
	}

	/**
	 * Only the maximum is kept; minAutoMatchPlayers and exclusiveBitMask are ignored, unlike the
	 * real criteria bundle, which holds all three.
	 */
	public static Bundle createAutoMatchCriteria(int minAutoMatchPlayers, int maxAutoMatchPlayers, long exclusiveBitMask) {
		Bundle criteria = new Bundle();
		criteria.putInt(MAX_AUTOMATCH_PLAYERS, maxAutoMatchPlayers);
		return criteria;
	}

	public static final class Builder {
		private final RoomConfig config;

		private Builder(RoomUpdateListener listener) {
			config = new RoomConfig(listener);
		}

		public Builder setMessageReceivedListener(RealTimeMessageReceivedListener listener) {
			config.messageListener = listener;
			return this;
		}

		public Builder setRoomStatusUpdateListener(RoomStatusUpdateListener listener) {
			config.statusListener = listener;
			return this;
		}

		public Builder setAutoMatchCriteria(Bundle criteria) {
			config.autoMatchCriteria = criteria;
			return this;
		}

		public Builder setVariant(int variant) {
			config.variant = variant;
			return this;
		}

		public Builder addPlayersToInvite(ArrayList<String> playerIds) {
			config.invitees.addAll(playerIds);
			return this;
		}

		public Builder setInvitationIdToAccept(String invitationId) {
			config.invitationId = invitationId;
			return this;
		}

		public RoomConfig build() {
			return config;
		}
	}
}
