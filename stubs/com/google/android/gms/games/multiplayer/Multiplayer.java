/*
 * Stand-in for Google Play games services' multiplayer extras (see Games).
 */
package com.google.android.gms.games.multiplayer;

public final class Multiplayer {
	public static final String EXTRA_INVITATION = "com.google.android.gms.games.INVITATION";
	/** What the invitation inbox screen of the stand-in lists. */
	public static final String EXTRA_INVITATIONS = "com.google.android.gms.games.INVITATIONS";
}
