/*
 * Tests GooglePuls through Main under Robolectric. They cover sign-in and sign-out, the
 * leaderboard and achievement screens and their submissions, and quick matching between two Main
 * instances, with host choice, separation by level, ordered data, direct sends and leaving. They
 * also follow a friend invite through the inbox. Several Main instances started in one test reach
 * each other through the Games calls.
 */
package com.garsalin.revolt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Parcelable;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Multiplayer;

@RunWith(RobolectricTestRunner.class)
public class GooglePulsTest {

	/**
	 * The current player id, which prefixes the keys of the score, unlock and step maps as id +
	 * "/" + name.
	 */
	static String playerId(Main main) {
		return Games.Players.getCurrentPlayerId(main.m_RvGooglePuls.mGoogleApiClient);
	}

	@Test
	public void signInAndOut() {
		Main main = MainTest.start();
		assertTrue(main.isGooglePulsSignedIn());
		main.GooglePulsLogout();
		assertFalse(main.isGooglePulsSignedIn());
		// Signed out, the leaderboards screen signs in instead.
		main.ShowLeaderboards();
		// No screen was started; the call connected instead, so the next check is true.
		assertNull(shadowOf(main).getNextStartedActivityForResult());
		assertTrue(main.isGooglePulsSignedIn());
	}

	@Test
	public void leaderboardsAndAchievements() {
		Main main = MainTest.start();
		main.ShowLeaderboards();
		ShadowActivity.IntentForResult screen = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(GooglePuls.RC_LEADERBOARDS, screen.requestCode);
		main.ShowAchievement();
		assertEquals(GooglePuls.RC_ACHIEVEMENTS, shadowOf(main).getNextStartedActivityForResult().requestCode);

		String me = playerId(main);
		main.setLeaderboardsPoint("lap,1200");
		// Only "lap,1200" is well formed, so the semicolon and non-numeric values leave 1200 in
		// place.
		main.setLeaderboardsPoint("lap;1300");
		main.setLeaderboardsPoint("lap,fast");
		assertEquals(Long.valueOf(1200), Games.Leaderboards.scores.get(me + "/lap"));
		main.setAchievementUnLock("first_win");
		assertTrue(Games.Achievements.unlocked.contains(me + "/first_win"));
		main.setAchievementCount("laps,7");
		// Without a number the call is ignored and the 7 stays.
		main.setAchievementCount("laps");
		assertEquals(Integer.valueOf(7), Games.Achievements.steps.get(me + "/laps"));
	}

	@Test
	public void quickMatchConnectsBothWithTheSameHost() {
		Main one = MainTest.start();
		Main two = MainTest.start();
		one.setMyDBIdex(11);
		one.setMemory(512);
		two.setMyDBIdex(22);
		two.setMemory(1024);
		one.Quickmatch(3);
		// With only one player waiting, the dialog stays up, nothing is playing, and the host is
		// unknown.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(one.getMatchingCheck());
		assertEquals(-1, one.getHostIndex());

		two.Quickmatch(3);
		// The second quick match at the same level fills the room, the dialog is dismissed, and
		// both devices agree on 22, the player with 1024 memory over 512.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(one.getMatchingCheck());
		assertTrue(two.getMatchingCheck());
		assertEquals(22, one.getHostIndex());
		assertEquals(22, two.getHostIndex());

		// Player info is kept out of the game data; data keeps its order.
		assertNull(one.ReceiveData());
		one.SendDataTCP(new byte[] {1});
		one.SendDataUDP(new byte[] {2, 3});
		assertArrayEquals(new byte[] {1}, two.ReceiveData());
		assertArrayEquals(new byte[] {2, 3}, two.ReceiveData());
		assertNull(two.ReceiveData());
		// ToSend picks the peer with DB index 11, so the direct send reaches one.
		two.ToSend(11);
		two.ToSendData(new byte[] {4});
		assertArrayEquals(new byte[] {4}, one.ReceiveData());

		// Leaving on one side also ends play on the other through onPeerLeft.
		one.MultiPlayleaveRoom();
		assertFalse(one.getMatchingCheck());
		assertFalse(two.getMatchingCheck());
	}

	@Test
	public void equalMemoryPicksTheLowestParticipant() {
		Main one = MainTest.start();
		Main two = MainTest.start();
		one.setMyDBIdex(1);
		two.setMyDBIdex(2);
		one.Quickmatch(5);
		two.Quickmatch(5);
		// Neither sets memory, so the tie goes to the lower participant id, which belongs to one
		// here.
		assertEquals(1, one.getHostIndex());
		assertEquals(1, two.getHostIndex());
		// Players of another level are not matched.
		Main three = MainTest.start();
		three.Quickmatch(6);
		assertFalse(three.getMatchingCheck());
		// Dismisses the dialog that the unmatched quick match left open.
		three.HideProgress();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void friendInviteIsAnsweredThroughTheInbox() {
		Main one = MainTest.start();
		Main two = MainTest.start();
		// Stored, then used as the variant of the room the invite creates.
		one.SetUserLevel(2);
		one.FriendInvite();
		ShadowActivity.IntentForResult picker = shadowOf(one).getNextStartedActivityForResult();
		ArrayList<String> chosen = new ArrayList<String>();
		chosen.add(playerId(two));
		// Returning the picker result runs onActivityResult with RC_SELECT_PLAYERS, which creates
		// the room and invites two.
		shadowOf(one).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(Games.EXTRA_PLAYER_IDS, chosen));

		// The invitation flag is true once, then cleared.
		assertTrue(two.NewInviteCheck());
		assertFalse(two.NewInviteCheck());
		two.InviteBox();
		ShadowActivity.IntentForResult inbox = shadowOf(two).getNextStartedActivityForResult();
		ArrayList<Parcelable> invitations = inbox.intent.getParcelableArrayListExtra(Multiplayer.EXTRA_INVITATIONS);
		assertFalse(two.getMatchingCheck());
		// Returning the first invitation takes the join path; once both sides connect, they
		// exchange player info and game data.
		shadowOf(two).receiveResult(inbox.intent, Activity.RESULT_OK, new Intent().putExtra(Multiplayer.EXTRA_INVITATION, invitations.get(0)));

		assertTrue(one.getMatchingCheck());
		assertTrue(two.getMatchingCheck());
		two.SendDataTCP(new byte[] {9});
		assertArrayEquals(new byte[] {9}, one.ReceiveData());
	}
}
