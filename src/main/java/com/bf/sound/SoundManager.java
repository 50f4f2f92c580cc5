/*
 * Plays one looping background track through a MediaPlayer and short effects through a six-stream
 * SoundPool, switched by a state flag. initialize must run first: it builds the player and pool,
 * loads ten raw resources into a map from SoundEffect keys to pool sample ids, and sets state to
 * PLAYING. The other methods act only while state equals PLAYING. playSound looks up the sample,
 * scales it by the current music-stream volume and records the returned stream id so stopAllSounds
 * can stop recent plays. release stops and frees everything and sets state back to STOPPED, after
 * which initialize can run again.
 */
package com.bf.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.bf.aaak_szjzz_yd.BFFAActivity;
import com.bf.aaak_szjzz_yd.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 音效管理器
 */
public final class SoundManager {
	public static SoundManager instance = new SoundManager();
	
	private String logTag = "MuAuPlayer";
	
	private int state = SoundEffect.STOPPED;
	private SoundPool soundPool;
	private HashMap soundIds;
	/** The stream IDs of the last 6 plays, as many as the pool can play at once, keyed 0 to 5. */
	private HashMap streamIds = new HashMap();
	private int playCount;
	private MediaPlayer player;
	
	public SoundManager(){
		instance = this;
	}
	
	// 播放背景音乐
	public final void startMusic(){
		// Resumes only an idle player, so calling this while music is already playing does
		// nothing.
		if (state == SoundEffect.PLAYING){ 
			if ((player != null) && !player.isPlaying()){
				player.start();
			}
		}
	}
	
	// 播放音效
	public final void playSound(int soundId){
		float volume;
		
		if (state == SoundEffect.PLAYING){
			if (soundPool != null){
				AudioManager audioManager = (AudioManager)BFFAActivity.instance.getSystemService(Context.AUDIO_SERVICE);
				// Volume is the music stream's level as a fraction of its maximum: level 9 of max
				// 15 gives 9 / 15 = 0.6 for both channels.
				volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC); 
				volume /= audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				// playCount % 6 cycles keys 0 to 5, so the seventh play overwrites the first
				// play's stream id; the play uses priority 1, no loop and normal rate.
				streamIds.put(playCount++ % 6, soundPool.play(((Integer)soundIds.get(soundId)).intValue(), volume, volume, 1, 0, 1.0f));
			}
		}
	}
	
	// 停止背景音乐
	public final void stopMusic(){
		if (state == SoundEffect.PLAYING)
		{
			if ((player != null) && player.isPlaying())
			{
				// Paused rather than stopped, so that startMusic can start it again without a
				// prepare.
				player.pause();
			}
		}
	}
	
	// 停止音效
	public final void stopAllSounds(){
		if (state == SoundEffect.PLAYING)
		{
			Iterator i = streamIds.entrySet().iterator();
			Map.Entry e;
			while (i.hasNext())
			{
				e = (Map.Entry)i.next();
				soundPool.stop(((Integer)e.getValue()).intValue());
			}
		}
	}
	
	// 初始化音乐和音效
	public final void initialize(){
		// The STOPPED guard keeps a second call from creating a second player and pool over the
		// first.
		if (state == SoundEffect.STOPPED){
			// initialize background music
			player = MediaPlayer.create(BFFAActivity.instance, R.raw.mu0);
			player.setLooping(true);
			
			// initialize sounds
			soundPool = new SoundPool(6, AudioManager.STREAM_MUSIC, 10);
			soundIds = new HashMap();
			soundIds.put(SoundEffect.SOUND_0, soundPool.load(BFFAActivity.instance, R.raw.au0, 1));
			soundIds.put(SoundEffect.SOUND_1, soundPool.load(BFFAActivity.instance, R.raw.au1, 1));
			soundIds.put(SoundEffect.SOUND_2, soundPool.load(BFFAActivity.instance, R.raw.au2, 1));
			soundIds.put(SoundEffect.SOUND_3, soundPool.load(BFFAActivity.instance, R.raw.au3, 1));
			soundIds.put(SoundEffect.SOUND_4, soundPool.load(BFFAActivity.instance, R.raw.au4, 1));
			soundIds.put(SoundEffect.SOUND_5, soundPool.load(BFFAActivity.instance, R.raw.au5, 1));
			soundIds.put(SoundEffect.SOUND_6, soundPool.load(BFFAActivity.instance, R.raw.au6, 1));
			soundIds.put(SoundEffect.SOUND_7, soundPool.load(BFFAActivity.instance, R.raw.au7, 1));
			soundIds.put(SoundEffect.SOUND_8, soundPool.load(BFFAActivity.instance, R.raw.au8, 1));
			soundIds.put(SoundEffect.SOUND_9, soundPool.load(BFFAActivity.instance, R.raw.au9, 1));
			
			state = SoundEffect.PLAYING;
		}
	}
	
	// 释放源
	public final void release(){
		if (state == SoundEffect.PLAYING)
		{
			// These two stop calls must come before state is reset, because both return at once
			// unless state is PLAYING.
			stopMusic();
			stopAllSounds();
			player.release();
			soundPool.release();
			player = null;
			soundPool = null;
			streamIds.clear();
			soundIds.clear();
			soundIds = null;
			state = SoundEffect.STOPPED;
		}
	}
}
