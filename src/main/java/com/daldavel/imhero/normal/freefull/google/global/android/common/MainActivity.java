/*
 * Launcher activity. It fills the screen with a GLSurfaceView, hands that view and itself to a
 * CUserDefined helper, registers itself with the JAVA_Network singleton and gives
 * Hub2AvatarManager its context. On a fresh start it then shows a splash fragment chosen by
 * language. A quest listener forwards each completed quest ID to native code. The gpgs methods
 * pass the game's calls on to Games, and sign-in and sign-out also send the resulting
 * Games.signedIn value back to native code.
 */
package com.daldavel.imhero.normal.freefull.google.global.android.common;

import android.app.Activity;
import android.app.Fragment;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;

import com.daldavel.hub2.Hub2AvatarManager;
import com.daldavel.imhero.normal.freefull.google.global.android.common.network.JAVA_Network;
import com.google.android.gms.games.Games;

import java.util.Locale;

//
//  Launcher Activity
//  게임 화면(GLSurfaceView)을 만들고 Java 모듈을 연결한 뒤 스플래시를 보여준다.
//
public class MainActivity extends Activity {

	/**
	 * Public so other code can reach the network module through the activity; it is null until
	 * onCreate runs.
	 */
	public JAVA_Network NetworkModule;

	private GLSurfaceView surfaceView;
	private CUserDefined userDefined;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The renderer is set by the native game.
		surfaceView = new GLSurfaceView(this);
		setContentView(surfaceView);

		userDefined = new CUserDefined(this, surfaceView);
		userDefined.setActivity(this);

		NetworkModule = JAVA_Network.getInstance();
		NetworkModule.setMainActivity(this);

		Hub2AvatarManager.setContext(this);

		Games.registerQuestUpdateListener(new Games.QuestUpdateListener() {
			@Override
			public void onQuestCompleted(String questId) {
				CUserDefined.nativeSetbyGpgsQuestReward(questId);
			}
		});

		// A non-null state means the activity is being recreated and the FragmentManager brings
		// back the splash it already had, so adding another would stack a second copy.
		if (savedInstanceState == null) {
			showSplash();
		}
	}

	private void showSplash() {
		Fragment splash;
		String tag;
		// Only language codes are compared, so ko_KR picks the Korean splash while en_US or ja_JP
		// get the English one; the tag lets findFragmentByTag locate the fragment later.
		if (Locale.getDefault().getLanguage().equals(Locale.KOREAN.getLanguage())) {
			splash = new SplashActivityDaldavelKr();
			tag = "SPLASH_DALDAVEL_KR";
		} else {
			splash = new SplashActivityDaldavelEn();
			tag = "SPLASH_DALDAVEL_EN";
		}
		getFragmentManager().beginTransaction().add(android.R.id.content, splash, tag).commit();
	}

	public void gpgsSign() {
		Games.signIn();
		// Native code receives whatever Games.signedIn holds right after signIn returns;
		// gpgsSignOut reports the same way.
		CUserDefined.nativeSetbyGpgsSignedIn(Games.signedIn);
	}

	public void gpgsSignOut() {
		Games.signOut();
		CUserDefined.nativeSetbyGpgsSignedIn(Games.signedIn);
	}

	public boolean isSign() {
		return Games.signedIn;
	}

	public void gpgsShowLeaderBoard(String leaderBoardkey) {
		// The key follows a space, so key "top" opens "leaderboard top", while gpgsShowRecord
		// opens "leaderboards" with no key.
		Games.showScreen("leaderboard " + leaderBoardkey);
	}

	public void gpgsShowRecord() {
		Games.showScreen("leaderboards");
	}

	public boolean isgpgsLollipopAbove() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	public void gpgsShowAchievement() {
		Games.showScreen("achievements");
	}

	public void gpgsUnlockAchievement(String key) {
		Games.unlock(key);
	}

	public void gpgsReportScore(String leaderBoardkey, long score) {
		Games.submitScore(leaderBoardkey, score);
	}

	public void gpgsShowQuests() {
		Games.showScreen("quests");
	}

	public void gpgsIncrementEvents(String key, int step) {
		Games.increment(key, step);
	}
}
