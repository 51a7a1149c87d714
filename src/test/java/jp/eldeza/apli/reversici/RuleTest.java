/*
 * Checks Rule on boards built by Game.board, where row strings give y and characters give x. The
 * tests cover flipping with rvIs, candidate lists and candidate marks from ck, and the result
 * codes of ckWinLose. That includes a side that must pass and two boards where nobody can move.
 */
package jp.eldeza.apli.reversici;

import static jp.eldeza.apli.reversici.Game.START;
import static jp.eldeza.apli.reversici.Game.board;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;

public class RuleTest {

	@Test
	public void flipsEveryClosedLineAndNoOpenOne() {
		int[][] b = board(
				"...B....",
				"...W....",
				"...WB...",
				".BW.W...",
				"...WW...",
				"...W.B..",
				"...W....",
				"...W....");
		// rvIs only turns stones, so the placed stone must be on the board before it is called.
		b[3][3] = 1;
		Rule.rvIs(1, 3, 3, b);
		// up two, left one and down-right one close; right is open, down runs to the edge
		assertArrayEquals(board(
				"...B....",
				"...B....",
				"...BB...",
				".BBBW...",
				"...WB...",
				"...W.B..",
				"...W....",
				"...W...."), b);
	}

	@Test
	public void candidatesInRowOrderEachWithItsOwnBoard() {
		int[][] b = board(START);
		int[][] kouho = new int[8][8];
		ArrayList<MovePosition> moves = new ArrayList<MovePosition>();
		// The leading null shows that ck appends to the list without clearing it; that is why
		// there are 5 entries and the candidates are read from index 1.
		moves.add(null);

		assertTrue(Rule.ck(1, b, moves, kouho));

		assertEquals(5, moves.size());
		int[][] cells = { { 3, 2 }, { 2, 3 }, { 5, 4 }, { 4, 5 } };
		for(int i = 0; i < 4; i++) {
			MovePosition m = moves.get(i + 1);
			assertEquals(cells[i][0], m.next_p.x);
			assertEquals(cells[i][1], m.next_p.y);
			assertEquals(1, m.next_tbn);
			assertArrayEquals(b, m.dsp_is_img_num);
			// Equal content but a different row array: each candidate's board is a copy, so
			// playing it leaves b untouched.
			assertNotSame(b[0], m.dsp_is_img_num[0]);
		}
		int n = 0;
		for(int y = 0; y < 8; y++) {
			for(int x = 0; x < 8; x++) {
				n += kouho[y][x] == MainThread.INPUT_IS_KOUHO ? 1 : 0;
				assertTrue(kouho[y][x] == MainThread.INPUT_IS_KOUHO || kouho[y][x] == MainThread.INPUT_IS_NOT);
			}
		}
		assertEquals(4, n);
		assertEquals(MainThread.INPUT_IS_KOUHO, kouho[2][3]);
		// ck only reads the board it checks.
		assertArrayEquals(board(START), b);
	}

	@Test
	public void aSideWithNoMovePassesAndTheGameGoesOn() {
		// White cannot enclose anything: from (2, 0) leftward it meets its own stone first. Black
		// at (2, 0) encloses (1, 0), so the game goes on and ckWinLose returns 0.
		int[][] b = board("BW......", "........", "........", "........", "........", "........", "........", "........");
		int[][] kouho = new int[8][8];
		assertFalse(Rule.ck(0, b, null, kouho));
		assertEquals(MainThread.INPUT_IS_NOT, kouho[0][2]);
		assertTrue(Rule.ck(1, b, null, null));
		assertEquals(0, Rule.ckWinLose(0, b));
	}

	@Test
	public void theGameEndsWhenNeitherSideCanMove() {
		// Rows 0 to 3 hold 32 black stones and row 4 one more, so black has 33 and white 31: code
		// 3 for black, 2 for white.
		int[][] full = board("BBBBBBBB", "BBBBBBBB", "BBBBBBBB", "BBBBBBBB", "BWWWWWWW", "WWWWWWWW", "WWWWWWWW", "WWWWWWWW");
		assertEquals(3, Rule.ckWinLose(1, full));
		assertEquals(2, Rule.ckWinLose(0, full));

		// With [4][0] turned to white, each side has 32 stones and the result is a draw, code 1.
		full[4][0] = 0;
		assertEquals(1, Rule.ckWinLose(1, full));

		// Two black stones and no white: neither side can enclose anything, so the game ends on a
		// nearly empty board, 2 to 0.
		int[][] blocked = board("BB......", "........", "........", "........", "........", "........", "........", "........");
		assertEquals(2, Rule.ckWinLose(0, blocked));
		assertEquals(3, Rule.ckWinLose(1, blocked));
	}
}
