/*
 * Drives the game's Facebook login, invitable friends, invite, share and game request through the
 * screens Facebook starts for result, answering each one, then reads what reached the game. Each
 * message is a code, a space and a JSON body, so substring(6) drops a five-character code such as
 * -1011 and its space. Tests expect ec 0 for success and ec 1 for failure under -1011 for a
 * cancelled login, -1012 for share, -1013 for invite and -1015 for friends.
 */
package core.local.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class FacebookLoginTest extends GameRun {
	/** The user answers the screen that Facebook started. */
	private String answer(int resultCode, Intent data) {
		// Takes the oldest pending screen off the queue and feeds the result back through the
		// activity's onActivityResult, so each call answers one screen in start order. The
		// returned action tells which screen it was.
		ShadowActivity.IntentForResult screen = shadowOf(game).getNextStartedActivityForResult();
		shadowOf(game).receiveResult(screen.intent, resultCode, data);
		return screen.intent.getAction();
	}

	private void loggedIn() {
		start();
		game.login();
		answer(Activity.RESULT_OK, new Intent().putExtra("access_token", "tok").putExtra("user_id", "100001"));
		// Draining here keeps the login's own message out of the test's first read.
		game();
	}

	@Test
	public void loginSendsTheUserInfoAndLogoutAsksAgain() throws Exception {
		start();
		game.login();
		// peek leaves the login screen queued, so that answer can take it next.
		assertEquals(Arrays.asList("public_profile", "email", "user_friends"),
				shadowOf(game).peekNextStartedActivityForResult().intent.getStringArrayListExtra("permissions"));
		assertEquals("com.facebook.LOGIN",
				answer(Activity.RESULT_OK, new Intent().putExtra("access_token", "tok").putExtra("user_id", "100001")));
		// After a successful login the first message carries the user's info with ec 0.
		JSONObject user = new JSONObject(game().get(0).substring(6));
		assertEquals(0, user.getInt("ec"));
		assertEquals("Player One", user.getString("name"));
		// Logout clears the current token, so the second login must start the login screen again
		// instead of reusing a token.
		game.logout();
		assertNull(AccessToken.getCurrentAccessToken());
		game.login();
		assertEquals("com.facebook.LOGIN", shadowOf(game).getNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void aCancelledLoginLeavesTheActionPendingUntilTheGameRunsIt() throws Exception {
		start();
		game.login();
		answer(Activity.RESULT_CANCELED, null);
		assertEquals(Collections.singletonList("-1011 {\"ec\":1}"), game());
		// Setting the token directly makes a login happen outside the login screen. Action 5 then
		// loads the user info with that token.
		AccessToken.setCurrentAccessToken(new AccessToken("tok", "100001"));
		action(5, null, null, null);
		assertEquals("Player One", new JSONObject(game().get(0).substring(6)).getString("name"));
		action(8, null, null, null); // the user info is cached now
		assertEquals("Player One", new JSONObject(game().get(0).substring(6)).getString("name"));
	}

	@Test
	public void invitableFriendsComeWithTheirImageOrAsAFailure() throws Exception {
		loggedIn();
		game.loadInvitableFriends();
		JSONObject friends = new JSONObject(game().get(0).substring(6));
		assertEquals("https://example.com/f201.png", friends.getJSONArray("friends").getJSONObject(0).getString("image"));

		// Pointing facebook.graph at this file changes the Graph answers for the next load. A
		// friend without a picture fails the whole load as -1015 ec 1 instead of only dropping
		// that friend.
		File graph = File.createTempFile("graph", ".json");
		Files.write(graph.toPath(), "{\"me/invitable_friends\":{\"data\":[{\"id\":\"f-9\",\"name\":\"No Picture\"}]}}".getBytes());
		System.setProperty("facebook.graph", graph.getPath());
		try {
			game.loadInvitableFriends();
			assertEquals(Collections.singletonList("-1015 {\"ec\":1}"), game());
		} finally {
			// Clearing the property returns later tests to the default graph file.
			System.clearProperty("facebook.graph");
			graph.delete();
		}
	}

	@Test
	public void inviteAndShareAnswerTheGame() {
		loggedIn();
		game.invite("f-201");
		Intent request = shadowOf(game).peekNextStartedActivityForResult().intent;
		assertEquals("f-201", request.getStringExtra("to"));
		// The recipients the user picked are joined with commas in the -1013 answer, so f-201 and
		// f-202 become "f-201,f-202".
		answer(Activity.RESULT_OK, new Intent().putExtra("request", "r1")
				.putStringArrayListExtra("to", new ArrayList<String>(Arrays.asList("f-201", "f-202"))));
		assertEquals(Collections.singletonList("-1013 {\"ec\":0,\"to\":\"f-201,f-202\"}"), game());

		game.share("https://example.com/game", "Billiards", "Play", "https://example.com/i.png");
		assertEquals("com.facebook.SHARE", answer(Activity.RESULT_OK, new Intent()));
		game.share("https://example.com/game", "Billiards", "Play", "https://example.com/i.png");
		// RESULT_FIRST_USER is neither OK nor cancel, so the callback manager reports an error,
		// which the game answers with ec 1. The OK share before it gives ec 0.
		answer(Activity.RESULT_FIRST_USER, new Intent());
		assertEquals(Arrays.asList("-1012 {\"ec\":0}", "-1012 {\"ec\":1}"), game());
	}

	@Test
	public void aGameRequestAndAnInviteAfterItEachReportTheirOwnResult() {
		loggedIn();
		game.sendGameRequest("f-202", "Your turn");
		Intent request = shadowOf(game).peekNextStartedActivityForResult().intent;
		assertEquals("Your turn", request.getStringExtra("message"));
		answer(Activity.RESULT_OK, new Intent().putExtra("request", "r2")
				.putStringArrayListExtra("to", new ArrayList<String>(Collections.singletonList("f-202"))));
		// A game request answers -1036 with its recipients as a JSON array, not as an invite's
		// comma list.
		assertEquals(Collections.singletonList("-1036 [\"f-202\"]"), game());
		// an invite after a request reports as an invite
		game.invite("f-201");
		answer(Activity.RESULT_OK, new Intent().putExtra("request", "r3")
				.putStringArrayListExtra("to", new ArrayList<String>(Collections.singletonList("f-201"))));
		// The kind of the earlier request must not carry over, or this invite would answer -1036.
		assertEquals(Collections.singletonList("-1013 {\"ec\":0,\"to\":\"f-201\"}"), game());
	}
}
