// Stand-in for the native game library libgame.so, which is not part of this code. Robolectric
// (instrumentedPackages=com.daldavel) makes loading it a no-op and calls these shadows in place of
// each native method: every call is printed and recorded with its arguments, and nativeGetNetState
// returns what nativeSetNetState last set.
package stubs;

import com.daldavel.hub2.Hub2AvatarManager;
import com.daldavel.imhero.normal.freefull.google.global.android.common.CUserDefined;
import com.daldavel.imhero.normal.freefull.google.global.android.common.IAMHeroApplication;
import com.daldavel.imhero.normal.freefull.google.global.android.common.network.ProhibitedWord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;

public class NativeGame {
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	public static volatile int netState;

	static void record(String call) {
		System.out.println("native " + call);
		calls.add(call);
	}

	@Implements(IAMHeroApplication.class)
	public static class App extends ShadowApplication {
		@Implementation
		protected void initApplication() { record("initApplication()"); }

		@Implementation
		protected void freeApplication() { record("freeApplication()"); }
	}

	@Implements(CUserDefined.class)
	public static class User {
		@Implementation
		protected static void nativeSetbyGpgsQuestReward(String questID) { record("nativeSetbyGpgsQuestReward(" + questID + ")"); }

		@Implementation
		protected static void nativeSetbyGpgsSignedIn(boolean signedIn) { record("nativeSetbyGpgsSignedIn(" + signedIn + ")"); }

		@Implementation
		protected static void nativeSetbyIntroPlay(char p0) { record("nativeSetbyIntroPlay(" + (int) p0 + ")"); }

		@Implementation
		protected static void nativeCallNetworkEvent() { record("nativeCallNetworkEvent()"); }

		@Implementation
		protected static void nativeSetPatchError() { record("nativeSetPatchError()"); }

		@Implementation
		protected static String nativeGetSavedVersion() { record("nativeGetSavedVersion()"); return null; }

		@Implementation
		protected static void nativeSetPatchFileData(String name, long size, long done) { record("nativeSetPatchFileData(" + name + ", " + size + ", " + done + ")"); }

		@Implementation
		protected static void nativeResponseServer(byte[] data, int len, int index) { record("nativeResponseServer(" + new String(data, 0, len) + ", " + len + ", " + index + ")"); }

		@Implementation
		protected static void nativeAddFileCount() { record("nativeAddFileCount()"); }

		@Implementation
		protected static void nativeSetNetState(int state) { netState = state; record("nativeSetNetState(" + state + ")"); }

		@Implementation
		protected static int nativeGetNetState() { record("nativeGetNetState()"); return netState; }

		@Implementation
		protected static void nativeInitFileDownloadLog(int result, long index) { record("nativeInitFileDownloadLog(" + result + ", " + index + ")"); }

		@Implementation
		protected static void nativeSetFileDownloadFileName(String name) { record("nativeSetFileDownloadFileName(" + name + ")"); }

		@Implementation
		protected static void nativeSetFileDownloadVersion(String ver) { record("nativeSetFileDownloadVersion(" + ver + ")"); }

		@Implementation
		protected static void nativeSendDownloadLog() { record("nativeSendDownloadLog()"); }

		@Implementation
		protected static void nativeSoundLoadCallback(int threadIndex, int ret) { record("nativeSoundLoadCallback(" + threadIndex + ", " + ret + ")"); }
	}

	@Implements(Hub2AvatarManager.class)
	public static class Avatar {
		@Implementation
		protected static void nativeSetAvatarState(String userID, int state) { record("nativeSetAvatarState(" + userID + ", " + state + ")"); }
	}

	@Implements(ProhibitedWord.class)
	public static class Words {
		@Implementation
		protected static void callbackWordlist(int code, String data) { record("callbackWordlist(" + code + ", " + data + ")"); }
	}
}
