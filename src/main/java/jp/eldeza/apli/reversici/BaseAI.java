/*
 * Abstract base for move-choosing players. Subclasses implement getMovePosition to pick one of the
 * offered moves. It shares one static Random through rand, holds an optional BanmenMemory3 and
 * win/loss counters, and run does nothing.
 */
package jp.eldeza.apli.reversici;

import java.util.ArrayList;
import java.util.Random;

public abstract class BaseAI extends Thread{

	private static Random rnd = new Random();
	
	public static int rand(int n) {
		return rnd.nextInt(n);
		}
	
	// Instanse
	// ----------------------------------------------------------------------------------------------------------
	public BanmenMemory3 bm = null;
	public int mem_win_cnt = 0;
	public int mem_lose_cnt = 0;
	
	// --------------------------------------------------------------------
	// abstract AI
	// --------------------------------------------------------------------

	public abstract MovePosition getMovePosition(int my_tbn ,int move_no, int[][] banmen , ArrayList<MovePosition> moves );
	
	  @Override
	 public void run() {
	 
	 }
}
