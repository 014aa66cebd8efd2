/*
 * Holds the wire codes for connection states and request protocols, and sends requests through one
 * shared instance. A caller gets the instance with getInstance and calls setMainActivity to create
 * the header record. It may then call SetHeaderInfo to copy user, bundle, version, language and
 * session values into that record, and calls Request for each outgoing message. Request hands the
 * message and that header to a new ServerPost, stores the message's protocol code in a static
 * field that GetNetProtocol reads back, and reports the sending state to native code through
 * CUserDefined.
 */
package com.daldavel.imhero.normal.freefull.google.global.android.common.network;

import com.daldavel.imhero.normal.freefull.google.global.android.common.CUserDefined;
import com.daldavel.imhero.normal.freefull.google.global.android.common.MainActivity;

public class JAVA_Network {		
	/**
	 * Stored by setMainActivity; nothing else shown in this class reads it.
	 */
	protected MainActivity mainActivity;
	/**
	 * Created when the class loads, so getInstance never returns null, but its header record stays
	 * null until setMainActivity runs.
	 */
	private static JAVA_Network java_Network = new JAVA_Network();
	/**
	 * Null until setMainActivity runs; Request passes this same object to every ServerPost, so
	 * values copied in by SetHeaderInfo apply to all later requests.
	 */
	HeaderInfo headerInfo;
	
	
	
	/**
	 * Protocol code of the most recent Request, shared by all callers; before any request it is 0,
	 * which is also NET_PROTOCOL_CONNECT's code.
	 */
	public static int i32NetProtocol;
	
	/**
	 * State codes exchanged with native code as plain ints; each constant's code equals its
	 * position, so codes run 0 to 18 without gaps.
	 */
	public enum NET_STATE
	{
		NET_STATE_NOT_CONNECT(0),
		NET_STATE_CONNECTING(1),
		NET_STATE_CONNECT_INIT(2),
		NET_STATE_CONNECTED(3),
		NET_STATE_CONNECT_FAIL(4),
		NET_STATE_READY(5),
		NET_STATE_SENDING(6),
		NET_STATE_RECEIVING(7),
		NET_STATE_RECEIVE(8),
		NET_STATE_HUB_AUTH(9),
		NET_STATE_DISCONNECTING(10),
		NET_STATE_DISCONNECTED(11),
		NET_STATE_NOTIFY(12),
		NET_STATE_FILE_DOWNLOADING(13),
		NET_STATE_INAPP_PROCESS(14),
		NET_STATE_INAPP_FINISH(15),
		NET_STATE_ADDITION_DOWNLOADING(16),
		NET_STATE_UNPACKAGE_DOWNLOAD(17),
		NET_STATE_ERROR(18),
		;

		private final int order;

		private NET_STATE(int i){
			this.order = i;
		}

		public int getOrder(){
			return this.order;
		}
		
		/**
		 * Linear scan over all constants; returns null for a value with no match, such as 19 or
		 * -1, so callers must check the result.
		 */
		public static NET_STATE getState(int value) {
	        for (NET_STATE e : NET_STATE.values()) {
	            if (e.getOrder() == value) {
	                return e;
	            }
	        }
	        return null;
	    }
	}
	
	/**
	 * Request codes sent to the server; codes are neither unique nor contiguous, since
	 * NET_PROTOCOL_START and NET_PROTOCOL_ADDITIONFILE_CHECK both use 0x30 and values such as 0x31
	 * or 0x3A have no constant.
	 */
	public enum NET_PROTOCOL
	{
		// Server 큰틀에서 쓰이는 것 
		NET_PROTOCOL_CONNECT(0),
		NET_PROTOCOL_PING(1),
		NET_PROTOCOL_DISCONNECT(2),
		NET_PROTOCOL_ERROR(3),
		
		// UserAction 관련
		NET_PROTOCOL_START(0x30),
		NET_PROTOCOL_ADDITIONFILE_CHECK(0x30), // adddition file check.
		NET_PROTOCOL_VERSION_CHECK(0x32),
		NET_PROTOCOL_LOGIN(0x33),
		NET_PROTOCOL_GUEST_BIND_CHECK_GAME_SERVER(0x34),
		NET_PROTOCOL_GUEST_BIND(0x35),
		NET_PROTOCOL_GUEST_BIND_INFO(0x36),
		NET_PROTOCOL_WITHDRAW(0x37),
		NET_RROTOCOL_ERROR_LIST(0x38),
		NET_PROTOCOL_RESET_ACCOUNT(0x39),
		NET_PROTOCOL_EVENT_REQUEST(0x3B), 
		NET_PROTOCOL_USER_REQUEST(0x3C), 
		NET_PROTOCOL_INVENTORY_REQUEST(0x3D), 
		NET_PROTOCOL_FRIEND_LIST_REQUEST(0x3E), 
		NET_PROTOCOL_MAIL_LIST_REQUEST(0x3F), 
		NET_PROTOCOL_USER_DETAIL_REQUEST(0x40), 
		NET_PROTOCOL_USER_DAILY_REWARD_TAKE(0x41), 
		NET_PROTOCOL_USER_PUSH_UPDATE(0x42), 
		NET_PROTOCOL_USER_COMEBACK_AND_DAILY_REWARD_TAKE(0x43), 
		NET_PROTOCOL_DUNGEON_INFO(0x46),
		NET_PROTOCOL_DUNGEON_ENTER(0x47),
		NET_PROTOCOL_DUNGEON_RESULT(0x48),
		NET_PROTOCOL_DUNGEON_CONTINUE(0x49),
		NET_PROTOCOL_DUNGEON_ATTAINMENT_REWARD(0x4A),
		NET_PROTOCOL_ITEM_EQUIP(0x50),
		NET_PROTOCOL_ITEM_UPGRADE(0x51),
		NET_PROTOCOL_ITEM_EVOLUTION(0x52),
		NET_PROTOCOL_ITEM_SELL(0x53),
		NET_PROTOCOL_ITEM_LOCK(0x54),
		NET_PROTOCOL_ITEM_SHOP_REQUEST(0x55),
		NET_PROTOCOL_ITEM_SHOP_REFRESH(0x56),
		NET_PROTOCOL_ITEM_BUY(0x57),
		NET_PROTOCOL_ITEM_LOTTERY_CASH(0x58),
		NET_PROTOCOL_ITEM_UNEQUIP(0x59),
		NET_PROTOCOL_ITEM_CHANGE(0x5A),
		NET_PROTOCOL_ITEM_LOTTERY_TAKE(0x5B),
		NET_PROTOCOL_FELLOW_LOTTERY(0x5C),
		NET_PROTOCOL_ITEM_LOTTERY(0x5D),
		NET_PROTOCOL_ITEM_INFO(0x5E),					
		
		NET_PROTOCOL_INAPP_PRODUCTS_REQUEST(0x63),
		NET_PROTOCOL_INAPP_PURCHASE_APPLE(0x64),
		NET_PROTOCOL_INAPP_PURCHASE_GOOGLE(0x65),
		NET_PROTOCOL_INAPP_CONFIRM_GOOGLE(0x66),
		NET_PROTOCOL_INAPP_PURCHASE_GOOGLE_CHINA(0x67),	// 중국향
		NET_PROTOCOL_INAPP_PRESENT_CONFIRM(0x68),
		NET_PROTOCOL_STAMINA_RECOVERY(0x69),
		NET_PROTOCOL_INVENTORY_EXTEND(0x6A),
		NET_PROTOCOL_FELLOW_SLOT_EXTEND(0x6B),
		NET_PROTOCOL_GOLD_PRODUCTS_REQUEST(0x6C),
		NET_PROTOCOL_GOLD_PURCHASE(0x6D),
		
		NET_PROTOCOL_FRIEND_SEARCH(0x6E),
		NET_PROTOCOL_FRIEND_ADD(0x6F),
		NET_PROTOCOL_FRIEND_DELETE(0x70),
		NET_PROTOCOL_FRIEND_GIFT(0x71),
		NET_PROTOCOL_FRIEND_GAME_INVITE(0x72),
		NET_PROTOCOL_MAIL_CONFIRM(0x73),
		NET_PROTOCOL_FRIEND_SEND_FRIENDSHIP_POINT(0X74),
		NET_PROTOCOL_FRIEND_INVITE_INFO(0x75),
		NET_PROTOCOL_RANDOM_FRIEND_INFO(0x76),
		NET_PROTOCOL_FRIEND_INVITE_LOG(0x77),
		
		NET_PROTOCOL_ACHIEVEMENT_UPDATE(0x78),
		NET_PROTOCOL_ACHIEVEMENT_REQUEST(0x79),
		NET_PROTOCOL_ACHIEVEMENT_REWARD_LIST_REQUEST(0x7A),
		NET_PROTOCOL_ACHIEVEMENT_COMPLETE(0x7B),
		NET_PROTOCOL_ACHIEVEMENT_REVIEW(0x7C),

		NET_PROTOCOL_SOCIAL_REWARD_TAKE(0x82),
		NET_PROTOCOL_DAILY_QUEST_UPDATE(0x8C),
		NET_PROTOCOL_DAILY_QUEST_INFO(0x8D),
		NET_PROTOCOL_DAILY_QUEST_REWARD_INFO(0x8E),
		NET_PROTOCOL_DAILY_QUEST_COMPLETE(0x8F),
		
		NET_PROTOCOL_STORY_UPDATE(0x96),
		NET_PROTOCOL_STORY_INFO(0x97),
		NET_PROTOCOL_STORY_COMPLETE(0x98),
		
		NET_PROTOCOL_STORY_CARD_UPDATE(0xA0),
		NET_PROTOCOL_STORY_CARD_INFO(0xA1),
		NET_PROTOCOL_STORY_CARD_COMPLETE(0xA2),
		
		NET_PROTOCOL_HERO_BUY(0xC9),
		NET_PROTOCOL_HERO_SET(0xCA),
		
		NET_PROTOCOL_FELLOW_BUY(0x12D),
		NET_PROTOCOL_FELLOW_SET(0x12E),
		NET_PROTOCOL_FELLOW_UPGRADE(0x12F),
		NET_PROTOCOL_FELLOW_LOCK(0x131),
		NET_PROTOCOL_FELLOW_SELL(0x132),
		NET_PROTOCOL_FELLOW_EVOLUTION(0x133),
		NET_PROTOCOL_FELLOW_BOOK_REWARD(0x134),
		NET_PROTOCOL_FELLOW_AWAKEN(0x135),
		NET_PROTOCOL_FELLOW_USE_EXP_POTION(0x136),
		NET_PROTOCOL_USE_EXP_BUFF_POTION(0x137),
		NET_PROTOCOL_FELLOW_ATTRIBUTE_CHANGE(0x13F),
		NET_PROTOCOL_FELLOW_ATTRIBUTE_OPEN(0x140),
		NET_PROTOCOL_FELLOW_MISSION_UPDATE(0x141),
		NET_PROTOCOL_FELLOW_MISSION_INFO(0x142),
		NET_PROTOCOL_FELLOW_MISSION_REFRESH(0x143),
		NET_PROTOCOL_FELLOW_MISSION_START(0x144),
		NET_PROTOCOL_FELLOW_MISSION_RESULT(0x145),
		NET_PROTOCOL_TUTORIAL_FELLOW_MISSION_START(0x146),
		NET_PROTOCOL_TUTORIAL_FELLOW_MISSION_RESULT(0x147),
		
		NET_PROTOCOL_FELLOW_ITEM_INVENTORY_REQUEST(0x14A),
		NET_PROTOCOL_FELLOW_ITEM_MAKE(0x14B),
		NET_PROTOCOL_FELLOW_ITEM_INVENTORY_EXTEND(0x14C),
		NET_PROTOCOL_FELLOW_ITEM_EQUIP(0x14D),
		NET_PROTOCOL_FELLOW_ITEM_LOCK(0x14E),
		NET_PROTOCOL_FELLOW_ITEM_UPGRADE(0x14F),
		NET_PROTOCOL_FELLOW_ITEM_DECOMPOSITION(0x150),
		NET_PROTOCOL_FELLOW_ITEM_SELL(0x151),
		NET_PROTOCOL_FELLOW_ITEM_LOTTERY(0x152),
		
		NET_PROTOCOL_PVP_INFO(0x191),
		NET_PROTOCOL_PVP_ENTER(0x192),
		NET_PROTOCOL_PVP_RESULT(0x193),
		NET_PROTOCOL_PVP_REWARD(0x194),
		NET_PROTOCOL_PVP_WEEK(0x195),
		NET_PROTOCOL_PVP_GLOBAL_RANKING(0x196),
		NET_PROTOCOL_PVP_COUNT_RECOVERY(0x197),
		NET_PROTOCOL_PVP_USER_LIST(0x198),
		
		NET_PROTOCOL_SERVER_MAINTENANCE(0x1f4),
		
		NET_PROTOCOL_RAID_INFO(0x1f5),
		NET_PROTOCOL_RAID_USER_INFO(0x1f6),
		NET_PROTOCOL_RAID_ENTER(0x1f7),
		NET_PROTOCOL_RAID_RESULT(0x1f8),
		NET_PROTOCOL_RAID_GLOBAL_RANKING(0x1f9),
		NET_PROTOCOL_RAID_REWARD(0x1fa),
		NET_PROTOCOL_RAID_CHALLENGE_REWARD_LIST(0x1fc),
		NET_PROTOCOL_RAID_CHALLENGE_UPDATE(0x1fd),
		NET_PROTOCOL_RAID_CHALLENGE_INFO(0x1fe),
		NET_PROTOCOL_RAID_CHALLENGE_COMPLETE(0x1ff),
		
		NET_PROTOCOL_QUEST_REQUEST(0x259),
		NET_PROTOCOL_QUEST_REWARD(0x25a),
		NET_PROTOCOL_QUEST_COMPLETE(0x25b),
		NET_PROTOCOL_QUEST_GOOGLE_REWARD(0x25d),
		
		NET_PROTOCOL_CHAT_SERVER_INFO(0x2bd),
		NET_PROTOCOL_CHAT_NOTICE(0x2be),

		NET_PROTOCOL_FRIEND_REQUEST(0x321),
		NET_PROTOCOL_FRIEND_REJECT(0x322),
		NET_PROTOCOL_FRIEND_LIST(0x323),
		NET_PROTOCOL_MY_FRIEND_REQUEST_LIST(0x324),
		
		NET_PROTOCOL_EXPAND_MAX_STAMINA(0x385),
		NET_PROTOCOL_REDUCE_STAMINA_RECOVERY_TIME(0x386),
		NET_PROTOCOL_HERO_SHOP_BUY(0x387),
		NET_PROTOCOL_FRIEND_SHOP_BUY(0x388),
		
		NET_PROTOCOL_LOG_FILE_DOWNLOAD(0x3e8),
		
		NET_PROTOCOL_INAPP_PURCHASE_NAVER(0x3e9),
		
		NET_PROTOCOL_INAPP_PURCHASE_TSTORE(0x3ea),
		
		NET_PROTOCOL_RECIPE(0x44d),
		
		
		NET_PROTOCOL_ADMIN(0x270f),
		
		/**
		 * 10000 is the largest code listed; 0x270f just above it is 9999.
		 */
		NET_PROTOCOL_END(10000),
		;
		

		/**
		 * Unlike NET_STATE's field this is not final, but nothing shown assigns it after
		 * construction.
		 */
		private int order;

		private NET_PROTOCOL(int i){
			this.order = i;
		}

		public int getOrder(){
			return this.order;
		}
		/**
		 * Returns the first constant in declaration order whose code matches, so getProtocol(0x30)
		 * yields NET_PROTOCOL_START and never NET_PROTOCOL_ADDITIONFILE_CHECK; an unlisted code
		 * such as 0x31 yields null.
		 */
		public static NET_PROTOCOL getProtocol(int i32Protocol) {
	        for (NET_PROTOCOL e : NET_PROTOCOL.values()) {
	            if (e.getOrder() == i32Protocol) {
	                return e;
	            }
	        }
	        return null;
	    }
	}
	
	/**
	 * Must run before SetHeaderInfo or Request, because it replaces the header record with a fresh
	 * one and so discards any values copied in earlier.
	 */
	public void setMainActivity(MainActivity _mainActivity) {
		mainActivity = _mainActivity;
		headerInfo = new HeaderInfo();
	}
	
	public static JAVA_Network getInstance()
	{
		return java_Network;
	}
	
	/**
	 * Copies the five fields one by one instead of keeping ptHeaderInfo, so later reassignments on
	 * the caller's object do not reach requests. Throws NullPointerException if ptHeaderInfo is
	 * null or setMainActivity has not yet created headerInfo.
	 */
	public void SetHeaderInfo(HeaderInfo ptHeaderInfo){
		
		headerInfo.i32UserNo = ptHeaderInfo.i32UserNo;
		headerInfo.strBundleID = ptHeaderInfo.strBundleID;
		headerInfo.strClientVersion = ptHeaderInfo.strClientVersion;
		headerInfo.strLanguage = ptHeaderInfo.strLanguage;
		headerInfo.strSessionKey = ptHeaderInfo.strSessionKey;
	}
	
	/**
	 * Returns true whenever it completes; there is no false path, so failures show up only as
	 * exceptions.
	 */
	public boolean Request(Send ptSend){
		// 프로토콜 조회 (결과는 사용하지 않음)
		NET_PROTOCOL.getProtocol(ptSend.i32SendProtocol);
		
		// A new ServerPost is created on each call, so no post object is shared between requests.
		ServerPost serverPost = new ServerPost();
		// The post is handed off before the protocol code is recorded. If ptSend's code has no
		// NET_PROTOCOL constant, the lookup below returns null and throws NullPointerException
		// after serverPost.request has already been called, leaving i32NetProtocol and the native
		// state unchanged.
		serverPost.request(ptSend, headerInfo);
		
		
		// 프로토콜 넣기
		i32NetProtocol =  NET_PROTOCOL.getProtocol(ptSend.i32SendProtocol).getOrder();
		
		// Reports state 6, NET_STATE_SENDING, to native code, only after the post has been handed
		// off and the code stored.
		CUserDefined.nativeSetNetState(NET_STATE.NET_STATE_SENDING.getOrder());

		return true;
	}

	
	/**
	 * Returns the code saved by the last Request, for example 0x33 after a login request, or 0 if
	 * none has been sent.
	 */
	public static int GetNetProtocol(){
		return i32NetProtocol;
	}

}
