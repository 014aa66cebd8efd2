/*
 * Tests the helpers that work on two folders: the patch folder from getPatchPath and the versioned
 * resource folder (GetFilePath plus strResFolderName). setUp creates the resource folder;
 * getPatchPath creates the patch folder as it is called. Each test writes small files and checks
 * which helpers read, copy or delete them, and what they return once a folder is gone.
 */
package com.daldavel.imhero.normal.freefull.google.global.android.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PatchFolderTest {
	File patch;
	File version;

	@Before
	public void setUp() {
		Game.start();
		patch = new File(CUserDefined.getPatchPath());
		version = new File(CUserDefined.GetFilePath(), CUserDefined.strResFolderName);
		version.mkdirs();
	}

	static void write(File dir, String name, String text) throws Exception {
		Files.write(new File(dir, name).toPath(), text.getBytes());
	}

	@Test
	public void patchFilesAreReadCopiedAndDeleted() throws Exception {
		write(patch, "pack.zip", "zipped");
		write(version, "pack.zip", "old version");

		// The package zip is found by scanning the patch folder, and the result becomes null once
		// that folder is deleted.
		assertEquals("pack.zip", CUserDefined.GetPackageZipFileName());
		assertTrue(CUserDefined.PatchIsExistFile("pack.zip"));
		assertFalse(CUserDefined.PatchIsExistFile("other.zip"));
		// The size is 6 because "zipped" has six bytes; a missing file gives size 0 and null
		// contents.
		assertEquals(6, CUserDefined.PatchGetFileSize("pack.zip"));
		assertEquals(0, CUserDefined.PatchGetFileSize("other.zip"));
		assertArrayEquals("zipped".getBytes(), CUserDefined.PatchReadFile("pack.zip"));
		assertNull(CUserDefined.PatchReadFile("other.zip"));

		// The copy replaces the "old version" file in the resource folder with the patch folder's
		// copy.
		assertTrue(CUserDefined.CopyPatchFile());
		assertEquals("zipped", new String(Files.readAllBytes(new File(version, "pack.zip").toPath())));

		CUserDefined.DelPatchFolder();
		assertFalse(patch.exists());
		assertNull(CUserDefined.GetPackageZipFileName());
	}

	@Test
	public void versionUpDeletesOnlyCachedDataAndTheHubProfile() throws Exception {
		for (String name : new String[] {"dt_1item.dat", "dt_hubuserprofile.dat", "dt_soundinfo.dat", "font.ttf"}) {
			write(version, name, "x");
		}
		// Only dt_1item.dat and dt_hubuserprofile.dat are deleted, and the call gives false once
		// the resource folder no longer exists.
		assertTrue(CUserDefined.ClientVersionUPDeleteCatchFiles());
		String[] left = version.list();
		Arrays.sort(left);
		assertEquals("[dt_soundinfo.dat, font.ttf]", Arrays.toString(left));

		CUserDefined.DelVerisonFolder();
		assertFalse(version.exists());
		assertFalse(CUserDefined.ClientVersionUPDeleteCatchFiles());
	}

	@Test
	public void resourceFoldersAreClearedOnRequestAndOncePerInstall() throws Exception {
		File old = new File(CUserDefined.GetFilePath(), "1.3.0");
		old.mkdirs();
		write(old, "a.dat", "x");
		// A false flag or an empty version deletes nothing and gives false; only true with "1.3.0"
		// removes that folder, after which DeleteResourceDir gives false.
		assertFalse(CUserDefined.InitFolderClientUpdate(false, "1.3.0"));
		assertFalse(CUserDefined.InitFolderClientUpdate(true, ""));
		assertTrue(old.exists());
		assertTrue(CUserDefined.InitFolderClientUpdate(true, "1.3.0"));
		assertFalse(old.exists());
		assertFalse(CUserDefined.DeleteResourceDir("1.3.0"));

		write(version, "a.dat", "x");
		write(patch, "b.zip", "x");
		// The first CheckInstall clears both folders, and the second leaves the recreated resource
		// folder alone, so the clearing runs once per install.
		CUserDefined.CheckInstall();
		assertFalse(version.exists());
		assertFalse(patch.exists());

		version.mkdirs();
		CUserDefined.CheckInstall();
		assertTrue(version.exists());
	}
}
