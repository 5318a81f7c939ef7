/*
 * Stand-in for Google Play games services' real-time multiplayer and invitations (see Games): a
 * room service inside the process. Auto-matching puts clients that ask for the same variant into
 * one room, invitations reach the invited player's listener and the inbox screen, messages pass
 * between the clients in a room, and leaving tells the others.
 */
package com.google.android.gms.games.multiplayer.realtime;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Matches clients into in-process rooms and passes messages between them; every listener here runs
 * synchronously inside the calling method while this object's lock is held, whereas the real
 * service reports room, invitation and message events asynchronously.
 */
public final class RealTimeMultiplayer {

	public interface ReliableMessageSentCallback {
	}

	private final ArrayList<Room> rooms = new ArrayList<Room>();
	private final Map<String, Room> invitationRooms = new HashMap<String, Room>();
	private final Map<String, ArrayList<Invitation>> pendingInvitations = new HashMap<String, ArrayList<Invitation>>();
	private final Map<String, OnInvitationReceivedListener> invitationListeners = new HashMap<String, OnInvitationReceivedListener>();
	private int lastId = 0;

	/**
	 * minPlayers and maxPlayers are ignored and the Intent carries no extras, whereas the real
	 * service hands them to its opponent picker.
	 */
	public Intent getSelectOpponentsIntent(GoogleApiClient client, int minPlayers, int maxPlayers) {
		Games.check(client);
		return new Intent("com.google.android.gms.games.SELECT_OPPONENTS");
	}

	public synchronized Intent getInvitationInboxIntent(GoogleApiClient client) {
		ArrayList<Invitation> pending = pendingInvitations.get(Games.Players.getCurrentPlayerId(client));
		return new Intent("com.google.android.gms.games.SHOW_INVITATIONS").putParcelableArrayListExtra(
				Multiplayer.EXTRA_INVITATIONS, new ArrayList<Invitation>(pending == null ? Collections.<Invitation>emptyList() : pending));
	}

	public synchronized void registerInvitationListener(GoogleApiClient client, OnInvitationReceivedListener listener) {
		invitationListeners.put(Games.Players.getCurrentPlayerId(client), listener);
	}

	public synchronized void create(GoogleApiClient client, RoomConfig config) {
		Games.check(client);
		Room room = config.autoMatchCriteria == null ? null : waitingRoom(client, config.variant);
		if (room == null) {
			room = new Room("room" + (++lastId), config.variant);
			room.autoMatchSlots = config.autoMatchCriteria == null ? 0 : config.autoMatchCriteria.getInt(RoomConfig.MAX_AUTOMATCH_PLAYERS);
			rooms.add(room);
		} else {
			room.autoMatchSlots--;
		}
		enter(client, room, config);
		config.updateListener.onRoomCreated(GamesStatusCodes.STATUS_OK, room);
		for (String playerId : config.invitees)
			invite(room, playerId);
		connectIfFull(room);
	}

	public synchronized void join(GoogleApiClient client, RoomConfig config) {
		String playerId = Games.Players.getCurrentPlayerId(client);
		Room room = invitationRooms.remove(config.invitationId);
		if (room == null || !room.invitedPlayerIds.remove(playerId)) {
			config.updateListener.onJoinedRoom(GamesStatusCodes.STATUS_INTERNAL_ERROR, null);
			return;
		}
		for (Invitation invitation : new ArrayList<Invitation>(pendingInvitations.get(playerId)))
			if (invitation.getInvitationId().equals(config.invitationId))
				pendingInvitations.get(playerId).remove(invitation);
		enter(client, room, config);
		config.updateListener.onJoinedRoom(GamesStatusCodes.STATUS_OK, room);
		connectIfFull(room);
	}

	public synchronized void leave(GoogleApiClient client, RoomUpdateListener listener, String roomId) {
		Room room = find(roomId);
		String participantId = room == null ? null : room.participantOfPlayer.remove(Games.Players.getCurrentPlayerId(client));
		if (participantId != null) {
			room.configs.remove(participantId);
			room.clients.remove(participantId);
			if (room.configs.isEmpty())
				rooms.remove(room);
			for (RoomConfig other : new ArrayList<RoomConfig>(room.configs.values()))
				if (other.statusListener != null)
					other.statusListener.onPeerLeft(room, Collections.singletonList(participantId));
		}
		listener.onLeftRoom(GamesStatusCodes.STATUS_OK, roomId);
	}

	/**
	 * The callback is never called, whereas the real service reports each delivery through
	 * onRealTimeMessageSent.
	 */
	public synchronized int sendReliableMessage(GoogleApiClient client, ReliableMessageSentCallback callback, byte[] messageData, String roomId, String recipientParticipantId) {
		Room room = find(roomId);
		String sender = sender(client, room);
		if (sender == null || !room.configs.containsKey(recipientParticipantId))
			return -1;
		deliver(room.configs.get(recipientParticipantId), sender, messageData);
		return ++lastId;
	}

	public synchronized int sendUnreliableMessageToOthers(GoogleApiClient client, byte[] messageData, String roomId) {
		Room room = find(roomId);
		String sender = sender(client, room);
		if (sender == null)
			return -1;
		for (Map.Entry<String, RoomConfig> entry : new HashMap<String, RoomConfig>(room.configs).entrySet())
			if (!entry.getKey().equals(sender))
				deliver(entry.getValue(), sender, messageData);
		return 0;
	}

	private void deliver(RoomConfig recipient, String sender, byte[] messageData) {
		if (recipient.messageListener != null)
			recipient.messageListener.onRealTimeMessageReceived(new RealTimeMessage(sender, messageData.clone()));
	}

	private String sender(GoogleApiClient client, Room room) {
		return room == null ? null : room.getParticipantId(Games.Players.getCurrentPlayerId(client));
	}

	private Room find(String roomId) {
		for (Room room : rooms)
			if (room.roomId.equals(roomId))
				return room;
		return null;
	}

	/** An open auto-match room of the variant whose clients are all still signed in. */
	private Room waitingRoom(GoogleApiClient client, int variant) {
		for (Room room : rooms) {
			boolean open = room.variant == variant && room.autoMatchSlots > 0 && !room.connected && !room.clients.containsValue(client);
			for (GoogleApiClient member : room.clients.values())
				open &= member.isConnected();
			if (open)
				return room;
		}
		return null;
	}

	private void enter(GoogleApiClient client, Room room, RoomConfig config) {
		String participantId = String.format("p%06d", ++lastId);
		room.configs.put(participantId, config);
		room.clients.put(participantId, client);
		room.participantOfPlayer.put(Games.Players.getCurrentPlayerId(client), participantId);
	}

	private void invite(Room room, String playerId) {
		Invitation invitation = new Invitation("invitation" + (++lastId));
		invitationRooms.put(invitation.getInvitationId(), room);
		room.invitedPlayerIds.add(playerId);
		if (!pendingInvitations.containsKey(playerId))
			pendingInvitations.put(playerId, new ArrayList<Invitation>());
		pendingInvitations.get(playerId).add(invitation);
		if (invitationListeners.containsKey(playerId))
			invitationListeners.get(playerId).onInvitationReceived(invitation);
	}

	private void connectIfFull(Room room) {
		if (room.connected || room.autoMatchSlots > 0 || !room.invitedPlayerIds.isEmpty() || room.configs.size() < 2)
			return;
		room.connected = true;
		for (RoomConfig config : new ArrayList<RoomConfig>(room.configs.values()))
			config.updateListener.onRoomConnected(GamesStatusCodes.STATUS_OK, room);
	}
}
