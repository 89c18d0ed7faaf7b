package com.minelor.project;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.minelor.facebook.FacebookInterface;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
	private static final String RESULT = "FacebookInterface.handleFacebookResult(";

	/** Login through the Facebook screen, user info, link share with preview, logout (a failed request is an error). */
	@Test
	public void facebook() throws Exception {
		FacebookInterface.logout();
		Activity game = Game.start().get();
		FacebookInterface.login();
		answer(game);
		Game.awaitEngine(RESULT + "FACEBOOK_LOGIN, 0, null)");
		assertNotNull(FacebookInterface.getAccessToken());

		FacebookInterface.getUserInfo();
		JSONObject user = new JSONObject(await("FACEBOOK_GET_USER_INFO, 0, "));
		assertEquals(AccessToken.getCurrentAccessToken().getUserId(), user.getString("id"));
		assertEquals(160, user.getJSONObject("picture").getJSONObject("data").getInt("width"));

		FacebookInterface.share("links", links("TRUE"));
		answer(game);
		assertTrue(await("FACEBOOK_SHARE, 0, ").matches("\\d+"));

		// The engine asks for invitable friends and the player logs out before the request is made: it fails.
		Thread engine = new Thread(FacebookInterface::getInvitableFriends);
		engine.start();
		engine.join();
		FacebookInterface.logout();
		Game.awaitEngine(RESULT + "FACEBOOK_GET_INVITABLE_FRIENDS, 4, null)");
		assertNull(FacebookInterface.getAccessToken());
	}

	/** Rules: FacebookInterface's parameter, login and permission errors (codes 3, 2, 5). */
	@Test
	public void facebookErrors() throws Exception {
		FacebookInterface.logout();
		Activity game = Game.start().get();
		FacebookInterface.inviteFriends(null, "https://zs.example/i.png");
		FacebookInterface.getUserInfo();
		FacebookInterface.getInvitableFriends();
		FacebookInterface.switchuser();
		answer(game);
		Game.awaitEngine(RESULT + "FACEBOOK_SWITCHUSER, 0, null)");
		FacebookInterface.share("links", links("FALSE"));
		FacebookInterface.share("photos", links("TRUE"));
		Game.runFor(100);
		assertTrue(Game.engine().containsAll(Arrays.asList(RESULT + "FACEBOOK_INVITE_FRIENDS, 3, null)",
				RESULT + "FACEBOOK_GET_USER_INFO, 2, null)", RESULT + "FACEBOOK_GET_INVITABLE_FRIENDS, 2, null)",
				RESULT + "FACEBOOK_SHARE, 5, null)", RESULT + "FACEBOOK_SHARE, 3, null)")));
		FacebookInterface.logout();
	}

	/** The Facebook screen the game started for result answers RESULT_OK, as Android hands it back. */
	private static void answer(Activity game) {
		ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(FacebookActivity.class.getName(), started.intent.getComponent().getClassName());
		shadowOf(game).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
	}

	/** Runs the host until the engine got a Facebook result starting with the prefix; returns the rest. */
	private static String await(String prefix) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			for (String line : Game.engine()) {
				if (line.startsWith(RESULT + prefix)) {
					return line.substring(RESULT.length() + prefix.length(), line.length() - 1);
				}
			}
			Game.runFor(20);
		}
		throw new AssertionError("no " + prefix);
	}

	private static Bundle links(String preview) {
		Bundle b = new Bundle();
		b.putString("SHOW_PREVIEW", preview);
		b.putString("URL", "https://zs.example/");
		b.putString("IMAGE", "https://zs.example/i.png");
		b.putString("TITLE", "Zombie night");
		return b;
	}
}
