package jp.eldeza.apli.reversici;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ServerTest extends Game {

	@Test
	public void theAIScoresEachCandidateWithTheServerAndPlaysOnWithoutIt() throws Exception {
		MainActivity a = launch();
		long before = served("main.php");
		touch(a, 540, 885);
		// Black plays (3, 2), leaving white three candidates: (2, 2), (4, 2) and (2, 4).
		touch(a, 500, 300);

		// (2, 2) scores 20, (4, 2) and (2, 4) 25 each, and the server 0 for all: the later tie wins
		assertTrue(until(() -> stone(a, 2, 4) == 0 && stone(a, 3, 4) == 0, 10000));
		assertEquals(3, stones(a, 0));
		// One request per candidate, and white's move leaves 3 white stones.
		assertEquals(3, served("main.php") - before);

		// a server that can't be reached scores 0, so the AI still answers
		String server = System.getProperty("reversi.server");
		int closed;
		try(ServerSocket s = new ServerSocket(0)) {
			// The socket closes at the end of the try, so nothing listens on that port afterwards.
			closed = s.getLocalPort();
		}
		System.setProperty("reversi.server", "http://127.0.0.1:" + closed);
		try {
			// (580, 540) is cell (4, 5), which is legal for black because it closes (4, 4) against
			// (4, 3).
			touch(a, 580, 540);
			assertTrue(until(() -> stones(a, 0) > 3, 10000));
		} finally {
			System.setProperty("reversi.server", server);
		}
	}

	/**
	 * Wins the game as black with a last move that fills the board, and presses the result's OK.
	 */
	private static void win(MainActivity a) {
		touch(a, 540, 885);
		String b = "BBBBBBBB";
		// Every cell is black except empty (0, 0) and white (1, 0); black's move at (0, 0) turns
		// that one and fills the board with black.
		setBoard(a, board(".WBBBBBB", b, b, b, b, b, b, b), 60);
		touch(a, 260, 140);
		// press runs inside until so that it is retried until the result dialog and its OK button
		// are showing.
		assertTrue(until(() -> press(a, "ＯＫ"), 2000));
	}

	private static List<String> winners() throws Exception {
		File f = new File(SERVER_DIR, "winners.txt");
		return f.exists() ? Files.readAllLines(f.toPath(), StandardCharsets.UTF_8) : Collections.emptyList();
	}

	@Test
	public void aWinnerRegistersANameOfOneToFiveCharacters() throws Exception {
		MainActivity a = launch();
		List<String> before = winners();
		long sent = served("winners.php");
		win(a);
		MainThread game = view(a).getThread();
		// Going back from the registration screen ends that game's thread and leaves no send
		// button.
		assertTrue(press(a, "戻　る"));
		assertNull(find(a.getWindow().getDecorView(), "送　信"));
		assertFalse(game.isAlive());

		win(a);
		EditText name = find(a.getWindow().getDecorView(), EditText.class, null);
		assertTrue(press(a, "送　信"));
		// An empty name and a six-character name are each refused with a toast and are not sent.
		assertEquals("項目名が入力されていません", ShadowToast.getTextOfLatestToast());
		name.setText("あいうえおか");
		assertTrue(press(a, "送　信"));
		assertEquals("５文字以内で入力してください", ShadowToast.getTextOfLatestToast());
		assertTrue(press(a, "消去"));
		assertEquals("", name.getText().toString());
		assertNotNull(find(a.getWindow().getDecorView(), "送　信"));

		name.setText("太&郎");
		assertTrue(press(a, "送　信"));
		assertNull(find(a.getWindow().getDecorView(), "送　信"));
		assertTrue(until(() -> served("winners.php") > sent, 5000));
		// 61 is one more than the 60 moves given by setBoard, and 64 is the full black board.
		assertEquals(Arrays.asList("太&郎,1,61,64"), winners().subList(before.size(), winners().size()));
		// After a successful send, the board is back at the start: (0, 0) empty and (3, 3) white.
		assertTrue(until(() -> stone(a, 0, 0) == -1 && stone(a, 3, 3) == 0, 2000));
	}
}
