/*
 * Static bridge between the game's native code and Android, exposing device, storage, network,
 * analytics, sound, sharing and sign-in services as static methods. Two pieces of shared state
 * must be set first: the two-argument constructor stores activity and creates the sound managers,
 * and setActivity stores m_activity and the analytics instance. Patch files are handled in an
 * order. ProFilePatch parses a table of names and versions and hands it to DownloadFile. The
 * Patch* readers and CopyPatchFile work on the patch folder, CopyPatchFile copies its files into
 * the strResFolderName folder, and DelPatchFolder or DelVerisonFolder clear them. The synchronized
 * methods share the class lock, so they never overlap each other.
 */
package com.daldavel.imhero.normal.freefull.google.global.android.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;

import com.daldavel.hub2.Hub2AvatarManager;
import com.daldavel.imhero.normal.freefull.google.global.android.common.gamecenter.GameHelperUtils;
import com.daldavel.imhero.normal.freefull.google.global.android.common.network.HeaderInfo;
import com.daldavel.imhero.normal.freefull.google.global.android.common.network.Send;
import com.daldavel.imhero.normal.freefull.google.global.android.common.patch.DownloadFile;
import com.daldavel.wrapper.kernel.CWrapper;
import com.daldavel.wrapper.media.CSoundManager;
import com.google.firebase.analytics.FirebaseAnalytics;

import it.partytrack.sdk.Track;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.Calendar;

public class CUserDefined extends CWrapper {
	/**
	 * Set only by the two-argument constructor; the path, display, share, URL and movie methods
	 * dereference it, so they throw NullPointerException before that constructor has run.
	 */
	static Activity activity;
	static DownloadFile downloadFile;
	static boolean isPopShow;
	static FirebaseAnalytics mFirebaseAnalytics;

	/**
	 * Set only by setActivity; RequestServer, SetHeaderInfo, the gpgs methods, GetSHA1 and
	 * SetDeviceMacAddress all dereference it.
	 */
	private static MainActivity m_activity = null;
	/**
	 * Both managers are handed to each SoundThread by LoadSound; this one is also used by
	 * DestroySound, while PlaySound, StopSound, PauseSound and ResumeSound use only
	 * cSoundPlayManager.
	 */
	private static CSoundManager cSoundManager = null;
	private static CSoundManager cSoundPlayManager = null;
	
	/**
	 * Name of the resource folder under the app files directory; it is the copy target in
	 * CopyPatchFile and the folder cleared by DelVerisonFolder and
	 * ClientVersionUPDeleteCatchFiles.
	 */
	public static String strResFolderName = "1.4.0";
	
	public CUserDefined() {
	
	}
	
	/**
	 * Each call replaces the static activity and both sound managers, which every static method
	 * shares, and resets isPopShow to false.
	 */
	public CUserDefined (Activity mainActivity, GLSurfaceView surfaceView) {
		
		activity = mainActivity;
		isPopShow = false;
		
		cSoundManager = new CSoundManager();
		cSoundPlayManager = new CSoundManager();
	}
	
	/**
	 * Must run before SendAnalytics, because mFirebaseAnalytics is obtained only here.
	 */
	public void	setActivity ( MainActivity _activity ) {
		 m_activity = _activity;
		 mFirebaseAnalytics = FirebaseAnalytics.getInstance (_activity);
	}
	 
	/**
	 * Both CrashTest methods end the process with status 0 through System.exit rather than raising
	 * an exception.
	 */
	public static void CrashTest1() {
		try{
			CrashCode();

		}
		catch (Exception e) {}
	}

	public static void CrashTest2() {
		System.exit (0);
	}
	
	public static void CrashCode() throws Exception {
		System.exit (0); 
	}

	/**
	 * Logs a SELECT_CONTENT event with strAction as the item name and the fixed content type
	 * UserActionCount; only strAction goes into the bundle.
	 */
	public static void SendAnalytics (String strAction, int itemid){
		 Bundle itemAction = new Bundle ();
		 itemAction.putString (FirebaseAnalytics.Param.ITEM_NAME, strAction);
		 itemAction.putString (FirebaseAnalytics.Param.CONTENT_TYPE, "UserActionCount");
		 mFirebaseAnalytics.logEvent (FirebaseAnalytics.Event.SELECT_CONTENT, itemAction);		

	}

	public static void BackButtonPressed(){

	}

	/**
	 * On the first run, when the AppInstalled flag is absent, it stores the flag and wipes the
	 * version and patch folders. commit writes synchronously, so the flag is saved before the
	 * deletion starts.
	 */
	public static void CheckInstall(){
		SharedPreferences sharedPreferences = activity.getSharedPreferences("AppInstalled", Context.MODE_PRIVATE);
		if(!sharedPreferences.getBoolean("AppInstalled",false))
		{
		  SharedPreferences.Editor editor = sharedPreferences.edit();
		  editor.putBoolean("AppInstalled", true);
		  editor.commit();
		  DelVerisonFolder();
		}

	}
	
	/**
	 * Returns the Java package of this class, not activity.getPackageName(); SetHeaderInfo sends
	 * this value as the bundle ID.
	 */
	public static String GetPackageName() {
		return CUserDefined.class.getPackage().getName();
	}
	
	
	public static int GetDeviceWidth() {
		DisplayMetrics dm = new DisplayMetrics();        
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int ret = dm.widthPixels;
		
		return ret;
	}

	public static int GetDeviceHeight() {
		DisplayMetrics dm = new DisplayMetrics();        
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int ret = dm.heightPixels;
		
		return ret;
	}
	
	public static int GetVersionSDK() {
		return android.os.Build.VERSION.SDK_INT;
	}
	
	public static String GetFilePath() {
		File exFile = null;
		
		// GetFilePath and GetDownPath resolve to the same external files directory, so the patch
		// folder (GetDownPath) and the version folder (GetFilePath) are siblings.
		exFile = activity.getExternalFilesDir(null); //external app storage
		
		File dirFile = new File(exFile.getPath());
		if(!dirFile.exists())
		{
	 		dirFile.mkdirs();
		}

		String strPatchPath = dirFile.getPath();

		System.out.println("GetFilePath " + strPatchPath);
		return strPatchPath;
	}
	
	public static String GetDownPath() {
		String strDirPath = "";
		File exFile = null;
		
		exFile = activity.getExternalFilesDir(null); //external app storage
		
		File dirFile = new File(exFile.getPath());
		if(!dirFile.exists())
		{
	 		dirFile.mkdirs();
		}
		strDirPath = dirFile.getPath();
		
		return strDirPath;
	}
	
	/**
	 * Gives <external files>/patch, the same folder the other methods build as GetDownPath() +
	 * "/patch"; File.getPath drops the trailing slash.
	 */
	public static String getPatchPath() {
		String strPatchPath = "";
		File exFile = null;
		
		exFile = activity.getExternalFilesDir(null); //external app storage
		
		File dirFile = new File(exFile.getPath()+"/patch/");
		if(!dirFile.exists())
		{
	 		dirFile.mkdirs();
		}
		strPatchPath = dirFile.getPath();
		
		return strPatchPath;
	}

	/**
	 * Falls back to internal storage when external storage is not mounted, and unlike GetFilePath
	 * it creates no directory; with "1.4.0" the result ends in "/1.4.0".
	 */
	public static String getPatchPath_Completed() {
		
		String strPatchPath = "";
		File dirFile = null;
		
		if ( Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ) {  
			
			File exFile = activity.getExternalFilesDir(null); //external app storage
			dirFile = new File(exFile.getPath() + "/" + strResFolderName);
		} else {
			
			File intFile = activity.getFilesDir(); //internal app storage
	        dirFile = new File(intFile.getPath() + "/" + strResFolderName);
		}
		
		strPatchPath = dirFile.getPath();
	

		return strPatchPath;
	}
	
	/**
	 * Same storage choice as getPatchPath_Completed, but the folder name is passed in.
	 */
	public static String getPatchPath_old( String BundleVer ) {
		
		String strPatchPath = "";
		File dirFile = null;
		
		if ( Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ) {  
			
			File exFile = activity.getExternalFilesDir(null); //external app storage
			dirFile = new File(exFile.getPath()+"/" + BundleVer);
		} else {
			
			File intFile = activity.getFilesDir(); //internal app storage
	        dirFile = new File(intFile.getPath() + "/" + BundleVer);
		}
		
		strPatchPath = dirFile.getPath();
	
		return strPatchPath;
	}
	
	/**
	 * Always uses internal storage and the app versionName rather than strResFolderName; a null
	 * versionName yields a path ending in "/null".
	 */
	public static String getAbsolutePath() {
		String strPatchPath = "";
		strPatchPath = activity.getFilesDir() + "/" + getBundleVersion();
		return strPatchPath;
	}
	
	/**
	 * The trailing slash lets callers append a file name directly.
	 */
	public static String getMediaPath() {
		String strPatchPath = getPatchPath_Completed() + "/";
		return strPatchPath;
	}
	
	/**
	 * Returns null when the package lookup fails.
	 */
	public static String getBundleVersion() {
		String strBundleVersion = null;
		try {
			strBundleVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(),0).versionName;
		} catch (PackageManager.NameNotFoundException e) {e.printStackTrace();}
		
        System.out.println("getBundleVersion " + strBundleVersion);
		return strBundleVersion;
	}
	
	/**
	 * Base64.DEFAULT wraps lines and ends the output with a newline. The bytes come from the
	 * platform default charset.
	 */
	public static String getBase64encode(String original){
	    return Base64.encodeToString(original.getBytes(), Base64.DEFAULT);
	}
	
	public static void CallGC() {
		System.gc();
	}
	
	/**
	 * Always returns true; the outcome of the request is not reported here.
	 */
	public static boolean RequestServer(Send ptSend) {
		m_activity.NetworkModule.Request(ptSend);
		return true;
	}

	/**
	 * Overwrites strBundleID before handing the header to the network module.
	 */
	public static void SetHeaderInfo(HeaderInfo ptHeaderInfo) {
		ptHeaderInfo.strBundleID = GetPackageName();
		m_activity.NetworkModule.SetHeaderInfo(ptHeaderInfo);
	}
	
	/**
	 * Holds the class lock while it builds a new DownloadFile from the table, creates the version
	 * folder, then starts the download check. bytePatchFile must hold at least FileCount * 160
	 * bytes, or indexing throws ArrayIndexOutOfBoundsException.
	 */
	public synchronized static void ProFilePatch(byte[] bytePatchFile, String URL, int FileCount) {
		downloadFile = new DownloadFile();
		
		downloadFile.setTotalFileCount(FileCount);
		
		// each entry is 160 bytes: a 128-byte file name followed by a 32-byte version, both zero-terminated
		for(int i=0; i<FileCount; i++)
		{
			int nL = 0;
			int j;

			// Example: entry 2 spans bytes 320 to 479, its name is read from 320 up to the first
			// zero before 448, and its version from 448 up to the first zero before 480. A field
			// with no zero is taken whole.
			for(j=i*160; j<(i*160)+128; j++)
			{
				if(bytePatchFile[j] == 0) {
					break;
				}
				else {
					nL++;
				}
			}
			
			// Bytes are decoded with the platform default charset.
			String FileName = new String(bytePatchFile, i*160, nL);
			downloadFile.addFile(FileName);
			
			nL = 0;
			
			for(j=i*160+128; j<(i*160)+128+32; j++)
			{
				if(bytePatchFile[j] == 0) {
					break;
				}
				else {
					nL++;
				}
			}
			
			String Version = new String(bytePatchFile, i*160+128, nL);
			downloadFile.addFileVers(Version);
		}
		// The version folder is created before the download starts, so it exists for later copies.
		String strFolder = GetFilePath() + "/" + strResFolderName;
		File dirFile = new File(strFolder);
		if(!dirFile.exists()) {
			dirFile.mkdirs();
		}
		downloadFile.setDownloadURL(URL);
		downloadFile.downloadCheck();	
	}
	
	
	/**
	 * Copies every file in the patch folder into the version folder, deleting any existing target
	 * first. It returns true even when a copy fails, since FileCopy only logs errors, and it
	 * expects the patch folder to exist.
	 */
	public synchronized static boolean CopyPatchFile() {
		String SourcePath = GetDownPath() + "/patch";
		String TargetPath = GetFilePath() + "/" + strResFolderName;
		
		File dirFile = new File(SourcePath);
		File[] listFile = dirFile.listFiles();
		
		for (int i=0; i<listFile.length; i++) {
			
			String FileName = listFile[i].getName();
			File file = new File(TargetPath + "/" + FileName);
			
			if (file.exists()) {
			file.delete();
			}
			FileCopy(listFile[i].toString(), TargetPath + "/" + FileName);
		}
		
		return true;
	}
	
	/**
	 * Copies the whole file with a single channel transferTo. Closing the channels also closes
	 * their streams, and any IOException is printed and swallowed, so callers learn nothing of a
	 * failure.
	 */
	public synchronized static void FileCopy(String inFileName, String outFileName) {
		FileInputStream fis;
		
		try {
			fis = new FileInputStream(inFileName);
			FileOutputStream fos = new FileOutputStream(outFileName);
				
			FileChannel fcin =  fis.getChannel();
			FileChannel fcout = fos.getChannel();
				
			long size = fcin.size();
			fcin.transferTo(0, size, fcout);
				
			fcin.close();
			fcout.close();
		} catch (IOException e) { 
			System.out.println("error " +inFileName);
			e.printStackTrace(); 
		}
	}

	/**
	 * Returns the patch file names joined by commas, e.g. "a.zip,b.zip". It returns null for an
	 * empty folder and for any exception, including a missing folder, where listFiles gives null.
	 */
	public static String GetPackageZipFileName() {
		String StrReturnVal = null;
		try {
			StrReturnVal = "";
			String DirPath = GetDownPath() + "/patch";
			File dirFile = new File(DirPath);
			File[] listFile = dirFile.listFiles();
			
			if(listFile.length <= 0) {
				StrReturnVal = null;			
			}
			else {
				for(int i=0; i<listFile.length; i++) {
					if(i != 0) {
						StrReturnVal += ",";
					}
					StrReturnVal += listFile[i].getName();
				}
			}
		}
		catch(Exception e) {
			StrReturnVal = null;
		}
		
		return StrReturnVal;
	}
		
	/**
	 * Deletes the direct children, then the folder; File.delete does not remove a non-empty
	 * subfolder, and the folder then stays as well.
	 */
	public static void DelPatchFolder() {
		String strPatchDir = GetDownPath() + "/patch";
		File PatchDir = new File(strPatchDir);
		
		if(PatchDir.exists()) {
			File[] listFile = PatchDir.listFiles();
			
			if(listFile != null) {
				for(int i=0; i<listFile.length; i++) {
					listFile[i].delete();
				}
			}
			PatchDir.delete();
		}
	}	
	
	/**
	 * The patch folder is cleared only when the version folder exists.
	 */
	public static void DelVerisonFolder() {
			
			String strPatchDir = GetDownPath() + "/" + strResFolderName;
			File PatchDir = new File(strPatchDir);
			
			if(PatchDir.exists()) {
				File[] listFile = PatchDir.listFiles();
				
				for(int i=0; i<listFile.length; i++) {
					listFile[i].delete();
				}
				
				PatchDir.delete();
				strPatchDir = GetDownPath() + "/patch";
				File PatchDir1 = new File(strPatchDir);
				
				if(PatchDir1.exists()) {
					listFile = PatchDir1.listFiles();
					
					for(int i=0; i<listFile.length; i++) {
						listFile[i].delete();
					}
					
					PatchDir1.delete();
				}
			}
		}	
	
	/**
	 * Name match is exact and case-sensitive; a missing folder gives false.
	 */
	public static boolean PatchIsExistFile(String strFileName)                                       
	{
		boolean blIsExistFile = false;
		
		String strPatchDir = GetDownPath() + "/patch";
		File PatchDir = new File(strPatchDir);
		
		if(PatchDir.exists()) {
		    File[] listFile = PatchDir.listFiles();
		    
		    for(int i=0; i<listFile.length; i++) {
		    	File file = listFile[i].getAbsoluteFile();
		    	if(file.getName().equals(strFileName)) {
		    		blIsExistFile = true;
		    		break;
		    	}
		    }
		}
		return blIsExistFile;
	}
	

	/**
	 * Returns 0 both for a missing file and for an empty one; the long length is cast to int, so
	 * sizes above Integer.MAX_VALUE wrap.
	 */
	public static int PatchGetFileSize(String strFileName)  {
		int i32FileSize = 0;

		String strPatchDir = GetDownPath() + "/patch";
		File PatchDir = new File(strPatchDir);
		
		if(PatchDir.exists()) {
		    File[] listFile = PatchDir.listFiles();
		    
		    for(int i=0; i<listFile.length; i++) {
		    	File file = listFile[i].getAbsoluteFile();
		    	if(file.getName().equals(strFileName)) {
		 		   i32FileSize = (int)file.length();
		    		break;
		    	}
		    }
		}
		return i32FileSize;
	}
	
	/**
	 * Returns null when the file is absent; the buffer is sized from the length read at call time.
	 */
	public static byte[] PatchReadFile(String strFileName) {
		byte[] byFileDatas = null;
		
		System.out.println("PatchReadFile " + strFileName);
		
		String strPatchFile =GetDownPath() + "/patch/" + strFileName;
		File zipFile = new File(strPatchFile);
		
		if(zipFile.exists())
		{
			int nLen = (int)zipFile.length();
			byFileDatas = new byte[nLen];
			
			try {
				InputStream in = new FileInputStream(zipFile);
				BufferedInputStream bin = new BufferedInputStream(in);
				int oneByte,i = 0;
				
				while((oneByte = bin.read()) != -1 || i<nLen)
				{
					byFileDatas[i++] = (byte)oneByte;
				}
				in.close();
			}
			catch (FileNotFoundException e)
			{
				Log.e("ERROR", "FileNotFoundException");
				e.printStackTrace();
			} catch (IOException e) {
				Log.e("ERROR", "IOException");
				e.printStackTrace();
			}
			catch(IndexOutOfBoundsException e){
				Log.e("ERROR", "IndexOutOfBoundsException");
				e.printStackTrace();
			}
			catch(Exception e){
				Log.e("ERROR", e.getLocalizedMessage());
			}
		}
		
		return byFileDatas;
	}
	
	/**
	 * Deletes only when blInitFileFolder is true and strVersion is non-empty, returning
	 * DeleteResourceDir's result; otherwise it returns false.
	 */
	public synchronized static boolean InitFolderClientUpdate(boolean blInitFileFolder, String strVersion)	{		
		String	strCurrentVer;
	    boolean bRetValue = false;

		strCurrentVer = getBundleVersion();
		
		if(blInitFileFolder)	{
			if(!strVersion.equals("")) {
				bRetValue = DeleteResourceDir(strVersion);
	   		}			
		}

		return bRetValue;
	}
		
	/**
	 * Returns true whenever the version folder exists, even if nothing was deleted.
	 */
	public synchronized static boolean ClientVersionUPDeleteCatchFiles() {
		boolean bResultVal = false;
		String DirPath = GetDownPath() + "/" + strResFolderName;
		
		File PatchDir = new File(DirPath);
		
		if(PatchDir.exists()) {
			File[] listFile = PatchDir.listFiles();
			
			// removes cached "dt_<digit>..." files and the hub user profile
			for(int i=0; i<listFile.length; i++) {
				File file = listFile[i].getAbsoluteFile();
				String FileName = file.getName();
				
				// Example: "dt_3map.dat" is deleted because its fourth character is a digit,
				// "dt_hubuserprofile.dat" is deleted by name, and "dt_soundinfo.dat" is kept.
				if(FileName.charAt(0) == 'd' && FileName.charAt(1) == 't' && FileName.charAt(2) == '_') {
					if(FileName.charAt(3) >= '0' && FileName.charAt(3) <= '9')  {
					   listFile[i].delete();
					}
					else if(FileName.equals("dt_hubuserprofile.dat")) {
						listFile[i].delete();
					}
				}	
			}
			bResultVal = true;
			
		}
		
		return bResultVal;
	}
	
	/**
	 * Returns true when the folder under GetFilePath can be listed, even if some deletes fail, and
	 * false when it is missing.
	 */
	public synchronized static boolean DeleteResourceDir(String strResDir) {
		boolean bRetValue = false;
		System.out.println("DeleteResourceDir " + strResDir);
		
		String Path = GetFilePath();
		
		String DeletePath = Path + "/" + strResDir;
		File DelFolder = new File(DeletePath);
		
		File[] listFile = DelFolder.listFiles();
		if(listFile != null)
		{
			for(int i=0; i<listFile.length ; i++)
			{
				System.out.println("delete " + listFile[i].getName() );
				listFile[i].delete();
			}
			
			DelFolder.delete();
			bRetValue = true;
		}
		
		return bRetValue;
	}

	static public String GetDeviceModel() {
		String strModel = Build.DEVICE;
		return strModel;
	}
	
	static public String GetDeviceVersion() {
		String strVersion = Build.VERSION.RELEASE;
		return strVersion;
	}
	
	/**
	 * Returns the millisecond value of local midnight on 1 January 1970. This is 0 only where the
	 * zone offset at that date is zero, and for UTC+9 it is -32400000.
	 */
	public static long GetCurrentTimeStamp() {
		long i64TimeStamp = 0;
		
		Calendar local = Calendar.getInstance();
		
		local.clear();
		local.set(1970, Calendar.JANUARY, 1, 0, 0, 0);
		
		i64TimeStamp = local.getTimeInMillis();
		return i64TimeStamp;
	}
	
	public static void DownloadAvatarImgWithURL(String strNo, String strURL) {
		Hub2AvatarManager.downloadAvatarImgWithURL(strNo, strURL);
	}
	
	public static byte[] GetUserAvatar(String strNo) {
		byte[] byAvatarImg = Hub2AvatarManager.getUserAvatar(strNo);
		return byAvatarImg;
	}
	
	public static void DeleteCachedAvatar() {
		Hub2AvatarManager.deleteCachedAvatar();
	}
	
	public static boolean RemoveAvatarByUserNo(String strNo) {
		return Hub2AvatarManager.removeAvatarByUserNo(strNo);
	}
	
	public static int GetUserAvatarLength(String strNo) {
		return Hub2AvatarManager.getUserAvatarLength(strNo);
	}
	
	public static boolean IsExistAvatar(String strNo) {
		return Hub2AvatarManager.isExistAvatar(strNo);
	}
	
	/**
	 * strMsg is a format string filled with strUrl, e.g. "Join %s" with "x" gives "Join x"; a
	 * stray % sequence makes String.format throw.
	 */
	public static void sendSMS(String strMsg, String strUrl){
		String strTemp = String.format(strMsg, strUrl);

		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body",  strTemp);
		activity.startActivity(intent);
	}
	
	public static void sendEmail(String strMsg, String strSub, String strUrl){
		String strTemp = String.format(strMsg, strUrl);
		String strSubTemp = String.format(strSub, strUrl);

		// Both subject and body are formatted with strUrl. setData clears the type set just
		// before, so handlers are chosen by the mailto: URI.
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setType("message/rfc882");
		intent.putExtra(Intent.EXTRA_SUBJECT,  strSubTemp);
		intent.putExtra(Intent.EXTRA_TEXT,  strTemp);
		intent.setData(Uri.parse("mailto:"));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(Intent.createChooser(intent, "Email"));
	}

	/**
	 * Reports whether the Wi-Fi network is connected, not whether any network is.
	 */
	public static boolean GetWifiConnection() {
		ConnectivityManager Manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		NetworkInfo wifi = Manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean isWifiConn = wifi.isConnected();					
		
		return isWifiConn;
	}	
	
	public static void RequestFlagImageWithCode(String strCode) {
		Hub2AvatarManager.downloadFlagImgWithCode(strCode);
	}	
	
	public static long GetFlagLength(String strCode) {		
		return Hub2AvatarManager.getFlagLength(strCode);
	}
	
	public static byte[] GetImageFlag(String strCode) {
		byte[] byFlag = Hub2AvatarManager.getUserFlag(strCode);
		return byFlag;
	}
	
	public static boolean ExistFlag(String strCode) {
		return Hub2AvatarManager.ExistFlag(strCode);
	}
	
	public static void DownloadNoticeImgWithName(String strName, String strURL) {
		Hub2AvatarManager.downloadNoticeImgWithName(strName, strURL);
	}
	
	public static byte[] GetNoticeImg(String strName, String strURL) {
		byte[] byNoticeImg = Hub2AvatarManager.getNoticeImg(strName, strURL);
		return byNoticeImg;
	}
	
	public static void DeleteCachedNoticeImg() {
		Hub2AvatarManager.deleteCachedNoticeImg();
	}
	
	public static boolean RemoveNoticeImgByNoticeNo(String strName) {
		return Hub2AvatarManager.removeNoticeImgByNoticeNo(strName);
	}
	
	public static int GetNoticeImgLength(String strName) {
		return Hub2AvatarManager.getNoticeImgLength(strName);
	}
	
	public static boolean IsExistNoticeImg(String strName) {
		return Hub2AvatarManager.isExistNoticeImg(strName);
	}
	
	public static void OpenURL(String strURL) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		Uri u = Uri.parse(strURL);
		i.setData(u);
		activity.startActivity(i);
	}

	static public void PlayMovie() {
		        
		// FLAG_ACTIVITY_NEW_TASK starts IntroMovieActivity in a new task.
		Intent intent = new Intent(activity.getBaseContext(), IntroMovieActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}
	
	/**
	 * Reads the Wi-Fi MAC address. If Wi-Fi was off it is switched on for the read and off again,
	 * so the device ends in its starting state, and the value comes straight from
	 * WifiInfo.getMacAddress.
	 */
	public static String SetDeviceMacAddress() {
		boolean bIsWifiOff = false;
		WifiManager wfManager = (WifiManager)m_activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		
		// wifi is switched on temporarily to read the MAC address
		if (!wfManager.isWifiEnabled()) {
			wfManager.setWifiEnabled(true);
			bIsWifiOff = true;
		}
		
		WifiInfo wfInfo = wfManager.getConnectionInfo();
		String	mac = wfInfo.getMacAddress();
				
		if (bIsWifiOff) {
			wfManager.setWifiEnabled(false);
		}
				
		return mac; 		
	}
	public static void gpgsSign(){
		m_activity.gpgsSign();
	}
	public static void gpgsSignOut(){
		m_activity.gpgsSignOut();
	}
	public static boolean isSign() {
		return m_activity.isSign();
	}

	public static void gpgsShowLeaderBoard(String leaderBoardkey){
		m_activity.gpgsShowLeaderBoard(leaderBoardkey);
	}

	public static void gpgsShowRecord() {
		m_activity.gpgsShowRecord();
	}

	public static boolean isgpgsLollipopAbove() {
		return m_activity.isgpgsLollipopAbove();
	}

	public static void gpgsShowAchievement() {
		m_activity.gpgsShowAchievement();
	}

	public static void gpgsUnlockAchievement(String key){
		m_activity.gpgsUnlockAchievement(key);
	}

	public static void gpgsReportScore(String leaderBoardkey, long score) {
		m_activity.gpgsReportScore(leaderBoardkey, score);
	}

	public static void gpgsShowQuests() {
		m_activity.gpgsShowQuests();
	}

	/**
	 * A step below 1 is raised to 1: 0 or -5 send 1, while 3 sends 3.
	 */
	public static void gpgsIncrementEvents(String key, int step) {
		if(step < 1){
			m_activity.gpgsIncrementEvents(key, 1);
		}
		else{
			m_activity.gpgsIncrementEvents(key, step);
		}
	}
	public static void AdwaysEvent(){
		Track.event(11997);
	}

	/**
	 * Native methods bind at run time to a loaded native library; calling one before it is loaded
	 * throws UnsatisfiedLinkError.
	 */
	public static native void nativeSetbyGpgsQuestReward(String questID);
	public static native void nativeSetbyGpgsSignedIn(boolean signedIn);
	public static native void nativeSetbyIntroPlay(char p0);

	public static String GetSHA1() {

		return GameHelperUtils.getSHA1CertFingerprint(m_activity);
	}

	public static native void nativeCallNetworkEvent();
	public static native void nativeSetPatchError();
	public static native String nativeGetSavedVersion();
	public static native void nativeSetPatchFileData(String strFileName, long i64Offset,long i64FileSize);
	public static native void nativeResponseServer( byte[] byData, int nLen, int index );
	public static native void nativeAddFileCount();
	
	public static native void nativeSetNetState(int nState);
	public static native int nativeGetNetState();
	
	public static native void nativeInitFileDownloadLog(int nResult, long i64Index);
	public static native void nativeSetFileDownloadFileName(String strName);
	public static native void nativeSetFileDownloadVersion(String strVer);
	public static native void nativeSendDownloadLog();

	public static native void nativeSoundLoadCallback( int nThreadIndex, int nRet );
	
	/**
	 * Always returns 0. The play result is ignored; only how long the call took is logged.
	 */
	public static int PlaySound(int nIndex) {
		long t0 = System.currentTimeMillis();
		
 		cSoundPlayManager.soundPlay(nIndex, false);
 		System.out.println("SoundThread " + "Play " + (System.currentTimeMillis()-t0));
 		
		return 0;
	}

	/**
	 * Loads the sound with this index from dt_soundinfo.dat on its own thread; the result reaches
	 * the game through nativeSoundLoadCallback.
	 */
	public static int LoadSound(int nIndex) {
		SoundThread soundThread = new SoundThread(nIndex);
		soundThread.setCSoundManager(cSoundManager, cSoundPlayManager);
		soundThread.start();
		return 0;
	}

	public static int StopSound(int nIndex) {

		cSoundPlayManager.soundStop(nIndex);
		return 0;
	}
	
	/**
	 * Destroys the index in both managers, since LoadSound gives both to the load thread.
	 */
	public static int DestroySound(int nIndex) {

		cSoundManager.soundDestroy(nIndex);
		cSoundPlayManager.soundDestroy(nIndex);
		return 0;
	}
	
	/**
	 * Returns 0 whatever the pause result; that result is only printed.
	 */
	public static int PauseSound(int nIndex){	
 		boolean blResult = cSoundPlayManager.soundPause(nIndex);
 		System.out.println(nIndex + "SoundThread PauseSound " + blResult);
 		
 		return 0;
	}
	
	public static int ResumeSound(int nIndex) {
		
		cSoundPlayManager.soundResume(nIndex);

		return 0;
	}

	/**
	 * True from API 21 (LOLLIPOP) upward.
	 */
	public static boolean CheckMinLoad() {
		boolean isMinVersion  = false;

 		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)    // Android 5.0 (API 21) or above
 		{
 			isMinVersion  = true;
 		}

 		return isMinVersion;
	}
	
	
	/**
	 * Maps analytics codes to constants; getAnalyticsNum searches values() in order, so 100 gives
	 * END and an unlisted code such as 2 gives null.
	 */
	public enum AnalyticsNum {
		DUNGEON_START(0), 
		DUNGEON_END(1), 
		END(100); 

		public int order;        


		private AnalyticsNum(final int Order) 
		{
			order = Order;

		}

		public int getOrder() { return order; }       

		public static AnalyticsNum getAnalyticsNum(final int Order)
		{
			for(final AnalyticsNum dy: AnalyticsNum.values())
			{  if (dy.getOrder() == Order) return dy;  }

			return null; 
		}
	
	}
}
