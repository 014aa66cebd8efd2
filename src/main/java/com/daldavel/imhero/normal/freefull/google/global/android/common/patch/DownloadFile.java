/*
 * Downloads a queued list of patch files on a background thread and reports progress and results
 * to native code through CUserDefined. Callers fill the parallel name and version lists with
 * addFile and addFileVers, set the base URL and expected count, then call downloadCheck, which
 * starts run on a new thread. run fetches each file from base URL + version + "/" + name and
 * resumes a partial file with an HTTP Range request. It checks each finished file against the
 * version and size stored in its tail, and clears both lists when the loop ends.
 */
package com.daldavel.imhero.normal.freefull.google.global.android.common.patch;

import android.util.Log;

import com.daldavel.imhero.normal.freefull.google.global.android.common.CUserDefined;
import com.daldavel.imhero.normal.freefull.google.global.android.common.network.JAVA_Network;
import com.daldavel.imhero.normal.freefull.google.global.android.common.network.ServerPost;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

public class DownloadFile extends ServerPost implements Runnable
{
	private String downloadFileURL = null;
	/**
	 * Parallel to downloadFileVers: index i of both lists describes one file, so names and
	 * versions must be added in matching order.
	 */
	private ArrayList<String> downloadFiles = new ArrayList<String>();
	private ArrayList<String> downloadFileVers = new ArrayList<String>();
	private int totalFileCount;
	private String saveFileName;
	/**
	 * Files finished or skipped in the current run; when a skip makes it equal totalFileCount, the
	 * native network event fires.
	 */
	private int count=0;
	/**
	 * Shared by the validation retry, which stops on the fourth failure, and the IO retry, which
	 * stops on the sixth; reset to zero after each successful file.
	 */
	private int retrycount=0;
	static final int TAILINFO_DATA_SIZE = 4;
	static final int TAILINFO_FILE_NAME = 16 * 3 + TAILINFO_DATA_SIZE;
	/**
	 * Offsets counted back from the end of the file: the version starts 68 bytes (64 + 4) from the
	 * end, so for a 1000-byte file it is read at offset 932 and the size at offset 996.
	 */
	static final int TAILINFO_VERSION = 16 * 4 + TAILINFO_DATA_SIZE;
	private boolean requestError = false;
	private boolean requestState = false;
	/**
	 * Content-Length of the current response; for a 206 resume it covers only the remaining bytes.
	 */
	private long maxContentSize;
	/**
	 * Counts bytes written in this attempt only; it is reset per file, so a resumed file reports
	 * progress from zero.
	 */
	private long downloadingSize;
	private long refreshsize;

	static final int CONNECTION_RETRY_MAX_COUNT = 5;

	public void setDownloadURL(String URL)
	{
		downloadFileURL = URL;
	}

	public void addFile(String fileName)
	{
		downloadFiles.add(fileName);
	}

	public void addFileVers(String ver)
	{
		downloadFileVers.add(ver);
	}

	public void setTotalFileCount(int count)
	{
		totalFileCount = count;
	}

	public int getTotalFileCount()
	{
		return totalFileCount;
	}


	/**
	 * Copies until end of stream and pushes progress to native code whenever at least 100000 bytes
	 * have arrived since the last report; if every read fills 1024 bytes, the first report comes
	 * at 100352 bytes (98 reads).
	 */
	private void copyFile(InputStream in, OutputStream out) throws IOException
	{
		byte[] buffer = new byte[1024];
		int read;

		while((read = in.read(buffer)) != -1)
		{
			out.write(buffer, 0, read);
			downloadingSize += read;

			if((downloadingSize - refreshsize) >= 100000)
			{
				refreshsize = downloadingSize;
				CUserDefined.nativeSetPatchFileData(saveFileName, maxContentSize, downloadingSize);
			}
		}
	}

	/**
	 * Resets the counters and starts run on a new thread, then sets the native net state according
	 * to the current protocol; returns false without starting anything when no file is queued.
	 */
	public boolean downloadCheck()
	{
		count=0;
		retrycount=0;
		if(!downloadFiles.isEmpty())
		{
			Thread th = new Thread(this);
			th.start();


			int netProto = JAVA_Network.GetNetProtocol();
			if (netProto == JAVA_Network.NET_PROTOCOL.NET_PROTOCOL_ADDITIONFILE_CHECK.getOrder()) {
				CUserDefined.nativeSetNetState(JAVA_Network.NET_STATE.NET_STATE_ADDITION_DOWNLOADING.getOrder());
			} else if (netProto == JAVA_Network.NET_PROTOCOL.NET_PROTOCOL_VERSION_CHECK.getOrder()) {
				CUserDefined.nativeSetNetState(JAVA_Network.NET_STATE.NET_STATE_FILE_DOWNLOADING.getOrder());
			}


			return true;
		}
		else
			return false;
	}


	/**
	 * Returns true only when the tail's version bytes begin with sFileNameVersion and the stored
	 * size equals the file's actual length; any read error returns false.
	 */
	public boolean ValidateFile(File patchFile, String sFileNameVersion)
	{
		// The file tail holds the version string and, in the last 4 bytes, the big-endian file size
		byte TailVersion[] = new byte[16];
		byte TailFileSize[] = new byte[TAILINFO_DATA_SIZE];

		try {
		 RandomAccessFile fc = new RandomAccessFile(patchFile, "r");
		 // A file shorter than 68 bytes gives a negative seek, which throws IOException and so
		 // returns false.
		 fc.seek(patchFile.length() - TAILINFO_VERSION);
		 fc.read(TailVersion, 0, 16);
		 fc.seek(patchFile.length() - TAILINFO_DATA_SIZE);
		 fc.read(TailFileSize, 0, TAILINFO_DATA_SIZE);           
		 fc.close();
		} catch ( FileNotFoundException e) {
		 e.printStackTrace();
		 return false;
		} catch ( IOException e) {
		 e.printStackTrace();
		 return false;
		}             


		String strTailVersion = new String(TailVersion);
		if( !sFileNameVersion.equals(strTailVersion.substring(0,sFileNameVersion.length())) )
		{
			System.out.println("ValidateFile version fail");
			return false;
		}

		long filesize = 0;
		// Each mask removes the sign extension of its byte; for example, tail bytes 00 00 03 E8
		// give 1000.
		filesize = TailFileSize[0] << 24 & 0xFF000000;
		filesize |= TailFileSize[1] << 16 & 0xFF0000;
		filesize |= TailFileSize[2] << 8 & 0xFF00;
		filesize |= TailFileSize[3] & 0xFF;


		if( filesize != patchFile.length() )
		{
			System.out.println("ValidateFile Size fail " +filesize + " , " + patchFile.length());
			return false;
		}

		return true;
	}

	public static void ByteStreamToArray(byte[] byteData)
	{
	}


	/**
	 * Reads the whole sound file into memory, writes all but its last 108 bytes to target.ogg in
	 * the same directory, then renames that copy to the original name.
	 */
	public static void CutSoundFileInfo(String filepath, String filename) throws IOException
	{
		System.out.println(filepath + "/" + "target" + ".ogg");

		File oggSource, oggTarget;
		int VersionSize = 108;	// size of the tail info appended to the sound file
		oggSource = new File(filepath, filename);
		oggTarget = new File(filepath, "target" + ".ogg");
		oggTarget.createNewFile();

		FileInputStream fin = new FileInputStream(oggSource);   
		FileOutputStream fout = new FileOutputStream(oggTarget);

		long FileSize  = oggSource.length();
		byte fileByte[] = new byte[(int)FileSize];

		new DataInputStream(fin).readFully(fileByte);
		fout.write(fileByte,0,(int)FileSize - VersionSize);

		fin.close();
		fout.close();

		oggTarget.renameTo(oggSource);
	}

	public void run()
	{
		
		HttpURLConnection connection = null;
		retrycount = 0;
		
		// The label lets the validation retry limit end the whole loop from inside the switch.
		files:
		for(int i=0;i<downloadFiles.size();i++)
		{
			downloadingSize = 0;

			try
			{
				URL url;
				URLConnection urlConnection;
				FileOutputStream fos;
				BufferedInputStream bis;
				
				url = new URL(downloadFileURL + downloadFileVers.get(i) + "/" + downloadFiles.get(i));
				System.out.println("HTTP URL " + url);

				saveFileName = downloadFiles.get(i);

				urlConnection = url.openConnection();
				File patchDir = new File(CUserDefined.getPatchPath());
				File patchFile = new File(patchDir, saveFileName);
				Boolean blContinueDown = false;
				Boolean blSkip = false;	
				long i64FileSize = patchFile.length();

				// An existing file that validates is counted as done without downloading;
				// otherwise its current length becomes the resume offset.
				if (patchFile.exists() )
				{
					if (ValidateFile(patchFile, downloadFileVers.get(i)) )
					{
						blSkip = true;
						count++;
						CUserDefined.nativeAddFileCount();
						System.out.println("skip " + patchFile.getName() + " " + count + "/" + totalFileCount);
						if (count==totalFileCount)
						{
							System.out.println("Complete call networkevent");
							CUserDefined.nativeCallNetworkEvent();

						}
					}
					else
					{
						blContinueDown = true;
						System.out.println("============================================");
						System.out.println("trying to continue " + patchFile.getName());
						System.out.println("File Loction " + i64FileSize);
						System.out.println("============================================");
					}
				}



				// HTTP Connection Setting
				if(urlConnection instanceof HttpURLConnection)
					connection = (HttpURLConnection)urlConnection;
				else
					connection = (HttpsURLConnection)urlConnection;

				connection.setConnectTimeout(30000); // 30 sec

				CUserDefined.nativeSetFileDownloadFileName(downloadFiles.get(i));
				CUserDefined.nativeSetFileDownloadVersion(downloadFileVers.get(i));

				if( blContinueDown )
				{
					// Asks the server only for the bytes after what is already on disk.
					connection.setRequestProperty("Range", "bytes="+String.valueOf(i64FileSize)+"-");
					CUserDefined.nativeInitFileDownloadLog(1, i64FileSize);
					
				}
				else
				{
					CUserDefined.nativeInitFileDownloadLog(0, i64FileSize);
					
				}

				// The request is still sent for a skipped file; blSkip only stops the body from
				// being read below.
				int httpResponCode = connection.getResponseCode();

				switch (httpResponCode)
				{
				case HttpURLConnection.HTTP_OK: 
				case HttpURLConnection.HTTP_PARTIAL:
					maxContentSize = connection.getContentLength();

					if( blSkip )
						break;
					if(!patchDir.exists())
						patchDir.mkdir();

					bis = new BufferedInputStream(connection.getInputStream());   
					// A 200 means the server sent the whole file, so the partial file is
					// overwritten; only a 206 on a resume appends.
					if( !blContinueDown || httpResponCode == HttpURLConnection.HTTP_OK )
						fos = new FileOutputStream(patchFile);   
					else
						fos = new FileOutputStream(patchFile, true);
					refreshsize = 0;

					copyFile(bis,fos);

					bis.close();
					fos.flush();
					fos.close();

					// A bad file is deleted and i-- makes the loop repeat the same index as a
					// fresh download; the fourth failure without a success in between flags a
					// patch error and leaves the loop.
					if( ValidateFile(patchFile, downloadFileVers.get(i)) == false )
					{
						System.out.println("ValidateFile fail retry");

						requestError = true;
						patchFile.delete();
						i--;     
						retrycount++;
						if( retrycount >3 )
						{
							CUserDefined.nativeSetPatchError();
							break files;
						}
						break;
					}
					else
					{
						int NameSize = saveFileName.length();
						// Names ending in ogg have their tail stripped only after validation,
						// because validation reads that tail.
						if( saveFileName.charAt(NameSize-3)=='o' && saveFileName.charAt(NameSize-2)=='g' &&	saveFileName.charAt(NameSize-1)=='g' )
						{
							System.out.println("CutSoundFileInfo " + saveFileName);
							CutSoundFileInfo(CUserDefined.getPatchPath(), saveFileName);
						}

						//개별 다운로드 종료
						CUserDefined.nativeSetPatchFileData(saveFileName, maxContentSize, downloadingSize);
						count++;	
						retrycount = 0;
						
						connection.disconnect();
						CUserDefined.nativeAddFileCount();
						CUserDefined.nativeCallNetworkEvent();

						CUserDefined.nativeSendDownloadLog();
					}

					try {
						sleep(25);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}



					break;
				// These responses flag an error and move on to the next file without retrying it.
				case HttpURLConnection.HTTP_NOT_FOUND: //404
				case HttpURLConnection.HTTP_CLIENT_TIMEOUT: //408
				case HttpURLConnection.HTTP_INTERNAL_ERROR:
					requestError = true;
					CUserDefined.nativeSetPatchError();
					CUserDefined.nativeCallNetworkEvent();
					CUserDefined.nativeSendDownloadLog();
					
					break;
				// Other codes are only logged, so the file is neither counted nor retried.
				default:
					System.out.println("Default " + httpResponCode);
					break;
				}
			}
			catch(MalformedURLException e)
			{
				e.printStackTrace();
				Log.e("NETWORK", "MalformedURL");
				
			}
			catch (IOException e)
			{
				System.out.println("IOException " + e.getMessage());	
				e.printStackTrace();
				Log.e("NETWORK", "IOException : URL Connection");
				Log.e("ERROR", "MESSAGE : " + e.getMessage());
				// A full disk ends the loop at once; other IO errors repeat the same index until
				// retrycount passes CONNECTION_RETRY_MAX_COUNT.
				if("No space left on device".equals(e.getMessage()))
				{
					requestError = true;
					CUserDefined.nativeSetPatchError();
					break;
				}
				else
				{
					CUserDefined.nativeSetPatchError();
					if( ++retrycount > CONNECTION_RETRY_MAX_COUNT )
						break;
					i--;
				}

				try {
					sleep(25);
				} catch (InterruptedException E) {
					E.printStackTrace();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				CUserDefined.nativeSetPatchError();
			}
			finally
			{
				if(connection != null)
					connection.disconnect();
			}
		}

		// finish
		downloadFiles.clear();
		// The lists are emptied once the loop ends, so another download needs its files added
		// again.
		downloadFileVers.clear();

	}
}
