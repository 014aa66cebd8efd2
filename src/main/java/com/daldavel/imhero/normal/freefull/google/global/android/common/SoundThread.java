/*
 * Loads one sound, chosen by index, on its own thread. run reads dt_soundinfo.dat, decrypts
 * everything past its 12-byte header, then walks fixed-size records until one's index equals
 * soundindex, loads that file through cSoundPlayManager and reports the result through
 * nativeSoundLoadCallback. setCSoundManager must be called before start; any exception is only
 * printed and ends the search.
 */
package com.daldavel.imhero.normal.freefull.google.global.android.common;

import com.daldavel.wrapper.media.CSoundManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SoundThread extends Thread {

	/**
	 * Used both as the file offset where encrypted data begins and as the first record's offset
	 * after decryption.
	 */
	private final int DATA_FILE_HEADER_SIZE = 12;

	private int soundindex;
	CSoundManager cSoundManager;
	CSoundManager cSoundPlayManager;

	private long fileSize;
	private int nArrayCount;
	private int nStructureSize;
	
	private static byte[] byAesIV = {(byte)0xde,0x29,0x51,0x06,(byte)0xd3,(byte)0x87,0x2f,(byte)0x94,(byte)0x97,(byte)0x83,(byte)0x94,0x2f,(byte)0xdc,(byte)0x9f,0x01,(byte)0xe2,};
	private String strAESKey = "AES_KEY_16_BYTES";

	public SoundThread(int nPlaySoundIndex) {
		soundindex = nPlaySoundIndex;
		nStructureSize = 0x6C;
	}

	public void setCSoundManager(CSoundManager cInitSoundManager, CSoundManager cInitPlaySoundManager) {
		cSoundManager = cInitSoundManager;
		cSoundPlayManager = cInitPlaySoundManager;
	}

	public void run() {
		System.out.println("SoundThread run");
		try {
			String path = CUserDefined.GetDownPath() + "/" + CUserDefined.strResFolderName + "/" + "dt_soundinfo.dat";
			
			RandomAccessFile raf = new RandomAccessFile(path, "r");
			
			// RandomAccessFile reads this big-endian as the whole file length: 1036 gives 1024
			// encrypted bytes to read.
			fileSize = raf.readInt();

			byte[] ptbyte = new byte[(int)fileSize - DATA_FILE_HEADER_SIZE];
			raf.seek(DATA_FILE_HEADER_SIZE);
			
			raf.read(ptbyte);
			raf.close();
			
			byte[] bytedecrypt = decrypt(ptbyte, strAESKey);
			// The decrypted header skips six bytes, keeps the record count at offset 6 and record
			// size at 8, and ends at 12.
			int byteindex = 0;
			byteindex += 4;
			byteindex += 2;
			
			nArrayCount = ReadWord(bytedecrypt, byteindex);
			byteindex += 2;
			
			nStructureSize = ReadWord(bytedecrypt, byteindex);
			byteindex += 2;

			byteindex += 2;
			
			System.out.println("SoundThread nArrayCount " + nArrayCount);
			System.out.println("SoundThread nStructureSize " + nStructureSize);
			
			int lastindex = 0;
			for (int i = 0; i < nArrayCount; i++) {
				lastindex = 64;
				// Each record is located from the fixed header: with size 108, record 2 starts at
				// 12 + 216 = 228.
				byteindex = (nStructureSize * i) + DATA_FILE_HEADER_SIZE;
				
				lastindex = new String(bytedecrypt, byteindex, lastindex).indexOf(0);
				String cFileName = new String(bytedecrypt, byteindex, lastindex);
				byteindex +=64;//filename

				String strStartTag = new String(bytedecrypt, byteindex, 32);//start tag
				byteindex +=32;//start tag
				
				byteindex +=4;
				byteindex +=4;
				byteindex +=4;
				byteindex +=4;
				byteindex +=4;
				byteindex +=4;
				byteindex +=4;
				byteindex +=4;
				byteindex +=4;
				byteindex +=4;
				// Ten skipped 4-byte fields put the index 136 bytes into each record, read
				// little-endian.
				int index = ReadInt(bytedecrypt, byteindex);
				byteindex +=4;
				
				// The first match ends the loop; with no match nothing loads and no callback is
				// sent.
				if(soundindex == index){
					String strSoundPath = CUserDefined.GetDownPath() + "/" + CUserDefined.strResFolderName + "/" + cFileName;
					boolean blLoad = cSoundPlayManager.soundLoad(index, strSoundPath);
					CUserDefined.nativeSoundLoadCallback(index, blLoad ? 1 : 0);
					break;
				}
				sleep(10);
				
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		

	}
	/**
	 * Little-endian: bytes 34 12 00 00 give 0x1234; each mask drops sign bits spread by negative
	 * bytes.
	 */
	public int ReadInt( byte[] pbyBuf, int offset)
	{
		int i32Value = 0;

		i32Value |= (pbyBuf[offset   ] & 0xFF);
		i32Value |= ((pbyBuf[offset+1 ] << 8 ) & 0xFF00);
		i32Value |= ((pbyBuf[offset+2 ] << 16) & 0xFF0000);
		i32Value |= ((pbyBuf[offset+3 ] << 24) & 0xFF000000);

		return i32Value;
	}
	/**
	 * Big-endian and unsigned: bytes 01 02 give 258.
	 */
	public int ReadWord( byte[] pbyBuf, int offset)
	{
		int i16NewValue = 0;

		i16NewValue |= ((pbyBuf[offset   ] << 8) & 0xFF00);
		i16NewValue |= (pbyBuf[offset +1 ] & 0xFF);

		return i16NewValue;
	}
	/**
	 * The key is the string's UTF-8 bytes, so it must be 16, 24 or 32 bytes; bad padding makes
	 * doFinal throw, which run catches.
	 */
	public static byte[] decrypt( byte[] cipherText, String encryptionKey) throws Exception{
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding"); // AES
		SecretKeySpec key = new SecretKeySpec(encryptionKey.getBytes("UTF-8"), "AES");
		cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(byAesIV));
		return cipher.doFinal(cipherText);
	}

}
