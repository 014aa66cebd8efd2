/*
 * Keeps a local image cache for user avatars, flag images and notice images under the app's
 * external files directory, fetching each over HTTP, decoding it, rescaling it to a fixed size and
 * saving it as PNG. setContext must run before anything else, because every path method reads the
 * stored Context and the two static lists are created there. The avatar list marks user IDs as in
 * progress: callers add and remove them, and the avatar existence and length checks report nothing
 * while an ID is listed. The flag list is filled and emptied by the flag download itself, and
 * ExistFlag consults it. Cached files are read back whole as byte arrays, and a finished avatar
 * download is reported to native code through nativeSetAvatarState.
 */
package com.daldavel.hub2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

public class Hub2AvatarManager {
  /**
   * Stays null until setContext is called, and every path method dereferences it, so setContext
   * must run first.
   */
  private static Context _context = null;
  /**
   * User IDs marked as in progress through addUserID and deleteUserID. IDs are compared as
   * strings, so "012" and "12" are different entries.
   */
  private static ArrayList<String> downloadUserID;
  /**
   * Country codes whose flag download in downloadFlagImgWithCode has received a 200 response and
   * is still being written.
   */
  private static ArrayList<String> downloadFlag;

  // image server addresses: the avatar by user ID (%s), and the folder of the flag images
  public static String avatarURL = "http://test.hub.example/user/%s/picture";
  public static String flagURL = "http://hubimage.example/hubweb/hubapp/resources/peppermint/flag/";
  
  /**
   * Also replaces both lists with new empty ones, so calling it again drops every in-progress mark
   * for avatars and flags.
   */
  public static void setContext(Context context) {
    _context = context;
    downloadUserID = new ArrayList<String>();
    downloadFlag = new ArrayList<String>();
  }

  static Context getContext() {
    return _context;
  }

  /**
   * Synchronized on the class object, as deleteUserID is, so concurrent adds and removes do not
   * interleave inside the ArrayList. Duplicates are allowed, and remove drops one occurrence at a
   * time.
   */
  public static synchronized void addUserID(String i64UserID) {
    Hub2AvatarManager.downloadUserID.add(i64UserID);
  }

  public static synchronized void deleteUserID(String i64UserID) {
    Hub2AvatarManager.downloadUserID.remove(i64UserID);
  }
  
  /**
   * Linear scan using equals on each entry. It returns true on the first match and false for an
   * empty list.
   */
  public static boolean SearchArrayUserID(String i64UserID) {
    boolean retVal = false;
    for (int i = 0; i < Hub2AvatarManager.downloadUserID.size(); i++) {
      if (Hub2AvatarManager.downloadUserID.get(i).equals(i64UserID)) {
        retVal = true;
        break;
      }
    }
    return retVal;
  }
  
  /**
   * Builds "<app external files dir>/Avatar". The directory is not created here; callers create it
   * with mkdir when it is missing.
   */
  public static String getAvatarPath() {
    return Hub2AvatarManager.getContext().getExternalFilesDir(null).getAbsolutePath() + "/Avatar";
  }

  /**
   * Creates the directory first so that list() returns an array, not null. It then deletes each
   * top-level entry, and the directory itself stays.
   */
  public static void deleteCachedAvatar() {
    File avatarDir = new File(Hub2AvatarManager.getAvatarPath());
    if (!avatarDir.exists()) {
      avatarDir.mkdir();
    }
    if (avatarDir.list().length != 0) {
      File[] avatarList = avatarDir.listFiles();
      for (File file : avatarList) {
        file.delete();
      }
    }
  } 

  /**
   * IDs at or above this threshold count as guests. For example, 90000000000 is a guest, and
   * 89999999999 is not.
   */
  public static boolean isGuestUser(long i64UserID) {
    return i64UserID >= 90000000000L;
  }

  // An avatar that is still being downloaded is reported as not existing.
  public static boolean isExistAvatar(String i64UserID) {
    String strFilePath;
    boolean retVal = false;
    boolean blExist = false;
    // While the ID is marked as in progress, the file check is skipped and blExist stays false,
    // even if an older file is on disk.
    retVal = Hub2AvatarManager.SearchArrayUserID(i64UserID);
    if (!retVal) {
     File AvatarPath = new File(Hub2AvatarManager.getAvatarPath());
      if (!AvatarPath.exists()) {
        AvatarPath.mkdir();
      }

      strFilePath = Hub2AvatarManager.getAvatarFileName(i64UserID);
      // getAvatarFileName returns an empty string when the file is missing, so this branch covers
      // the missing case.
      if (strFilePath.trim().length() == 0) {
        blExist = false;
      } else {
        blExist = new File(strFilePath).exists();
      }
    }
    return blExist;
  }
  
  /**
   * Resolves "<avatar dir>/<id>.png". It returns the absolute path when the file exists and ""
   * otherwise, so callers test for the empty string, not null.
   */
  public static String getAvatarFileName(String strUserID) {
    File Avatar = new File(Hub2AvatarManager.getAvatarPath() + "/" + strUserID + ".png");
    if (Avatar.exists()) {
      return Avatar.getAbsolutePath();
    } else {
      return "";
    }    
  }

  /**
   * The same lookup for a numeric ID. For example, 123 resolves to "<avatar dir>/123.png".
   */
  public static String getAvatarFileName(long i64UserID) {
    File Avatar = new File(Hub2AvatarManager.getAvatarPath() + "/" + i64UserID + ".png");
    if (Avatar.exists()) {
      return Avatar.getAbsolutePath();
    } else {
      return "";
    }
  }

  /**
   * Returns false when the avatar directory is missing. Otherwise it returns the result of
   * File.delete on the path from getAvatarFileName.
   */
  public static boolean removeAvatarByUserNo(String i64UserID) {
    boolean retVal = false;

    File avatarPath = new File(Hub2AvatarManager.getAvatarPath());

    if (!avatarPath.exists()) {
      retVal = false;
    } else {

      String strFilePath = Hub2AvatarManager.getAvatarFileName(i64UserID);

      File file = new File(strFilePath);
      retVal = file.delete();
    }

    return retVal;
  }

  /**
   * Copies in 1024-byte chunks until read returns -1. Neither stream is closed here; the caller
   * closes both.
   */
  private static void copyFile(InputStream in, OutputStream out) throws IOException {
    byte[] buffer = new byte[1024];
    int read;
    while ((read = in.read(buffer)) != -1) {
      out.write(buffer, 0, read);
    }
  }

  /**
   * Downloads the avatar for one user ID synchronously on the calling thread, then writes it as a
   * 100x100 PNG named "<id>.png". Afterwards it reports state 4 to native code unless the server
   * answered 404 or 500 or the write failed with "No space left on device".
   */
  public static void downloadAvatarImgWithUserID(String i64UserID) {

    boolean requestError = false;
    HttpURLConnection httpConn = null;

    try {
      // The %s in avatarURL is replaced by the user ID string.
      URL url = new URL(String.format(avatarURL, i64UserID));
      
      URLConnection urlConn = url.openConnection();
      // HttpsURLConnection extends HttpURLConnection, so HTTP and HTTPS connections both take this
      // branch.
      if(urlConn instanceof HttpURLConnection) {
    	  httpConn = (HttpURLConnection) urlConn;
      } else {
    	  httpConn = (HttpsURLConnection) urlConn;
      }

      // Only the connect phase is limited, to 2000 ms. Reading the response has no timeout set
      // here.
      httpConn.setConnectTimeout(2000);

      // getResponseCode sends the request and blocks until the status line arrives.
      int resCode = httpConn.getResponseCode();
      Log.d("NETWORK", "http DOWNLOAD AVATAR : res Code : " + resCode);

      switch (resCode) {
      case HttpURLConnection.HTTP_OK: {
        int contentSize = httpConn.getContentLength();
        Log.d("NETWORK", "Content Length : " + contentSize);

        File AvatarDir = new File(Hub2AvatarManager.getAvatarPath());
        File AvatarFile;

        // An existing cached file for this ID is deleted before writing. When the directory is
        // missing, mkdir creates just that one level.
        if (AvatarDir.exists()) {
          AvatarFile = new File(AvatarDir, i64UserID + ".png");
          if (AvatarFile.exists()) {
            AvatarFile.delete();
          }
        } else {
          AvatarDir.mkdir();
          AvatarFile = new File(AvatarDir, i64UserID + ".png");
        }

        BufferedInputStream in = new BufferedInputStream(httpConn.getInputStream());
        // The output file is opened before decoding, so a failed decode leaves an empty file
        // behind, which is then closed and deleted.
        FileOutputStream fout = new FileOutputStream(AvatarFile);
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        if (bitmap == null) {
          fout.close();
          AvatarFile.delete();
          // This is caught by the IOException handler below. Its message is not the disk-full
          // text, so requestError stays false and native code is still notified.
          throw new IOException("file is Empty.");
        }
        // Scales to exactly 100x100 whatever the source aspect ratio. PNG is lossless, so the
        // quality value 100 has no effect.
        Bitmap imgScaleBitmap = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
        if (imgScaleBitmap.compress(Bitmap.CompressFormat.PNG, 100, fout)) {
          fout.flush();
        }
        in.close();
        fout.close();
        httpConn.disconnect();
        break;
      }
      // A 404 or 500 suppresses the native notification. A 400 and any other status leave
      // requestError false, so state 4 is still sent without a file being written.
      case HttpURLConnection.HTTP_NOT_FOUND:
        requestError = true;
        break;
      case HttpURLConnection.HTTP_INTERNAL_ERROR:
        requestError = true;
        break;
      case HttpURLConnection.HTTP_BAD_REQUEST:
        break;
      }

    } catch (MalformedURLException e) {
      e.printStackTrace();
      Log.e("NETWORK", "MalformedURL");
    } catch (IOException e) {
      e.printStackTrace();
      Log.e("NETWORK", "IOException : URL Connection");
      Log.e("ERROR", "MESSAGE : " + e.getMessage());
      // Compares the exact exception message text. Only a disk-full failure suppresses the
      // notification; other I/O errors still lead to state 4.
      if ("No space left on device".equals(e.getMessage())) {
        requestError = true;
      }
    } finally {
      // Runs on every path, including the exception thrown after a failed decode, so the
      // connection is released.
      if (httpConn != null) {
        httpConn.disconnect();
      }
    }

    if (!requestError) {
      // Called after every path that leaves requestError false, whether or not a file was written.
      Hub2AvatarManager.nativeSetAvatarState(i64UserID, 4);
    }

  }
  
  /**
   * Installs the bundled default picture. Guest IDs share the single file default.png, and other
   * IDs get "<id>.png". A file that already exists, such as a downloaded avatar, is left alone.
   */
  public static void loadDefaultImg(long i64UserID) {
    File AvatarDir = new File(Hub2AvatarManager.getAvatarPath());
    Log.d("NETWORK", "loadDefaultImg :");
    if (!AvatarDir.exists()) {
      AvatarDir.mkdir();
    }
    
    File AvatarFile;     
    if (Hub2AvatarManager.isGuestUser(i64UserID)) {
      AvatarFile = new File(AvatarDir, "default.png");
    } else {
      AvatarFile = new File(AvatarDir, i64UserID + ".png");
    }
    
    if(!AvatarFile.exists()) {
      try {
        // The asset bytes are copied unchanged, not decoded or re-encoded, even though the target
        // file name ends in .png.
        InputStream in = Hub2AvatarManager._context.getAssets().open("common/game_res/Avatar_default.png.jpg");
        FileOutputStream fout = new FileOutputStream(AvatarFile);
        Hub2AvatarManager.copyFile(in, fout); 
        in.close();
        fout.flush();
        fout.close();          
      } catch (IOException e) {
        e.printStackTrace();
      } 
    }
    
  }
  
  public static void downloadAvatarImgWithURL(String i64UserID, String strURL) {

      // The download runs on a new thread, so this call returns as soon as the thread has started.
      Thread th = new DownloadThread(i64UserID, strURL);
      th.start();

  }

  /**
   * Returns null when no cached avatar exists. Otherwise it returns an array sized to the file's
   * length, filled byte by byte. Read errors are logged and caught, so the partly filled array is
   * still returned.
   */
  public static byte[] getUserAvatar(String i64UserID) {
    byte[] byteArray = null;
    String FileName = Hub2AvatarManager.getAvatarFileName(i64UserID);

    if(FileName.trim().length() == 0) {
      return byteArray;
    } else {
      File Avatar = new File(FileName);
      if (Avatar.exists()) {
        // The long length is cast to int and fixes the array size before any reading starts.
        int size = (int) Avatar.length();
        byteArray = new byte[size];
        try {
          int index = 0;
          InputStream in = new FileInputStream(Avatar);
          BufferedInputStream bin = new BufferedInputStream(in);
          int read = 0;
          while ((read = bin.read()) != -1) {     
              // Stops at end of file or when the array is full. For a 3-byte file, indexes 0 to 2
              // are filled and the fourth read returns -1.
              if(index >= size) {
                break;
              }
              byteArray[index] = (byte) read;
              index++;
          }
          in.close();

        } catch (FileNotFoundException e) {
          Log.e("ERROR", "FileNotFoundException");
          e.printStackTrace();
        } catch (IOException e) {
          Log.e("ERROR", "IOException");
          e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
          Log.e("ERROR", "IndexOutOfBoundsException");
          e.printStackTrace();
        } catch (Exception e) {
          Log.e("ERROR", e.getLocalizedMessage());
        }
        // Logs the allocated size, which can differ from the number of bytes actually read.
        Log.d("AVATAR", "read byte length : " + byteArray.length);      
      } 
    }
    return byteArray;
  }

  /**
   * Returns -1 when the ID is marked as in progress or no cached file exists, and otherwise the
   * file length cast to int. Unlike getUserAvatar, the in-progress list is consulted here.
   */
  public static int getUserAvatarLength(String i64UserID) {
    int size = -1;
    boolean retVal = Hub2AvatarManager.SearchArrayUserID(i64UserID);
      if(!retVal) {
        String FileName = Hub2AvatarManager.getAvatarFileName(i64UserID);    
        if(FileName.trim().length() == 0) {
          return size;
        } else {
          File Avatar = new File(FileName);
          if (Avatar.exists()) {
            size = (int) Avatar.length();
          }    
        }
      } 
      return size;
  }
  /* ################ Native Methods ################ */
  static native void nativeSetAvatarState(String i64UserID, int nState);

  /* Check Flag */ 
  public static String getFlagPath() {
      // Builds "<app external files dir>/Flag". Flag files inside it are named "<code>.png".
      return Hub2AvatarManager.getContext().getExternalFilesDir(null).getAbsolutePath() + "/Flag";
  }
  
  /**
   * Downloads one flag synchronously and saves it as a 100x100 PNG. The request is skipped
   * entirely when the code is already listed in downloadFlag.
   */
  public static void downloadFlagImgWithCode(String Code) {

    HttpURLConnection httpConn = null;
    
    if(Hub2AvatarManager.CheckDownloadFlag(Code) == false) {
      final String FlagName = Code + ".png";
      // For a code "ab", this requests flagURL followed by "ab.png".
      final String url = flagURL + FlagName;
      
      try {
        URLConnection urlConn = new URL(url).openConnection();
        if(urlConn instanceof HttpURLConnection) {
          httpConn = (HttpURLConnection) urlConn;
        } else {
          httpConn = (HttpsURLConnection) urlConn;
        }

        // Flag and notice downloads wait up to 10000 ms to connect, five times the avatar limit.
        httpConn.setConnectTimeout(10000);

        int resCode = httpConn.getResponseCode();
        Log.d("NETWORK", "http DOWNLOAD Flag : res Code : " + resCode);

        switch (resCode) {
        case HttpURLConnection.HTTP_OK: {
          // The code is listed before the file is written, so ExistFlag reports false while the
          // write is under way.
          Hub2AvatarManager.downloadFlag.add(Code);
          int contentSize = httpConn.getContentLength();
          Log.d("NETWORK", "Content Length : " + contentSize);

          File FlagDir = new File(Hub2AvatarManager.getFlagPath());
          File FlagFile;

          if (FlagDir.exists()) {
            FlagFile = new File(FlagDir, FlagName);
            if (FlagFile.exists()) {
              FlagFile.delete();
            }
          } else {
            FlagDir.mkdir();
            FlagFile = new File(FlagDir, FlagName);
          }

          BufferedInputStream in = new BufferedInputStream(httpConn.getInputStream());
          FileOutputStream fout = new FileOutputStream(FlagFile);
          Bitmap bitmap = BitmapFactory.decodeStream(in);
          if (bitmap == null) {
            fout.close();
            FlagFile.delete();
            // The code is removed before throwing, so a failed decode does not leave the code
            // marked as in progress.
            Hub2AvatarManager.downloadFlag.remove(Code);
            throw new IOException("file is Empty.");
          }
          Bitmap imgScaleBitmap = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
          if (imgScaleBitmap.compress(Bitmap.CompressFormat.PNG, 100, fout)) {
            fout.flush();
          }
          in.close();
          fout.close();
          httpConn.disconnect();
          
          // After a successful write, the code is removed from the list, so ExistFlag can see the
          // new file.
          for(int i = 0; i < downloadFlag.size(); i++) {
            if(Hub2AvatarManager.downloadFlag.get(i).equals(Code)) {
              Hub2AvatarManager.downloadFlag.remove(i);
            }
          }
          
          break;
        }
        // Any non-200 status writes nothing and leaves downloadFlag unchanged.
        case HttpURLConnection.HTTP_NOT_FOUND:
          break;
        case HttpURLConnection.HTTP_INTERNAL_ERROR:
          break;
        case HttpURLConnection.HTTP_BAD_REQUEST:
          break;
        }

      } catch (MalformedURLException e) {
        e.printStackTrace();
        Log.e("NETWORK", "MalformedURL");
      } catch (IOException e) {
        e.printStackTrace();
        Log.e("NETWORK", "IOException : URL Connection");
        Log.e("ERROR", "MESSAGE : " + e.getMessage());
        if ("No space left on device".equals(e.getMessage())) {
        } else {
        }
      } finally {
        if (httpConn != null) {
          httpConn.disconnect();
        }
      }
    }    
  }
  
  /**
   * Reports false while the code is being downloaded. Otherwise it reports whether "<flag
   * dir>/<code>.png" exists.
   */
  public static boolean ExistFlag(String strCode) {
    boolean blExist = false;  
    final String FlagPath = Hub2AvatarManager.getFlagPath(); 
    File FlagFile = new File(FlagPath + "/" + strCode + ".png");
    
    if(Hub2AvatarManager.CheckDownloadFlag(strCode) == true) {
      blExist = false;
    } else {
      if (FlagFile.exists()) {
        blExist = true;
      }     
    }
    return blExist;
  }
  
  /**
   * Returns the file length as a long, or 0 when "<flag dir>/<code>.png" does not exist.
   */
  public static long getFlagLength(String strCode) {
    long Length = 0;
    final String FilePath = Hub2AvatarManager.getFlagPath() + "/" + strCode + ".png";
    if(FilePath.trim().length() == 0) {
      return Length;
    } else {
      File FlagFile = new File(FilePath);
      if (FlagFile.exists()) {
        Length = FlagFile.length();
      }
    }
    return Length;
  }
  
  /**
   * Reads the whole "<flag dir>/<code>.png" into an array sized to the file length. It returns
   * null when the file is missing.
   */
  public static byte[] getUserFlag(String strCode) {
    byte[] byteArray = null;
    String FileName = Hub2AvatarManager.getFlagPath() + "/" + strCode + ".png";
    if(FileName.trim().length() == 0) {
      return byteArray; 
    } else {
      File Flag = new File(FileName);
      if (Flag.exists()) {
        int size = (int) Flag.length();
        byteArray = new byte[size];
        try {
          int index = 0;
          InputStream in = new FileInputStream(Flag);
          BufferedInputStream bin = new BufferedInputStream(in);
          int read = 0;
          while (true) {
              read = bin.read();
              // For a 3-byte file, bytes 0 to 2 are stored, then the fourth read returns -1 with
              // index 3, which ends the loop and closes the stream.
              if(read == -1 && index >= size) {
                in.close();
                break;
              }
              byteArray[index] = (byte) read;
              index++;
          }

        } catch (FileNotFoundException e) {
          Log.e("ERROR", "FileNotFoundException");
          e.printStackTrace();
        } catch (IOException e) {
          Log.e("ERROR", "IOException");
          e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
          Log.e("ERROR", "IndexOutOfBoundsException");
          e.printStackTrace();
        } catch (Exception e) {
          Log.e("ERROR", e.getLocalizedMessage());
        }
        Log.d("flagFile", "read byte length : " + byteArray.length);      
      } 
    }
    return byteArray;
  }
  
  /**
   * Linear scan of the in-progress flag codes. It returns false for an empty list.
   */
  public static boolean CheckDownloadFlag(String strCode) {
    boolean blCheck = false;
    
    for (int i = 0; i < Hub2AvatarManager.downloadFlag.size(); i++) {
      if (Hub2AvatarManager.downloadFlag.get(i).equals(strCode)) {
        blCheck = true;
        break;
      }
    }
    
    return blCheck;
    
  }
  
  /**
   * Builds "<app external files dir>/Notice".
   */
  public static String getNoticeImgPath() {
    return Hub2AvatarManager.getContext().getExternalFilesDir(null).getAbsolutePath() + "/Notice";
  }
  
  /**
   * Fetches the image at any given URL and saves it as "<name>.png" scaled to 90x60. No
   * in-progress list is kept and native code is not notified.
   */
  public static void downloadNoticeImgWithName(String strName, String strURL) {
        HttpURLConnection httpConn = null;
  
    
      try {
    	URL url = new URL(strURL);
        URLConnection urlConn = url.openConnection();
        if(urlConn instanceof HttpURLConnection) {
          httpConn = (HttpURLConnection) urlConn;
        } else {
          httpConn = (HttpsURLConnection) urlConn;
        }

        httpConn.setConnectTimeout(10000);

        int resCode = httpConn.getResponseCode();
        Log.d("NETWORK", "http DOWNLOAD Flag : res Code : " + resCode);

        switch (resCode) {
        case HttpURLConnection.HTTP_OK: {
          int contentSize = httpConn.getContentLength();
          Log.d("NETWORK", "Content Length : " + contentSize);

          File NoticeDir = new File(Hub2AvatarManager.getNoticeImgPath());
          File NoticeImgFile;

          if (NoticeDir.exists()) {
            NoticeImgFile = new File(NoticeDir, strName + ".png");
            if (NoticeImgFile.exists()) {
              NoticeImgFile.delete();
            }
          } else {
            NoticeDir.mkdir();
            NoticeImgFile = new File(NoticeDir, strName + ".png");
          }

          BufferedInputStream in = new BufferedInputStream(httpConn.getInputStream());
          FileOutputStream fout = new FileOutputStream(NoticeImgFile);
          Bitmap bitmap = BitmapFactory.decodeStream(in);
          if (bitmap == null) {
            fout.close();
            NoticeImgFile.delete();
            throw new IOException("file is Empty.");
          }
          // The target is 90 pixels wide and 60 high, whatever the source's aspect ratio.
          Bitmap imgScaleBitmap = Bitmap.createScaledBitmap(bitmap, 90, 60, true);
          if (imgScaleBitmap.compress(Bitmap.CompressFormat.PNG, 100, fout)) {
            fout.flush();
          }
          in.close();
          fout.close();
          httpConn.disconnect();                  
          break;
        }
        case HttpURLConnection.HTTP_NOT_FOUND:
          break;
        case HttpURLConnection.HTTP_INTERNAL_ERROR:
          break;
        case HttpURLConnection.HTTP_BAD_REQUEST:
          break;
        }

      } catch (MalformedURLException e) {
        e.printStackTrace();
        Log.e("NETWORK", "MalformedURL");
      } catch (IOException e) {
        e.printStackTrace();
        Log.e("NETWORK", "IOException : URL Connection");
        Log.e("ERROR", "MESSAGE : " + e.getMessage());
        if ("No space left on device".equals(e.getMessage())) {
        } else {
        }
      } finally {
        if (httpConn != null) {
          httpConn.disconnect();
        }
      }
    
  }

  /**
   * The name is used as given, without ".png" appended, so callers pass the full file name, such
   * as "n1.png" for an image saved under "n1".
   */
  public static boolean isExistNoticeImg(String strName) {
    boolean blExist = false;  
    final String NoticeImgFilePath = Hub2AvatarManager.getNoticeImgPath() + "/" + strName; 
    File NoticeImgFile = new File(NoticeImgFilePath);
    
   if (NoticeImgFile.exists()) {
        blExist = true;
   }    
    return blExist;
  }
  
  /**
   * Like isExistNoticeImg, it takes the full file name. It returns 0 for a missing file and
   * otherwise the length cast to int.
   */
  public static int getNoticeImgLength(String strName) {
    int Length = 0;
    final String FilePath = Hub2AvatarManager.getNoticeImgPath() + "/" + strName;
    if(FilePath.trim().length() == 0) {
      return Length;
    } else {
      File NoticeImgFile = new File(FilePath);
      if (NoticeImgFile.exists()) {
        Length = (int) NoticeImgFile.length();
      }
    }
    return Length;
  }
  
  /**
   * Reads the file at the local path passed in strURL, not a network address. A blank path returns
   * null, and so does a file that does not exist.
   */
  public static byte[] getNoticeImg(String strName, String strURL) {
    byte[] byteArray = null;

    if(strURL.trim().length() == 0) {
      return byteArray; 
    } else {
      File NoticeImg = new File(strURL);
      if (NoticeImg.exists()) {
        int size = (int) NoticeImg.length();
        byteArray = new byte[size];
        try {
          int index = 0;
          InputStream in = new FileInputStream(NoticeImg);
          BufferedInputStream bin = new BufferedInputStream(in);
          int read = 0;
          while (true) {
              read = bin.read();
              // The loop ends once a read returns -1 and the index has reached the file length, as
              // in getUserFlag.
              if(read == -1 && index >= size) {
                in.close();
                break;
              }
              byteArray[index] = (byte) read;
              index++;
          }

        } catch (FileNotFoundException e) {
          Log.e("ERROR", "FileNotFoundException");
          e.printStackTrace();
        } catch (IOException e) {
          Log.e("ERROR", "IOException");
          e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
          Log.e("ERROR", "IndexOutOfBoundsException");
          e.printStackTrace();
        } catch (Exception e) {
          Log.e("ERROR", e.getLocalizedMessage());
        }
        Log.d("flagFile", "read byte length : " + byteArray.length);      
      } 
    }
    return byteArray;
  }
  
  /**
   * Takes the bare name, because getNoticeImgFileName appends ".png". It returns false when the
   * notice directory is missing, and otherwise the result of File.delete.
   */
  public static boolean removeNoticeImgByNoticeNo(String strName) {
    boolean retVal = false;
    
    File NoticeImgPath = new File(Hub2AvatarManager.getNoticeImgPath());
    
    if (!NoticeImgPath.exists()) {
      retVal = false;
    } else {

      String strFilePath = Hub2AvatarManager.getNoticeImgFileName(strName);

      File file = new File(strFilePath);
      retVal = file.delete();
    }

    return retVal;

  }
  
  /**
   * Resolves "<notice dir>/<name>.png". It returns the absolute path when the file exists and ""
   * otherwise.
   */
  public static String getNoticeImgFileName(String strName) {
    File NoticeImg = new File(Hub2AvatarManager.getNoticeImgPath() + "/" + strName + ".png");
    if (NoticeImg.exists()) {
      return NoticeImg.getAbsolutePath();
    } else {
      return "";
    }    
  }
  
  /**
   * Creates the notice directory when it is missing so that list() returns an array, then deletes
   * each top-level entry inside it.
   */
  public static void deleteCachedNoticeImg() {
    File NoticeImgDir = new File(Hub2AvatarManager.getNoticeImgPath());
    if (!NoticeImgDir.exists()) {
      NoticeImgDir.mkdir();
    }
    if (NoticeImgDir.list().length != 0) {
      File[] NoticeImgList = NoticeImgDir.listFiles();
      for (File file : NoticeImgList) {
        file.delete();
      }
    }
  } 
}
