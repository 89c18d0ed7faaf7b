/*
 * Wraps Google Play Games in a lazily created singleton that builds one GoogleApiClient against
 * the current game activity. login starts a connection, and the connection callbacks report
 * success or failure to the engine on the GL thread. The achievement and leaderboard calls check
 * the connection and, when connected, either send the request or open the matching screen on the
 * UI thread.
 */
package com.minelor.engine.utils.sdk;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.minelor.engine.GameActivity;
import com.minelor.engine.utils.common.CommonUtils;
import com.minelor.engine.utils.system.DebugUtil;

/**
 * Google Play Games for the engine: sign-in, achievements and leaderboards. Each call returns
 * whether it acted (false while not connected); the connection's outcome goes to
 * CommonUtils.onGplayConnected on the GL thread.
 */
public class GoogleInterface implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener
{
	private static final String TAG = "GoogleInterface";
	/**
	 * These request codes come back through GameActivity.onActivityResult.
	 */
	private static final int REQUEST_ACHIEVEMENTS = 5001;
	private static final int REQUEST_LEADERBOARD = 5002;
	private static GoogleInterface instance;
	private GoogleApiClient client;

	public static synchronized GoogleInterface getInstance()
	{
		if (instance == null)
			instance = new GoogleInterface();
		return instance;
	}

	/** Starts connecting; false when already connected. */
	public synchronized boolean login()
	{
		// The client is built only once and stays tied to the activity current at that time; later
		// logins reuse it.
		if (client == null)
			client = new GoogleApiClient.Builder(GameActivity.gameActivity).addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this).addApi(Games.API).addScope(Games.SCOPE_GAMES).build();
		if (client.isConnected())
			return false;
		client.connect();
		return true;
	}

	public boolean isConnected()
	{
		return client != null && client.isConnected();
	}

	public boolean unlockAchievement(String id)
	{
		if (!isConnected())
			return false;
		Games.Achievements.unlock(client, id);
		return true;
	}

	public boolean displayAchievements()
	{
		if (!isConnected())
			return false;
		startForResult(Games.Achievements.getAchievementsIntent(client), REQUEST_ACHIEVEMENTS);
		return true;
	}

	public boolean displayLeaderboard(String id)
	{
		if (!isConnected())
			return false;
		startForResult(Games.Leaderboards.getLeaderboardIntent(client, id), REQUEST_LEADERBOARD);
		return true;
	}

	/** score is a long written as text. */
	public boolean updateLeaderboardsData(String id, String score)
	{
		if (!isConnected())
			return false;
		// The score is parsed with Long.parseLong, so "1200" becomes 1200L; text that is not a
		// number throws NumberFormatException.
		Games.Leaderboards.submitScore(client, id, Long.parseLong(score));
		return true;
	}

	private static void startForResult(final Intent intent, final int requestCode)
	{
		// Posted to the UI thread so the display calls work from any calling thread.
		GameActivity.gameActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				GameActivity.gameActivity.startActivityForResult(intent, requestCode);
			}
		});
	}

	@Override
	public void onConnected(Bundle connectionHint)
	{
		DebugUtil.LogDebug(TAG, "onConnected");
		reportConnected(true);
	}

	@Override
	public void onConnectionFailed(int errorCode)
	{
		DebugUtil.LogErr(TAG, "onConnectionFailed " + errorCode);
		reportConnected(false);
	}

	private static void reportConnected(final boolean connected)
	{
		// Both outcomes take the same route, with connected telling the engine which one happened.
		CommonUtils.runOnGLThread(new Runnable()
		{
			@Override
			public void run()
			{
				CommonUtils.onGplayConnected(connected);
			}
		});
	}
}
