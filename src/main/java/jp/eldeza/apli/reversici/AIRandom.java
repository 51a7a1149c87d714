/*
 * Picks one of the offered moves uniformly at random; moves must not be empty, since
 * Random.nextInt rejects zero.
 */
package jp.eldeza.apli.reversici;

import java.util.ArrayList;

public class AIRandom extends BaseAI {
	
	// --------------------------------------------------------------------
	// AI Move
	// --------------------------------------------------------------------
	@Override
	public MovePosition getMovePosition( int my_tbn ,int move_no, int[][] banmen , ArrayList<MovePosition> moves ) {
	
		// 次の１手
		return moves.get( rand(moves.size()));
	
	}

}
