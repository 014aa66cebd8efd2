/*
 * Downloads one user's avatar on a background thread, scales it to a 100 by 100 PNG and saves it
 * as the user ID plus ".png" in the directory Hub2AvatarManager reports. The user ID is registered
 * with Hub2AvatarManager while the file is written and removed afterwards. Only after a successful
 * write is the native avatar state set to 3. Failures are logged, not thrown.
 */
package com.daldavel.hub2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

/**
 * Each instance handles a single download, so start it once.
 */
public class DownloadThread extends Thread {
    private String userID;
    private String strURL;

    public DownloadThread(String userID, String strURL) {
        this.userID = userID;
        this.strURL = strURL;
    }

    public void run() {
        URL myFileUrl = null;
        BufferedInputStream in = null;
        HttpURLConnection conn = null;
        int resCode ;
        boolean hasError = false;

        try
        {
            myFileUrl = new URL(this.strURL);
            URLConnection url = myFileUrl.openConnection();
            if (url instanceof HttpURLConnection) {
                conn= (HttpURLConnection) url;
            } else {
                conn= (HttpsURLConnection) url;
            }
            // Only connecting is limited to ten seconds; no read timeout is set here.
            conn.setConnectTimeout(10 * 1000);
            resCode = conn.getResponseCode();
            Log.d("NETWORK", "http DOWNLOAD AVATAR res Code : " + resCode);
            switch(resCode){
                case HttpURLConnection.HTTP_OK:

                    File dir = null;
                    File file = null;
                    dir = new File(Hub2AvatarManager.getAvatarPath());
                    // A file from an earlier download is deleted so the new image replaces it;
                    // mkdir creates only the last level of a missing directory.
                    if(dir.exists()) {
                        file = new File(dir, this.userID + ".png");
                        if (file.exists())
                            file.delete();
                    }
                    else{
                        dir.mkdir();
                        file = new File(dir, this.userID + ".png");
                    }

                    Hub2AvatarManager.addUserID(this.userID);
                    in = new BufferedInputStream(conn.getInputStream());
                    FileOutputStream fout = new FileOutputStream(file);

                    Bitmap imgBitmap=BitmapFactory.decodeStream(in);

                    // decodeStream gives null for a body that is not an image, so the new file and
                    // the registration are undone before the IOException jumps to the catch.
                    if(imgBitmap==null) {
                        fout.close();
                        file.delete();
                        Hub2AvatarManager.deleteUserID(this.userID);
                        throw new IOException("file is Empty.");
                    }

                    // The fixed size ignores aspect ratio, so a 400 by 200 source also becomes 100
                    // by 100.
                    Bitmap imgScaleBitmap=Bitmap.createScaledBitmap(imgBitmap, 100, 100, true);

                    if(imgScaleBitmap.compress(Bitmap.CompressFormat.PNG, 100, fout))
                        fout.flush();

                    in.close();
                    fout.close();
                    conn.disconnect();
                    Hub2AvatarManager.deleteUserID(this.userID);
                    break;
                case HttpURLConnection.HTTP_NOT_FOUND:
                case HttpURLConnection.HTTP_INTERNAL_ERROR:
                // Any status other than 200 only sets the error flag, and nothing is written.
                default:
                    hasError = true;
                    break;
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
            Log.e("NETWORK", "MalformedURL");
            hasError = true;
        }catch (IOException e)
        {
            e.printStackTrace();
            Log.e("NETWORK", "IOException : URL Connection");
            Log.e("ERROR", "111 MESSAGE : " + e.getMessage());
            if("No space left on device".equals(e.getMessage()))
                hasError = true;
            else
                hasError = true;
        }catch(Exception ets){
            Log.e("ERROR", "222 MESSAGE : " + ets.getMessage());
            hasError = true;
        }finally
        {
            // This runs on every path, so the success branch is disconnected twice.
            if(conn != null)
            {
                conn.disconnect();
            }

        }

        if(!hasError){
            // Reached with hasError false only on a 200 response whose image was written.
            Hub2AvatarManager.nativeSetAvatarState(this.userID, 3);
        }
    }
}
