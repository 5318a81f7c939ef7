/*
 * Stand-in for Google Play games services' invitation listener (see Games).
 */
package com.google.android.gms.games.multiplayer;

public interface OnInvitationReceivedListener {
	void onInvitationReceived(Invitation invitation);
}
