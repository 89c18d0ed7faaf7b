/*
 * Stand-in for Google Play Games' achievements and leaderboard screens, which need Google's
 * servers and can't be had here: logs the screen it was started for under the tag "PlayGames"
 * and finishes at once with RESULT_OK.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class GamesActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.i("PlayGames", "GamesActivity " + getIntent().getStringExtra("screen") + " "
				+ getIntent().getStringExtra("leaderboardId"));
		setResult(RESULT_OK);
		finish();
	}
}
