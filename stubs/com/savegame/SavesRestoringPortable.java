/*
 * Stand-in for the outside save-restoring helper. The project ships no saves, so there is
 * nothing to restore.
 */
package com.savegame;

import android.content.Context;

public class SavesRestoringPortable {

	public static void DoSmth(Context context) {
	}
}
