package com.daldavel.imhero.normal.freefull.google.global.android.common.network;

//
// 클라이언트의 정보 구조체.
//
public class HeaderInfo
{
	/**
	 * These are plain public fields with no validation; callers fill and read them directly.
	 */
	public String		strBundleID;				// 번들 아이디
	public String		strClientVersion;			// native 버전
	public String		strLanguage;				// 언어
	
	public String		strTimeStamp;				// 보냈을때 시간
	public String		strSendTimeSignature;		// strTimeStamp 을 서명한 값
	
	public String		strSessionKey;				// 세션 키
	public int			i32UserNo;					// UID
	public long			i64SendTime;
}
