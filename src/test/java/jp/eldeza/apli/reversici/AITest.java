/*
 * Tests two AIs on hand-made boards: AISouatari4M's search on endgame positions with white to
 * move, and AIRandom's pick at the start. The endgame helper first fills the caller's list with
 * white's legal candidates through Rule.ck and then hands that same list to the search, so
 * afterwards the tests can read each candidate's win, lose and draw counts as well as the chosen
 * move.
 */
package jp.eldeza.apli.reversici;

import static jp.eldeza.apli.reversici.Game.START;
import static jp.eldeza.apli.reversici.Game.board;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;

public class AITest {

	private static MovePosition endgame(int[][] b, ArrayList<MovePosition> moves) {
		// Rule.ck appends in row order, so moves.get(0) is the topmost, leftmost legal cell.
		Rule.ck(MainThread.DSP_IS_SIRO, b, moves, null);
		return new AISouatari4M().getMovePosition(MainThread.DSP_IS_SIRO, 52, b, moves);
	}

	@Test
	public void endgameTakesAMoveThatCannotLose() {
		ArrayList<MovePosition> moves = new ArrayList<MovePosition>();
		MovePosition mp = endgame(board(
				".WBBBBBW",
				"..WBBWBW",
				"WWBBBBWW",
				"WWWBWWWW",
				"WWWBWWW.",
				"WWBWWWW.",
				"WBWWWW..",
				".BWWWWW."), moves);

		// the first candidate, (1, 1), can still lose
		assertTrue(moves.get(0).lose > 0);
		// (0, 7) is x 0, y 7: the first empty cell of the bottom row ".BWWWWW.".
		assertEquals(0, mp.next_p.x);
		assertEquals(7, mp.next_p.y);
		assertEquals(0, mp.lose);
		assertTrue(mp.win > 0);
	}

	@Test
	public void endgameWithoutASafeMoveTakesTheBestWinRate() {
		ArrayList<MovePosition> moves = new ArrayList<MovePosition>();
		MovePosition mp = endgame(board(
				".WWWWW..",
				"W.WWBBWB",
				"W.WWBBWB",
				"WBWWWBBB",
				"WBWWBBBB",
				"WBBBBWB.",
				"WBBW.BWW",
				"WBBWWW.."), moves);

		float best = 0;
		for(MovePosition m : moves) {
			assertTrue(m.lose > 0);
			// The rate is integer arithmetic before it is widened to float, so 2 wins of 3 games
			// gives 66, not 66.67.
			best = Math.max(best, m.win * 100 / (m.win + m.lose + m.draw));
		}
		assertEquals(best, mp.win * 100 / (mp.win + mp.lose + mp.draw), 0);
		// Being neither the first nor the last candidate shows the pick is made by rate and not by
		// list position.
		assertTrue(mp != moves.get(0) && mp != moves.get(moves.size() - 1));
	}

	@Test
	public void randomAIPlaysOneOfTheLegalMoves() {
		int[][] b = board(START);
		ArrayList<MovePosition> moves = new ArrayList<MovePosition>();
		Rule.ck(MainThread.DSP_IS_KURO, b, moves, null);
		// MovePosition does not override equals, so contains holds only if the returned object is
		// one of the list's own instances.
		assertTrue(moves.contains(new AIRandom().getMovePosition(MainThread.DSP_IS_KURO, 1, b, moves)));
	}
}
