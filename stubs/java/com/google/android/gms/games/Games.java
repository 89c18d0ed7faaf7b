/*
 * Stand-in for Google Play Games (com.google.android.gms.games.Games): achievements and
 * leaderboards kept by Google's servers, which can't be had here, and not served by any registry.
 * Just the members GoogleInterface calls: unlocks and scores are kept in memory and logged in one
 * line each under the tag "PlayGames"; the two screens are explicit intents for GamesActivity.
 */
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.HashSet;

public final class Games
{
	private static final String TAG = "PlayGames";

	public static final String API = "Games.API";
	public static final String SCOPE_GAMES = "https://www.googleapis.com/auth/games";

	public static final class Achievements
	{
		private static final HashSet<String> unlocked = new HashSet<String>();

		public static synchronized void unlock(GoogleApiClient client, String id)
		{
			boolean isNew = unlocked.add(id);
			Log.i(TAG, "unlock " + id + (isNew ? " new" : " already unlocked") + ", unlocked " + unlocked.size());
		}

		public static Intent getAchievementsIntent(GoogleApiClient client)
		{
			Log.i(TAG, "getAchievementsIntent");
			return new Intent(client.getContext(), GamesActivity.class).putExtra("screen", "achievements");
		}
	}

	public static final class Leaderboards
	{
		private static final HashMap<String, Long> best = new HashMap<String, Long>();

		public static synchronized void submitScore(GoogleApiClient client, String leaderboardId, long score)
		{
			Long old = best.get(leaderboardId);
			if (old == null || score > old)
				best.put(leaderboardId, score);
			Log.i(TAG, "submitScore " + leaderboardId + " " + score + ", best " + best.get(leaderboardId));
		}

		public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId)
		{
			Log.i(TAG, "getLeaderboardIntent " + leaderboardId);
			return new Intent(client.getContext(), GamesActivity.class).putExtra("screen", "leaderboard")
					.putExtra("leaderboardId", leaderboardId);
		}
	}
}
