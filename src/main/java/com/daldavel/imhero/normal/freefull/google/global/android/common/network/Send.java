/*
 * Holds one outgoing request's URL, protocol number, time signature and time, access token,
 * message and version.
 */
package com.daldavel.imhero.normal.freefull.google.global.android.common.network;

public class Send {
	public String strSendURL;
	public int  i32SendProtocol;

	public String strSendTimeSignature;
	public long i64SendTime;
	public String strSendAccessToken;
	public String strSendMsg;
    public String strVersion;
}
