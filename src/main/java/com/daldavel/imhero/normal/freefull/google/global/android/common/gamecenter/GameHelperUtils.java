/*
 * Reads the app's package signatures through PackageManager and turns the first one into a SHA-1
 * fingerprint string.
 */
package com.daldavel.imhero.normal.freefull.google.global.android.common.gamecenter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

public class GameHelperUtils {

	/**
	 * SHA-1 of the app's signing certificate as colon-separated hex pairs, or null when there is
	 * none.
	 */
	public static String getSHA1CertFingerprint(Context ctx) {
		try {
			Signature[] sigs = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(),
					PackageManager.GET_SIGNATURES).signatures;
			// Only the first signature is hashed; a null or empty array gives null.
			if (sigs == null || sigs.length == 0) {
				return null;
			}
			byte[] sha1 = MessageDigest.getInstance("SHA1").digest(sigs[0].toByteArray());
			StringBuilder sb = new StringBuilder();
			for (byte b : sha1) {
				if (sb.length() > 0) {
					sb.append(':');
				}
				// %02X writes two uppercase hex digits per byte, so byte -1 becomes "FF" and the
				// 20-byte digest gives a 59-character string.
				sb.append(String.format("%02X", b));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
