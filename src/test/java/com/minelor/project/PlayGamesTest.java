/*
 * Checks the Play Games bridge in CommonUtils. Calls fail before login; once the engine hears of
 * the connection, achievements and leaderboard scores show in the PlayGames log. The achievements
 * screen is then started for result.
 */
package com.minelor.project;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.games.GamesActivity;
import com.minelor.engine.utils.common.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {

	/**
	 * Nothing acts before login; after it achievements and leaderboards reach Play Games and
	 * its screen opens; the game goes on when the screen hands back its result with no Intent.
	 */
	@Test
	public void playGames() throws Exception {
		CustomGameActivity game = Game.start().get();
		assertFalse(CommonUtils.gplayAchievement("a1"));
		assertTrue(CommonUtils.gplayLogin());
		// Waits for the connected callback to reach the engine before calling again, since calls
		// fail until then even though gplayLogin already returned true.
		Game.awaitEngine("CommonUtils.onGplayConnected(true)");
		assertTrue(CommonUtils.gplayAchievement("a1"));
		assertTrue(CommonUtils.gplayUpdateLeaderboards("lb", "42"));
		String log = ShadowLog.getLogsForTag("PlayGames").toString();
		assertTrue(log, log.contains("unlock a1") && log.contains("submitScore lb 42"));
		assertTrue(CommonUtils.gplayShowAchievements());
		Intent screen = shadowOf(game).getNextStartedActivityForResult().intent;
		assertEquals(GamesActivity.class.getName(), screen.getComponent().getClassName());
		assertEquals("achievements", screen.getStringExtra("screen"));
		ShadowLog.clear();
		// Null result data must not finish the game; the result still goes through the Facebook
		// callback manager, and -1 is Activity.RESULT_OK.
		shadowOf(game).receiveResult(screen, Activity.RESULT_OK, null);
		assertTrue(ShadowLog.getLogsForTag("FacebookSdk").get(0).msg.contains("resultCode=-1"));
		assertFalse(game.isFinishing());
	}
}
