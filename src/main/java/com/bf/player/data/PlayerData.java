package com.bf.player.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalnotia.bftool.Engine;

/**
 * The saved highest level reached and the unlock state (5 once the full game is bought), kept
 * across launches.
 */
public final class PlayerData {
	private static int progress;
	private static int unlockState;

	private static SharedPreferences prefs() {
		return Engine.context.getSharedPreferences("player", Context.MODE_PRIVATE);
	}

	public static void load() {
		progress = prefs().getInt("progress", 0);
		unlockState = prefs().getInt("unlock", 0);
	}

	public static void save() {
		prefs().edit().putInt("progress", progress).putInt("unlock", unlockState).commit();
	}

	public static int getProgress() {
		return progress;
	}

	public static void setProgress(int value) {
		progress = value;
	}

	public static int getUnlockState() {
		return unlockState;
	}

	public static void setUnlockState(int value) {
		unlockState = value;
	}
}
