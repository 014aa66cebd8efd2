/*
 * Maps the game's sound indexes to SoundPool sound IDs (set by soundLoad) and to the stream most
 * recently started for each index (set by soundPlay); pause, resume and stop act on that stream,
 * and destroy stops it and then unloads the sound.
 */
package com.daldavel.wrapper.media;

import android.media.SoundPool;

import java.util.HashMap;

/**
 * Keeps the game's sounds in a SoundPool by the game's sound index.
 */
public class CSoundManager {
	/**
	 * No more than eight streams play at once.
	 */
	private SoundPool soundPool = new SoundPool.Builder().setMaxStreams(8).build();
	private HashMap<Integer, Integer> soundIDs = new HashMap<Integer, Integer>();
	private HashMap<Integer, Integer> streamIDs = new HashMap<Integer, Integer>();

	public boolean soundLoad(int nIndex, String strPath) {
		int nSoundID = soundPool.load(strPath, 1);
		// A zero ID is treated as a failed load, and the index stays unmapped.
		if (nSoundID == 0) {
			return false;
		}
		soundIDs.put(nIndex, nSoundID);
		return true;
	}

	public boolean soundPlay(int nIndex, boolean blLoop) {
		Integer nSoundID = soundIDs.get(nIndex);
		if (nSoundID == null) {
			return false;
		}
		// A loop value of -1 repeats without end and 0 plays once; a zero stream ID means the play
		// failed.
		int nStreamID = soundPool.play(nSoundID, 1.0f, 1.0f, 1, blLoop ? -1 : 0, 1.0f);
		if (nStreamID == 0) {
			return false;
		}
		// Only the latest stream is kept per index, so playing an index again means this map no
		// longer reaches the earlier stream.
		streamIDs.put(nIndex, nStreamID);
		return true;
	}

	public boolean soundPause(int nIndex) {
		Integer nStreamID = streamIDs.get(nIndex);
		if (nStreamID == null) {
			return false;
		}
		soundPool.pause(nStreamID);
		return true;
	}

	public void soundResume(int nIndex) {
		Integer nStreamID = streamIDs.get(nIndex);
		if (nStreamID != null) {
			soundPool.resume(nStreamID);
		}
	}

	public void soundStop(int nIndex) {
		// Removing the stream ID first makes later pause or resume calls on this index do nothing.
		Integer nStreamID = streamIDs.remove(nIndex);
		if (nStreamID != null) {
			soundPool.stop(nStreamID);
		}
	}

	public void soundDestroy(int nIndex) {
		soundStop(nIndex);
		Integer nSoundID = soundIDs.remove(nIndex);
		if (nSoundID != null) {
			soundPool.unload(nSoundID);
		}
	}
}
