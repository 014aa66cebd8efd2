/*
 * Robolectric tests for loading and playing sounds by index. Each test writes an encrypted
 * dt_soundinfo.dat into the resource folder under the download path, asks CUserDefined to load an
 * index, and waits for the native load callback. It then inspects the SoundPool inside
 * CUserDefined's static CSoundManager, reached by reflection and Robolectric's ShadowSoundPool.
 * The info file maps names to indexes, so the tests check that only the matching name plays and
 * that an unknown index or a missing file loads nothing.
 */
package com.daldavel.imhero.normal.freefull.google.global.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import com.daldavel.wrapper.media.CSoundManager;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class SoundTest {
	File folder;

	@Before
	public void setUp() {
		Game.start();
		folder = new File(CUserDefined.GetDownPath(), CUserDefined.strResFolderName);
		// mkdirs creates the resource folder that writeSoundInfo writes into; opening the
		// RandomAccessFile would fail if the folder were missing.
		folder.mkdirs();
	}

	/** dt_soundinfo.dat: the size, a 12-byte header, then the encrypted records (name, tag, index). */
	void writeSoundInfo(String... namesAndIndexes) throws Exception {
		// Arguments come in name and index pairs, so ("click.ogg", "5", "boom.ogg", "9") gives two
		// records.
		int count = namesAndIndexes.length / 2;
		// Each record takes 140 bytes after the 12-byte header, so two records need 12 + 280 = 292
		// bytes. The name sits at the start of its record and the index in its last four bytes, at
		// offset 136.
		ByteBuffer plain = ByteBuffer.allocate(12 + count * 140);
		// These absolute puts leave the position at 0. Offset 6 holds the record count and offset
		// 8 the record size, both as big-endian shorts, ByteBuffer's default order.
		plain.putShort(6, (short) count).putShort(8, (short) 140);
		for (int i = 0; i < count; i++) {
			plain.position(12 + i * 140);
			plain.put(namesAndIndexes[2 * i].getBytes());
			// Integer.reverseBytes stores the index little-endian inside a big-endian buffer. For
			// the second record it lands at 12 + 140 + 136 = 288.
			plain.putInt(12 + i * 140 + 136, Integer.reverseBytes(Integer.parseInt(namesAndIndexes[2 * i + 1])));
		}
		// The IV comes from SoundThread's static byAesIV field (hence get(null)), so the file is
		// encrypted with the IV that class holds.
		Field iv = SoundThread.class.getDeclaredField("byAesIV");
		iv.setAccessible(true);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("AES_KEY_16_BYTES".getBytes("UTF-8"), "AES"),
				new IvParameterSpec((byte[]) iv.get(null)));
		// PKCS5 padding rounds up to a multiple of 16, so the 292 plain bytes for two records
		// become 304.
		byte[] encrypted = cipher.doFinal(plain.array());
		try (RandomAccessFile file = new RandomAccessFile(new File(folder, "dt_soundinfo.dat"), "rw")) {
			// The leading int is the ciphertext length plus 12, and the ciphertext starts at
			// offset 12; the seek leaves bytes 4 to 11 unwritten.
			file.writeInt(12 + encrypted.length);
			file.seek(12);
			file.write(encrypted);
		}
	}

	static Object field(Class<?> type, Object owner, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	static CSoundManager player() throws Exception {
		// cSoundPlayManager is a static field of CUserDefined, so there is no owner object and
		// null is passed.
		return (CSoundManager) field(CUserDefined.class, null, "cSoundPlayManager");
	}

	static ShadowSoundPool pool() throws Exception {
		return shadowOf((SoundPool) field(CSoundManager.class, player(), "soundPool"));
	}

	@Test
	public void soundLoadedByIndexPlays() throws Exception {
		writeSoundInfo("click.ogg", "5", "boom.ogg", "9");
		CUserDefined.LoadSound(9);
		// The callback is awaited rather than checked at once, as loading completes
		// asynchronously; index 9 with result 1 is the expected success report.
		assertTrue(Game.waitFor("nativeSoundLoadCallback(9, 1)"));

		CUserDefined.PlaySound(9);
		assertTrue(pool().wasPathPlayed(new File(folder, "boom.ogg").getPath()));
		assertFalse(pool().wasPathPlayed(new File(folder, "click.ogg").getPath()));
	}

	@Test
	public void unknownIndexOrMissingDataLoadsNothing() throws Exception {
		CUserDefined.LoadSound(9);
		// The first load runs before any info file exists. The sleeps give each load time to
		// report back, if it were going to, before the callback count is checked.
		Thread.sleep(200);
		writeSoundInfo("click.ogg", "5");
		CUserDefined.LoadSound(3);
		Thread.sleep(300);
		assertEquals(0, Game.count("nativeSoundLoadCallback"));
		CUserDefined.PlaySound(3);
		CUserDefined.PlaySound(9);
		// Neither index 3 nor 9 was loaded, so no playback of the only listed file may reach the
		// pool.
		assertTrue(pool().getPathPlaybacks(new File(folder, "click.ogg").getPath()).isEmpty());
	}

	@Test
	public void pauseResumeStopAndDestroy() throws Exception {
		writeSoundInfo("boom.ogg", "9");
		CUserDefined.LoadSound(9);
		assertTrue(Game.waitFor("nativeSoundLoadCallback(9, 1)"));
		assertFalse(player().soundPause(9));

		CUserDefined.PlaySound(9);
		CUserDefined.PauseSound(9);
		CUserDefined.ResumeSound(9);
		assertTrue(player().soundPause(9));
		CUserDefined.StopSound(9);
		assertFalse(player().soundPause(9));

		CUserDefined.DestroySound(9);
		// Recorded playbacks are cleared first, so the check below sees only a play made after
		// DestroySound.
		pool().clearPlayed();
		CUserDefined.PlaySound(9);
		assertFalse(pool().wasPathPlayed(new File(folder, "boom.ogg").getPath()));
	}
}
