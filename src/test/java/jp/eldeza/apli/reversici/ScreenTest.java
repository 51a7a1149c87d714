/*
 * Plays the launched app through touches in screen pixels and reads the outcome from the frame
 * that ShadowScreen keeps. A cell (x, y) is touched and sampled at (260 + 80x, 140 + 80y); the
 * touch at (540, 885) starts, pauses and resumes the game, and the one at (350, 860) toggles the
 * player's colour. Most checks wait with until, which runs the main looper while the game thread
 * draws and the AI answers. Other tests cover the result dialog, the menu pages and the shutdown
 * on leaving.
 */
package jp.eldeza.apli.reversici;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.WindowManager;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class ScreenTest extends Game {

	/**
	 * Black (0xFF000000) or white (0xFFFFFFFF) shows which colour the player takes.
	 */
	private static int button(MainActivity a) {
		return screen(a).pixel(350, 885);
	}

	@Test
	public void launchShowsTheTitle() throws Exception {
		MainActivity a = launch();
		assertTrue(until(() -> stone(a, 3, 3) == 0, 5000));
		assertEquals(1, stone(a, 4, 3));
		assertEquals(1, stone(a, 3, 4));
		assertEquals(0, stone(a, 4, 4));
		// 64 cells less the 4 starting stones leaves 60 empty.
		assertEquals(60, stones(a, -1));
		assertEquals(0xFF000000, button(a));
		assertEquals(0xFF0000FF, screen(a).pixel(470, 872));
	}

	@Test
	public void colourTogglesAtTheTitleOnlyAndTheAIOpensForAWhitePlayer() throws Exception {
		MainActivity a = launch();
		touch(a, 350, 860);
		assertTrue(until(() -> button(a) == 0xFFFFFFFF, 2000));
		touch(a, 350, 860);
		assertTrue(until(() -> button(a) == 0xFF000000, 2000));
		touch(a, 350, 860);
		// Three toggles from black end on white, so after the start the AI plays black and moves
		// first.
		assertTrue(until(() -> button(a) == 0xFFFFFFFF, 2000));

		touch(a, 540, 885);
		// Black's opening places one stone and turns one, so its 2 starting stones become 4.
		assertTrue(until(() -> stones(a, 1) == 4, 10000));
		// The same touch once the game has started leaves the board at 4 black and 1 white.
		touch(a, 350, 860);
		idle(2000);
		assertEquals(4, stones(a, 1));
		assertEquals(1, stones(a, 0));
	}

	@Test
	public void startPauseAndResume() throws Exception {
		MainActivity a = launch();
		touch(a, 540, 885);
		// The second touch pauses the game, so the tap on cell (3, 2) that follows does nothing.
		touch(a, 540, 885);
		touch(a, 500, 300);
		idle(500);
		assertEquals(-1, stone(a, 3, 2));

		touch(a, 540, 885);
		touch(a, 500, 300);
		touch(a, 540, 885);
		idle(2500);
		// Black's move went in before the pause at the third touch, so (3, 2) is black, and
		// white's reply has not come: 1 white stone.
		assertEquals(1, stone(a, 3, 2));
		assertEquals(1, stones(a, 0));

		touch(a, 540, 885);
		// After the resume white answers: one stone placed plus one turned gives 3.
		assertTrue(until(() -> stones(a, 0) == 3, 10000));
	}

	@Test
	public void aMoveFlipsWhatItEnclosesAndAnIllegalTapDoesNothing() throws Exception {
		MainActivity a = launch();
		touch(a, 540, 885);
		// (0, 0) and (4, 2) are not legal for black at the start, so neither tap changes anything.
		touch(a, 260, 140);
		touch(a, 580, 300);
		idle(300);
		assertEquals(60, stones(a, -1));

		touch(a, 500, 300);
		assertTrue(until(() -> stone(a, 3, 2) == 1, 2000));
		assertEquals(1, stone(a, 3, 3));
		assertEquals(4, stones(a, 1));
	}

	@Test
	public void theLastMoveShowsTheResult() throws Exception {
		MainActivity a = launch();
		// black's move at (0, 0) fills the board: rows 1 to 3 as the second string, 4 to 7 as the third
		String[][] games = {
			{ ".WBBBBBB", "BBBBBBBB", "BBBBBBBB", "あなたの勝ちです！ 64枚" },
			{ ".WBWWWWW", "WWWWWWWW", "WWWWWWWW", "ＣＰＵの勝ちです…61枚" },
			{ ".WBBBBBB", "BBBBBBBB", "WWWWWWWW", "：引き分けです" } };
		for(String[] g : games) {
			touch(a, 540, 885);
			// Rows 1 to 3 repeat g[1] and rows 4 to 7 repeat g[2], and 60 moves are counted; the
			// touch at (0, 0) then plays black's last move.
			setBoard(a, board(g[0], g[1], g[1], g[1], g[2], g[2], g[2], g[2]), 60);
			touch(a, 260, 140);
			// Worked totals for the three games: first, turning (1, 0) leaves 64 black; second,
			// only (1, 0) closes, so black has 3 stones against white's 61; third, row 0 and rows
			// 1 to 3 give 32 black against 32 white.
			assertTrue(until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& ShadowAlertDialog.getLatestAlertDialog().isShowing(), 2000));
			assertEquals("結果", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
			assertEquals(g[3], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			// Closing the dialog makes the next game's result the only one showing.
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
		}
	}

	@Test
	public void theMenuOpensTheTwoPages() throws Exception {
		MainActivity a = launch();
		// The policy page loads with JavaScript off and the home page with it on.
		assertTrue(press(a, "プライバシーポリシー"));
		WebView w = (WebView) a.findViewById(R.id.webview);
		assertEquals("https://apps.vendor.example/android_appli/ex/privacy_policy.html", shadowOf(w).getLastLoadedUrl());
		assertFalse(w.getSettings().getJavaScriptEnabled());

		assertTrue(press(a, "ExampleSoft Home Page"));
		w = (WebView) a.findViewById(R.id.webview);
		assertEquals("https://apps.vendor.example/home/", shadowOf(w).getLastLoadedUrl());
		assertTrue(w.getSettings().getJavaScriptEnabled());
	}

	@Test
	public void leavingStopsTheGameAndFinishes() throws Exception {
		startServer();
		// Built here rather than with launch so that the controller can drive pause and stop.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainThread t = view(c.get()).getThread();
		assertTrue(t.isAlive());

		// the AI's move needs nothing of the main thread, which onPause holds while it waits
		touch(c.get(), 350, 860);
		touch(c.get(), 540, 885);
		long end = System.currentTimeMillis() + 10000;
		// A plain sleep does not run the main looper, so reaching 4 black stones shows that the
		// AI's move completed without it.
		while(stones(c.get(), 1) != 4 && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertEquals(4, stones(c.get(), 1));
		// After pause and stop, the game thread has ended, the activity is finishing and
		// keep-screen-on is cleared.
		c.pause().stop();
		assertFalse(t.isAlive());
		assertTrue(c.get().isFinishing());
		assertEquals(0, c.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
}
