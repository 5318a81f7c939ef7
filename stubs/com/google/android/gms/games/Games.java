/*
 * Stand-in for Google Play games services, which no registry here serves: only what GooglePuls
 * calls. Each client that signs in is a player of its own; scores, unlocks and steps are kept in
 * memory; the leaderboards and achievements screens are Intents for the activity to start.
 * Invitations and real-time rooms are served by the in-process room service RealTimeMultiplayer.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class Games {

	public static final Object API = new Object();
	public static final String EXTRA_PLAYER_IDS = "com.google.android.gms.games.PLAYER_IDS";

	public static final PlayersService Players = new PlayersService();
	public static final LeaderboardsService Leaderboards = new LeaderboardsService();
	public static final AchievementsService Achievements = new AchievementsService();
	public static final RealTimeMultiplayer RealTimeMultiplayer = new RealTimeMultiplayer();
	public static final RealTimeMultiplayer Invitations = RealTimeMultiplayer;

	private Games() {
	}

	public static void signOut(GoogleApiClient client) {
		check(client);
	}

	/** As the real services do, a call before sign-in is refused. */
	public static void check(GoogleApiClient client) {
		if (!client.isConnected())
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
	}

	public static final class PlayersService {
		private final Map<GoogleApiClient, String> ids = new HashMap<GoogleApiClient, String>();

		public synchronized String getCurrentPlayerId(GoogleApiClient client) {
			check(client);
			if (!ids.containsKey(client))
				ids.put(client, "player" + (ids.size() + 1));
			return ids.get(client);
		}
	}

	/** Best score of each player on each leaderboard, keyed "playerId/leaderboardId". */
	public static final class LeaderboardsService {
		public final Map<String, Long> scores = new HashMap<String, Long>();

		public synchronized void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			String key = Players.getCurrentPlayerId(client) + "/" + leaderboardId;
			if (!scores.containsKey(key) || scores.get(key) < score)
				scores.put(key, score);
		}

		public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
			check(client);
			return new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS");
		}
	}

	/** Unlocks and steps of each player, keyed "playerId/achievementId". */
	public static final class AchievementsService {
		public final Set<String> unlocked = new HashSet<String>();
		public final Map<String, Integer> steps = new HashMap<String, Integer>();

		public synchronized void unlock(GoogleApiClient client, String id) {
			unlocked.add(Players.getCurrentPlayerId(client) + "/" + id);
		}

		public synchronized void setSteps(GoogleApiClient client, String id, int numSteps) {
			String key = Players.getCurrentPlayerId(client) + "/" + id;
			if (!steps.containsKey(key) || steps.get(key) < numSteps)
				steps.put(key, numSteps);
		}

		public Intent getAchievementsIntent(GoogleApiClient client) {
			check(client);
			return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
		}
	}
}
