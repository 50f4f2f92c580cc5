/*
 * Names for SoundManager's two playback states and its ten effect keys; the lowercase names alias
 * SOUND_0 to SOUND_9 one to one, so callers pick an effect by what it is for rather than by
 * number.
 */
package com.bf.sound;

/**
 * SoundManager's states and the keys of its ten loaded effects, with the names the game plays
 * them by.
 */
public final class SoundEffect {
	/**
	 * These states reuse the values 0 and 1 that SOUND_0 and SOUND_1 also hold, so only the
	 * context of a value tells a state from a key.
	 */
	public static final int STOPPED = 0;
	public static final int PLAYING = 1;

	public static final int SOUND_0 = 0;
	public static final int SOUND_1 = 1;
	public static final int SOUND_2 = 2;
	public static final int SOUND_3 = 3;
	public static final int SOUND_4 = 4;
	public static final int SOUND_5 = 5;
	public static final int SOUND_6 = 6;
	public static final int SOUND_7 = 7;
	public static final int SOUND_8 = 8;
	public static final int SOUND_9 = 9;

	public static final int click = SOUND_0;
	public static final int defeat = SOUND_1;
	public static final int victory = SOUND_2;
	public static final int upgrade = SOUND_3;
	public static final int upgradeAlt = SOUND_4;
	public static final int clash = SOUND_5;
	public static final int reinforce = SOUND_6;
	public static final int hit = SOUND_7;
	public static final int hitType2 = SOUND_8;
	public static final int hitType3 = SOUND_9;
}
