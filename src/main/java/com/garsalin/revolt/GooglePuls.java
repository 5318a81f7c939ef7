/*
 * Connects Main to Play games services, and the rest of this code depends on that connection. A
 * GoogleApiClient is built in OnCreate, connected in onStart and disconnected in onStop, and every
 * entry point checks that connection, starting a connect instead when it is down. Multiplayer
 * keeps one room at a time. Creating or joining a room first clears the old one, and the room
 * listeners store the room and set mPlaying once it connects. Each player then sends its memory
 * and DB index, so getHostIndex gives the same host on every device. Engine data gets a type byte
 * in front when sent, and incoming data loses it and is queued for ReceiveData to poll.
 */
package com.garsalin.revolt;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.garsalin.revoltagent.TCPLogClient;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;

/**
 * Play games services for Main: sign-in, leaderboards, achievements and real-time multiplayer.
 * The native engine calls from its own thread, so views are only touched on the UI thread.
 */
public class GooglePuls implements GoogleApiClient.ConnectionCallbacks, OnInvitationReceivedListener,
		RoomUpdateListener, RoomStatusUpdateListener, RealTimeMessageReceivedListener {

	private static final String TAG = "GooglePuls";

	/**
	 * Request codes for startActivityForResult; onActivityResult acts only on RC_SELECT_PLAYERS
	 * and RC_INVITATION_INBOX, so the leaderboard and achievement screens return nothing handled
	 * here.
	 */
	static final int RC_LEADERBOARDS    = 9001;
	static final int RC_ACHIEVEMENTS    = 9002;
	static final int RC_SELECT_PLAYERS  = 9003;
	static final int RC_INVITATION_INBOX = 9004;

	// First byte of every message: player info or game data.
	private static final byte MSG_PLAYER_INFO = 'P';
	private static final byte MSG_GAME_DATA   = 'D';

	private Main m_main;
	GoogleApiClient mGoogleApiClient;
	private ProgressDialog mProgress;

	/**
	 * Set by OnRoomEntered on a successful status and cleared by MultiPlayleaveRoom, so null means
	 * there is no room to send to or leave.
	 */
	private Room    mRoom;
	/**
	 * True from onRoomConnected until leaving, or until onPeerLeft leaves only this device; the
	 * send methods and getHostIndex check it before using mRoom.
	 */
	private boolean mPlaying   = false;
	/**
	 * Set by the invitation listener and cleared when NewInviteCheck reads it or an invitation is
	 * accepted, so the engine sees each arrival once.
	 */
	private boolean mNewInvite = false;
	/**
	 * Becomes the room variant in CreateRoom, so auto-matching pairs only rooms of the same level.
	 */
	private int     mLevel     = 0;
	/**
	 * Participant id chosen by ToSend for ToSendData; null means no target.
	 */
	private String  mSendTo;

	/**
	 * This device's player: mPlayerID is filled in onRoomConnected, memory and DB index come from
	 * setMemory and setMyDBIdex.
	 */
	private PlayerInfo mMyInfo = new PlayerInfo();
	/**
	 * Participant id to info for every player whose info has arrived, this device included;
	 * getHostIndex needs an entry for each participant.
	 */
	private Map<String, PlayerInfo> mPlayers = new HashMap<String, PlayerInfo>();
	/**
	 * Game data payloads in arrival order, filled by the message listener and drained by
	 * ReceiveData.
	 */
	private ConcurrentLinkedQueue<byte[]> mReceived = new ConcurrentLinkedQueue<byte[]>();

	/**
	 * Built with Main before its onCreate, so only keeps it.
	 */
	public GooglePuls(Main main)
	{
		m_main = main;
	}

	public void OnCreate(Bundle savedInstanceState)
	{
		// Only connection callbacks are added here; the invitation listener is registered in
		// onConnected, once a connection exists.
		mGoogleApiClient = new GoogleApiClient.Builder(m_main)
				.addConnectionCallbacks(this)
				.addApi(Games.API)
				.build();
	}

	public void onStart()
	{
		// Connecting on start and disconnecting on stop ties sign-in to the activity being
		// started; the tests see it signed in after setup and signed out after destroy.
		mGoogleApiClient.connect();
	}

	public void onStop()
	{
		mGoogleApiClient.disconnect();
	}

	@Override
	public void onConnected(Bundle connectionHint)
	{
		TCPLogClient.jLOG(TAG, "onConnected()");
		Games.Invitations.registerInvitationListener(mGoogleApiClient, this);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A cancelled screen or one without data is ignored, so backing out of the picker or inbox
		// starts no room.
		if (resultCode != Activity.RESULT_OK || data == null)
			return;

		if (requestCode == RC_SELECT_PLAYERS) {
			// The chosen player ids become the invitees of a new room whose update listener is
			// this object.
			ArrayList<String> invitees = data.getStringArrayListExtra(Games.EXTRA_PLAYER_IDS);
			TCPLogClient.jLOG(TAG, "invite " + invitees);
			CreateRoom(RoomConfig.builder(this).addPlayersToInvite(invitees));
		} else if (requestCode == RC_INVITATION_INBOX) {
			Invitation invitation = data.getParcelableExtra(Multiplayer.EXTRA_INVITATION);
			// Joining replaces CreateRoom for an accepted invitation, so the pending flag and the
			// old room are cleared here instead, and no variant is set.
			mNewInvite = false;
			ResetRoom();
			Games.RealTimeMultiplayer.join(mGoogleApiClient, RoomBuilder(RoomConfig.builder(this))
					.setInvitationIdToAccept(invitation.getInvitationId()).build());
		}
	}

	//---------------------------------------------------------------------------------------
	// Sign-in
	public void GooglePulsLogin()
	{
		mGoogleApiClient.connect();
	}

	public void GooglePulsLogout()
	{
		// Nothing to do when not connected.
		if (!isGooglePulsSignedIn())
			return;
		Games.signOut(mGoogleApiClient);
		mGoogleApiClient.disconnect();
	}

	public boolean isGooglePulsSignedIn()
	{
		// Also false before OnCreate has built the client.
		return mGoogleApiClient != null && mGoogleApiClient.isConnected();
	}

	//---------------------------------------------------------------------------------------
	// Leaderboards and achievements
	public void ShowLeaderboards()
	{
		// Signed out, no screen is shown; connecting starts instead and the engine has to ask
		// again.
		if (isGooglePulsSignedIn())
			m_main.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(mGoogleApiClient), RC_LEADERBOARDS);
		else
			GooglePulsLogin();
	}

	public void ShowAchievement()
	{
		if (isGooglePulsSignedIn())
			m_main.startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient), RC_ACHIEVEMENTS);
		else
			GooglePulsLogin();
	}

	public void setLeaderboardsPoint(String p)
	{
		// "lap,1200" submits 1200 to leaderboard lap; "lap;1300" and "lap,fast" give null from
		// SplitIdValue and are dropped.
		String[] v = SplitIdValue(p);
		if (v != null && isGooglePulsSignedIn())
			Games.Leaderboards.submitScore(mGoogleApiClient, v[0], Long.parseLong(v[1]));
	}

	public void setAchievementUnLock(String p)
	{
		// The whole string is the achievement id; nothing is parsed.
		if (isGooglePulsSignedIn())
			Games.Achievements.unlock(mGoogleApiClient, p);
	}

	public void setAchievementCount(String p)
	{
		String[] v = SplitIdValue(p);
		// setSteps sets the total rather than adding: "laps,7" sets 7.
		if (v != null && isGooglePulsSignedIn())
			Games.Achievements.setSteps(mGoogleApiClient, v[0], Integer.parseInt(v[1]));
	}

	/**
	 * "id,number" as {id, number}, or null (logged) when it is not that form.
	 */
	private String[] SplitIdValue(String p)
	{
		// Null becomes an empty array so the length check rejects it; more than one comma gives
		// more than two parts and is rejected too.
		String[] v = p == null ? new String[0] : p.split(",");
		// Up to nine digits keeps the number within int range for Integer.parseInt, since
		// 999999999 is below 2147483647; a leading minus is allowed, and v[0] is left untrimmed.
		if (v.length == 2 && v[1].trim().matches("-?\\d{1,9}")) {
			v[1] = v[1].trim();
			return v;
		}
		TCPLogClient.jWARN(TAG, "malformed value: " + p);
		return null;
	}

	//---------------------------------------------------------------------------------------
	// Matching
	public void SetUserLevel(int l)
	{
		// Only stored; the next CreateRoom uses it as the variant.
		mLevel = l;
	}

	public void Quickmatch(int level)
	{
		if (!isGooglePulsSignedIn()) {
			GooglePulsLogin();
			return;
		}
		mLevel = level;
		m_main.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Shown on the UI thread because the engine calls from its own; HideProgress
				// dismisses it when the room connects or fails to be entered.
				mProgress = ProgressDialog.show(m_main, "", "Matching...", true);
			}
		});
		// Asks for exactly one auto-matched opponent with no exclusive bitmask, so a quick match
		// is a two-player room at this level.
		CreateRoom(RoomConfig.builder(this).setAutoMatchCriteria(RoomConfig.createAutoMatchCriteria(1, 1, 0)));
	}

	public void FriendInvite()
	{
		if (!isGooglePulsSignedIn())
			GooglePulsLogin();
		else
			m_main.startActivityForResult(Games.RealTimeMultiplayer.getSelectOpponentsIntent(mGoogleApiClient, 1, 3), RC_SELECT_PLAYERS);
	}

	public void InviteBox()
	{
		if (!isGooglePulsSignedIn())
			GooglePulsLogin();
		else
			m_main.startActivityForResult(Games.Invitations.getInvitationInboxIntent(mGoogleApiClient), RC_INVITATION_INBOX);
	}

	public boolean NewInviteCheck()
	{
		// Read and clear, so a second check without a new invitation gives false.
		boolean arrived = mNewInvite;
		mNewInvite = false;
		return arrived;
	}

	public boolean getMatchingCheck()
	{
		return mPlaying;
	}

	public void HideProgress()
	{
		m_main.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The null check covers calls made when no dialog was shown, such as a failed join
				// after an invitation.
				if (mProgress != null)
					mProgress.dismiss();
				mProgress = null;
			}
		});
	}

	public void MultiPlayleaveRoom()
	{
		// Returns without a room, which lets ResetRoom call it every time.
		if (mRoom == null)
			return;
		Games.RealTimeMultiplayer.leave(mGoogleApiClient, this, mRoom.getRoomId());
		// Cleared at once because onLeftRoom only logs; the other players see the departure
		// through onPeerLeft.
		mRoom = null;
		mPlaying = false;
	}

	private RoomConfig.Builder RoomBuilder(RoomConfig.Builder builder)
	{
		// Both create and join need these listeners so messages and connection status reach this
		// object.
		return builder.setMessageReceivedListener(this).setRoomStatusUpdateListener(this);
	}

	private void CreateRoom(RoomConfig.Builder builder)
	{
		ResetRoom();
		// The level becomes the variant, so rooms of different levels are never auto-matched
		// together.
		Games.RealTimeMultiplayer.create(mGoogleApiClient, RoomBuilder(builder).setVariant(mLevel).build());
	}

	// Messages of a new room may come before it connects, so the old room is cleared first.
	private void ResetRoom()
	{
		MultiPlayleaveRoom();
		// A leftover player entry or mSendTo would let ToSend or ToSendData aim at a participant
		// of the old room.
		mPlayers.clear();
		mReceived.clear();
		mSendTo = null;
	}

	@Override
	public void onInvitationReceived(Invitation invitation)
	{
		TCPLogClient.jLOG(TAG, "onInvitationReceived " + invitation.getInvitationId());
		// Only a flag; the invitation itself is picked from the inbox screen.
		mNewInvite = true;
	}

	@Override
	public void onRoomCreated(int statusCode, Room room)
	{
		OnRoomEntered(statusCode, room);
	}

	@Override
	public void onJoinedRoom(int statusCode, Room room)
	{
		OnRoomEntered(statusCode, room);
	}

	private void OnRoomEntered(int statusCode, Room room)
	{
		TCPLogClient.jLOG(TAG, "room entered, status " + statusCode);
		// A failed create or join ends the matching dialog; on success the room is kept, but
		// mPlaying waits for onRoomConnected.
		if (statusCode != GamesStatusCodes.STATUS_OK) {
			HideProgress();
			return;
		}
		mRoom = room;
	}

	@Override
	public void onLeftRoom(int statusCode, String roomId)
	{
		TCPLogClient.jLOG(TAG, "onLeftRoom " + roomId);
	}

	@Override
	public void onRoomConnected(int statusCode, Room room)
	{
		// Dismissed whether or not the connection succeeded.
		HideProgress();
		if (statusCode != GamesStatusCodes.STATUS_OK)
			return;
		// Stored under its participant id, the same id incoming messages carry as sender, so this
		// device sits in mPlayers like the others.
		mMyInfo.mPlayerID = room.getParticipantId(Games.Players.getCurrentPlayerId(mGoogleApiClient));
		mPlayers.put(mMyInfo.mPlayerID, mMyInfo);
		mPlaying = true;
		// Nine bytes: the type byte, then two big-endian ints, memory and then DB index, read back
		// in that order by onRealTimeMessageReceived; sent reliably so every peer gets it.
		SendToOthers(ByteBuffer.allocate(9).put(MSG_PLAYER_INFO).putInt(mMyInfo.mMemory).putInt(mMyInfo.mPlayerDBIdex).array());
	}

	@Override
	public void onPeerLeft(Room room, List<String> participantIds)
	{
		TCPLogClient.jLOG(TAG, "onPeerLeft " + participantIds);
		for (String id : participantIds)
			mPlayers.remove(id);
		// Playing continues while another participant remains; in a two-player room the last peer
		// leaving ends it.
		mPlaying = room.getParticipantIds().size() > 1;
	}

	//---------------------------------------------------------------------------------------
	// Players of the room
	public void setMyDBIdex(int i)
	{
		// Set before the room connects, since onRoomConnected sends the value only once.
		mMyInfo.mPlayerDBIdex = i;
	}

	public void setMemory(int m)
	{
		mMyInfo.mMemory = m;
	}

	/**
	 * DB index of the player with the most memory (a tie: the lowest participant id), or -1 until
	 * every player's info is in.
	 */
	public int getHostIndex()
	{
		if (mRoom == null || !mPlaying)
			return -1;
		PlayerInfo host = null;
		for (String id : mRoom.getParticipantIds()) {
			PlayerInfo info = mPlayers.get(id);
			// Answering -1 until every participant's info is present keeps devices from choosing a
			// host from different data.
			if (info == null)
				return -1;
			// Example: with memories 512 and 1024, the 1024 player wins on both devices, giving
			// its DB index 22; with equal memory the lexically smaller participant id wins.
			if (host == null || info.mMemory > host.mMemory
					|| (info.mMemory == host.mMemory && info.mPlayerID.compareTo(host.mPlayerID) < 0))
				host = info;
		}
		return host.mPlayerDBIdex;
	}

	//---------------------------------------------------------------------------------------
	// Game data
	private byte[] GameMessage(byte[] buf)
	{
		// One byte longer than the payload, with MSG_GAME_DATA first.
		return ByteBuffer.allocate(buf.length + 1).put(MSG_GAME_DATA).put(buf).array();
	}

	public void SendDataUDP(byte[] buf)
	{
		// Unreliable messages can be lost or reordered, unlike SendDataTCP, which sends reliably
		// to each peer.
		if (mPlaying)
			Games.RealTimeMultiplayer.sendUnreliableMessageToOthers(mGoogleApiClient, GameMessage(buf), mRoom.getRoomId());
	}

	public void SendDataTCP(byte[] buf)
	{
		if (mPlaying)
			SendToOthers(GameMessage(buf));
	}

	// Reliably to every other player of the room.
	private void SendToOthers(byte[] msg)
	{
		// This device is skipped by its participant id, which onRoomConnected sets before any
		// send.
		for (String id : mRoom.getParticipantIds())
			if (!id.equals(mMyInfo.mPlayerID))
				Games.RealTimeMultiplayer.sendReliableMessage(mGoogleApiClient, null, msg, mRoom.getRoomId(), id);
	}

	public void ToSend(int i)
	{
		// Cleared first so an index with no player leaves no target; if several players share the
		// index, the last one iterated wins.
		mSendTo = null;
		for (PlayerInfo info : mPlayers.values())
			if (info.mPlayerDBIdex == i)
				mSendTo = info.mPlayerID;
	}

	public void ToSendData(byte[] buf)
	{
		// Without a room in play or a chosen target, nothing is sent and a warning is logged.
		if (mPlaying && mSendTo != null)
			Games.RealTimeMultiplayer.sendReliableMessage(mGoogleApiClient, null, GameMessage(buf), mRoom.getRoomId(), mSendTo);
		else
			TCPLogClient.jWARN(TAG, "ToSendData: no player chosen");
	}

	public byte[] ReceiveData()
	{
		// Null when the queue is empty.
		return mReceived.poll();
	}

	@Override
	public void onRealTimeMessageReceived(RealTimeMessage message)
	{
		ByteBuffer data = ByteBuffer.wrap(message.getMessageData());
		byte kind = data.get();
		// The first byte picks the kind; any other kind is dropped.
		if (kind == MSG_PLAYER_INFO) {
			String id = message.getSenderParticipantId();
			// Keyed by the sender's participant id, with memory then DB index read in the order
			// onRoomConnected wrote them.
			mPlayers.put(id, new PlayerInfo(id, data.getInt(), data.getInt()));
		} else if (kind == MSG_GAME_DATA) {
			// Everything after the type byte is copied out as the payload.
			byte[] buf = new byte[data.remaining()];
			data.get(buf);
			mReceived.add(buf);
		}
	}
}
