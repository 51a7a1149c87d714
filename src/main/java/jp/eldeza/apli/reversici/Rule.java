package jp.eldeza.apli.reversici;

import java.util.ArrayList;

/**
 * The rules of Reversi on a board indexed [y][x]: -1 empty, 0 white, 1 black.
 */
public class Rule {

	private static final int[][] DIRS = {
		{ -1, -1 }, { 0, -1 }, { 1, -1 }, { -1, 0 }, { 1, 0 }, { -1, 1 }, { 0, 1 }, { 1, 1 }
	};

	/**
	 * True when side tbn has a legal move. moves, when given, gets one MovePosition a legal cell
	 * appended in row order; kouho, when given, gets INPUT_IS_KOUHO or INPUT_IS_NOT in every cell.
	 */
	public static boolean ck(int tbn, int[][] banmen, ArrayList<MovePosition> moves, int[][] kouho) {
		boolean rtn = false;

		for(int y = 0; y < banmen.length; y++) {
			for(int x = 0; x < banmen[y].length; x++) {
				boolean ok = false;
				if(banmen[y][x] == MainThread.DSP_IS_NONE) {
					for(int[] d : DIRS) {
						if(count(tbn, x, y, d[0], d[1], banmen) > 0) {
							ok = true;
							break;
						}
					}
				}

				if(kouho != null) {
					kouho[y][x] = ok ? MainThread.INPUT_IS_KOUHO : MainThread.INPUT_IS_NOT;
				}
				if(ok && moves != null) {
					moves.add(new MovePosition(x, y, tbn, banmen));
				}
				rtn |= ok;
			}
		}
		return rtn;
	}

	/**
	 * The stone of tbn at [y][x] is already placed: every enclosed line of the opponent's stones
	 * from it is turned.
	 */
	public static void rvIs(int tbn, int x, int y, int[][] banmen) {
		for(int[] d : DIRS) {
			int n = count(tbn, x, y, d[0], d[1], banmen);
			for(int i = 1; i <= n; i++) {
				banmen[y + d[1] * i][x + d[0] * i] = tbn;
			}
		}
	}

	/**
	 * 0 while either side can move; else 3 if tbn has more stones, 2 if fewer, 1 if equal.
	 */
	public static int ckWinLose(int tbn, int[][] banmen) {
		if(ck(tbn, banmen, null, null) || ck(tbn ^ 1, banmen, null, null)) {
			return 0;
		}

		int my = 0;
		int en = 0;
		for(int[] row : banmen) {
			for(int v : row) {
				if(v == tbn) {
					my++;
				} else if(v != MainThread.DSP_IS_NONE) {
					en++;
				}
			}
		}
		return my > en ? 3 : my < en ? 2 : 1;
	}

	/**
	 * How many opponent stones from the cell next to [y][x] in direction (dx, dy) a tbn stone
	 * closes; 0 when the line is open or reaches the edge.
	 */
	private static int count(int tbn, int x, int y, int dx, int dy, int[][] banmen) {
		int n = 0;
		int cx = x + dx;
		int cy = y + dy;

		while(cy >= 0 && cy < banmen.length && cx >= 0 && cx < banmen[cy].length) {
			int v = banmen[cy][cx];
			if(v == tbn) {
				return n;
			}
			if(v == MainThread.DSP_IS_NONE) {
				return 0;
			}
			n++;
			cx += dx;
			cy += dy;
		}
		return 0;
	}
}
