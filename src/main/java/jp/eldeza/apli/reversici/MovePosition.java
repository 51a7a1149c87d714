package jp.eldeza.apli.reversici;

import android.graphics.Point;

import java.util.ArrayList;

/**
 * One candidate move: the cell, the side that plays it and its own copy of the board ([y][x]).
 * bef and afts link it into the tree that AISouatari4M searches; kekka, win, lose and draw hold
 * that search's results.
 */
public class MovePosition {

	public Point next_p = null;
	public int next_tbn = 0;
	public int[][] dsp_is_img_num = null;

	public MovePosition bef = null;
	public ArrayList<MovePosition> afts = null;

	public int kekka = 0;
	public int win = 0;
	public int lose = 0;
	public int draw = 0;

	/**
	 * The board is copied, so playing this move never changes the caller's board.
	 */
	public MovePosition(int x, int y, int tbn, int[][] banmen) {
		this.next_p = new Point(x, y);
		this.next_tbn = tbn;
		this.dsp_is_img_num = new int[banmen.length][];
		for(int i = 0; i < banmen.length; i++) {
			this.dsp_is_img_num[i] = banmen[i].clone();
		}
	}

	public String getKeyPtn() {
		return getKeyPtn(this.dsp_is_img_num);
	}

	/**
	 * 64 digits row by row from [0][0], each cell's value plus one: 0 empty, 1 white, 2 black.
	 */
	public static String getKeyPtn(int[][] banmen) {
		StringBuilder sb = new StringBuilder();
		for(int y = 0; y < banmen.length; y++) {
			for(int x = 0; x < banmen[y].length; x++) {
				sb.append(banmen[y][x] + 1);
			}
		}
		return sb.toString();
	}
}
