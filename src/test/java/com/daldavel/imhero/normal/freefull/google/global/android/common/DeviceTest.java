/*
 * Robolectric tests of CUserDefined's static device, path, Wi-Fi, signature and sharing helpers.
 * Each test first starts the launcher activity through Game.start, whose onCreate builds
 * CUserDefined with that activity. Expected values come from the activity's own directories and
 * display metrics, so the assertions don't depend on any fixed path.
 */
package com.daldavel.imhero.normal.freefull.google.global.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.security.MessageDigest;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
	MainActivity main;

	@Before
	public void setUp() {
		main = Game.start();
	}

	@Test
	public void pathsAndDeviceFacts() {
		// Calling getPatchPath also creates the "patch" folder under the external files dir, which
		// the isDirectory check confirms.
		String external = main.getExternalFilesDir(null).getPath();
		assertEquals(external, CUserDefined.GetFilePath());
		assertEquals(external, CUserDefined.GetDownPath());
		assertEquals(external + "/patch", CUserDefined.getPatchPath());
		assertTrue(new File(external, "patch").isDirectory());
		// The absolute path is the internal files dir followed by the bundle version, e.g.
		// ".../files/1.4.0".
		assertEquals(main.getFilesDir() + "/1.4.0", CUserDefined.getAbsolutePath());
		assertEquals("1.4.0", CUserDefined.getBundleVersion());
		assertEquals(CUserDefined.class.getPackage().getName(), CUserDefined.GetPackageName());
		assertEquals(main.getResources().getDisplayMetrics().widthPixels, CUserDefined.GetDeviceWidth());
		assertEquals(main.getResources().getDisplayMetrics().heightPixels, CUserDefined.GetDeviceHeight());
		assertEquals(35, CUserDefined.GetVersionSDK());
		assertEquals(Build.DEVICE, CUserDefined.GetDeviceModel());
		assertEquals(Build.VERSION.RELEASE, CUserDefined.GetDeviceVersion());
		// The expected value is the negated zone offset at the epoch, so in UTC+9 it is
		// -32,400,000 ms.
		assertEquals(-TimeZone.getDefault().getOffset(0), CUserDefined.GetCurrentTimeStamp());
		// The expected encoding ends with a newline, so callers that need the bare text must trim
		// it.
		assertEquals("YWJj\n", CUserDefined.getBase64encode("abc"));
		assertTrue(CUserDefined.CheckMinLoad());
		assertFalse(CUserDefined.GetWifiConnection());
	}

	@Test
	public void completedPathIsExternalOnlyWhenMounted() {
		String external = main.getExternalFilesDir(null).getPath();
		// Changing the storage state switches the completed and old patch paths between the
		// external dir (mounted) and the internal files dir (unmounted); the media path adds a
		// trailing slash.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertEquals(external + "/1.4.0", CUserDefined.getPatchPath_Completed());
		assertEquals(external + "/1.4.0/", CUserDefined.getMediaPath());
		assertEquals(external + "/1.3.0", CUserDefined.getPatchPath_old("1.3.0"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertEquals(main.getFilesDir() + "/1.4.0", CUserDefined.getPatchPath_Completed());
		assertEquals(main.getFilesDir() + "/1.3.0", CUserDefined.getPatchPath_old("1.3.0"));
	}

	@Test
	public void wifiIsSwitchedBackOffOnlyWhenItWasOff() {
		WifiManager wifi = (WifiManager) main.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(false);
		assertNotNull(CUserDefined.SetDeviceMacAddress());
		assertFalse(wifi.isWifiEnabled());
		wifi.setWifiEnabled(true);
		CUserDefined.SetDeviceMacAddress();
		assertTrue(wifi.isWifiEnabled());
	}

	@Test
	public void sha1IsTheSigningCertificateFingerprint() throws Exception {
		// The test package starts with no signatures, so the helper gives null.
		assertNull(CUserDefined.GetSHA1());
		byte[] cert = {1, 2, 3};
		shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).signatures =
				new Signature[] {new Signature(cert)};
		// The expected string is built on its own as uppercase hex pairs joined by colons over the
		// SHA-1 of the three-byte certificate.
		StringBuilder expected = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA1").digest(cert)) {
			expected.append(expected.length() > 0 ? ":" : "").append(String.format("%02X", b));
		}
		assertEquals(expected.toString(), CUserDefined.GetSHA1());
	}

	@Test
	public void sharingStartsTheRightIntents() {
		CUserDefined.sendSMS("Join me at %s", "http://hero/1");
		// getNextStartedActivity takes intents in the order they were started, so the checks must
		// follow the order of the calls.
		Intent sms = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		assertEquals("Join me at http://hero/1", sms.getStringExtra("sms_body"));

		CUserDefined.sendEmail("Play %s", "Hero %s", "http://hero/1");
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:", mail.getDataString());
		assertEquals("Hero http://hero/1", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Play http://hero/1", mail.getStringExtra(Intent.EXTRA_TEXT));

		CUserDefined.OpenURL("http://hero/news");
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://hero/news", view.getDataString());
	}
}
