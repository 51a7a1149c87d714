/*
 * Chooses a reversi move in one of two ways, depending on the move number. From move 52 on, it
 * expands every continuation to the end of the game through func_move and moving. It stores the
 * finished positions in MPOwaris, and func_move_point then walks each one's bef chain up to the
 * root, adding win, lose or draw counts to every position on the way. Earlier in the game, each
 * candidate gets a fixed square value plus a score from a server. send posts the board key, and
 * the calling thread polls sv_pnt until response and res_sv write it. context must be set before
 * the first request, since request passes it to ServerAsyncRequest.
 */
package jp.eldeza.apli.reversici;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONObject;

public class AISouatari4M extends BaseAI {

	/**
	 * Board side; 8*8-12 = 52 is the move number where the full end-game search starts, so move_no
	 * 52 takes STAGE_LAST.
	 */
	public static final int MS_NUM		= 8;
	public static final int STAGE_FIRST	= 0;
	public static final int STAGE_LAST	= 1;
	/**
	 * Kept so func_move_point can compare it with the side recorded on each finished position.
	 */
	public int my_tbn	= 0;
	// 終局に達した局面の一覧
 	public ArrayList<MovePosition> MPOwaris = null;
	
	public int my_win = 0; 
	public int en_win = 0;
	
	private ServerAsyncRequest server_async_request = null;
	private static String SERVER = "https://apps.vendor.example/android_server/reversi_ci/main.php";
	
	public MainActivity context = null;
	
	// --------------------------------------------------------------------
	// 盤面基本得点
	// --------------------------------------------------------------------
	private int[][] masu_pnt = {
		{ 100	,-50	,35		,30		,30		,35		,-50	,100	},
		{ -50	,-70	,10		,15		,15		,10		,-70	,-50	},
		{ 35	,10		,20		,25		,25		,20		,10		,35		},
		{ 30	,15		,25		,50		,50		,25		,15		,30		},
		{ 30	,15		,25		,50		,50		,25		,15		,30		},
		{ 35	,10		,20		,25		,25		,20		,10		,35		},
		{ -50	,-70	,10		,15		,15		,10		,-70	,-50	},
		{ 100	,-50	,35		,30		,30		,35		,-50	,100	} 
	};
	
	 /**
	  * volatile so the write from res_sv is seen by the polling loop in getMovePosition, which
	  * re-reads it every 10 ms.
	  */
	 public volatile int sv_pnt = 0;
	 /**
	  * Resets the counters inherited from BaseAI.
	  */
	 public AISouatari4M(){
		mem_win_cnt = 0;
		mem_lose_cnt = 0;
	 }
	
	// --------------------------------------------------------------------
	// AI Move
	// --------------------------------------------------------------------
	@Override
	public MovePosition getMovePosition( int my_tbn ,int move_no, int[][] banmen , ArrayList<MovePosition> moves ) {
	
		this.my_tbn = my_tbn;
		
		// Stage決定:ターン数がステージ数の開始点
		int stage = move_no >= MS_NUM * MS_NUM -12 ? STAGE_LAST : STAGE_FIRST;
		
		MovePosition mp_wk = null;
		MovePosition mp_bk = null;
		float pnt;
		float max;
		
		// 次の１手
		switch( stage ){
			// -----------------------------------------------------------
			// 終盤：殆ど読み切れる前提
			// -----------------------------------------------------------
			case STAGE_LAST :
				// A fresh list for each call, so finished positions from an earlier turn are not
				// counted again.
				MPOwaris = new ArrayList<MovePosition>();
				
				for( int i=0;i<moves.size();i++){
					mp_wk = moves.get(i);
					// A null bef marks a root move, so func_move_point's upward walk ends at the
					// candidate itself.
					mp_wk.bef = null;
					func_move(mp_wk);
				}
				
				// 最後の経路でポイント登録、集計
				for( int i=0;i<MPOwaris.size();i++){
					// Each finished result is added to every ancestor, root included, so the
					// root's counts sum all its lines of play.
					mp_wk = MPOwaris.get(i);
					
					// ポイント登録、集計
					func_move_point(mp_wk,mp_wk.next_tbn,mp_wk.kekka);
				}
				
				// 最高スコア箇所の選択
				float win_rate = 0;
				MovePosition mkp = null;
				max = 0;
				
				for( int i=0;i<moves.size();i++){
					mp_wk = moves.get(i);
					// Example: win 3, lose 1, draw 0 gives a win rate of 75.
					win_rate = mp_wk.win*100 / ( mp_wk.win + mp_wk.lose + mp_wk.draw );
					
					// A move with neither losses nor draws is returned at once. A loss-free move
					// with draws is kept, but a later loss-free move replaces it. Otherwise, while
					// no loss-free move has been found, the highest win rate is remembered, with
					// ties going to the later move.
					if( mp_wk.lose == 0 && mp_wk.draw == 0 ){
						mkp = mp_wk;
						break;
					} else if(  mp_wk.lose == 0 ) {
						mkp = mp_wk;
					} else if( mkp == null && max <= win_rate ){
						mp_bk = mp_wk;
						max = win_rate;
					}
				}
				// 最高は負けの可能性が出る
				if( mkp == null ){
					// Used only when every candidate has at least one losing line.
					mkp = mp_bk;
				}
				
				return mkp;
				
			case STAGE_FIRST :
				// Starts far below any table value, so an early candidate gets taken.
				max = -999999;
				mkp = null;
				for( int i=0;i<moves.size();i++){
					mp_wk = moves.get(i);
					
					// Applies the candidate to its own board copy; the returned replies are not
					// needed here.
					moving(mp_wk);
					
					// The table is indexed [y][x]. Corners score 100, while squares beside them
					// score -50 or -70.
					int mkpnt = masu_pnt[mp_wk.next_p.y][mp_wk.next_p.x];
					
					// -1 means no reply has arrived yet; res_sv overwrites it when the reply
					// arrives.
					sv_pnt = -1;
					// The key describes the board after the candidate has been applied by moving.
					send(mp_wk.getKeyPtn());
					
					// サーバーの応答を待つ
					do {
						try {
							Thread.sleep(10);
						} catch(Exception e){ }
					} while( sv_pnt == -1 );
					
					// 設定値はマイナス
					int svpt = sv_pnt * -1;
					// The server score is negated: a corner at 100 with a server value of 30 gives
					// 70.
					pnt = mkpnt + svpt;
					// <= lets a later candidate with an equal score replace the earlier one.
					if( max <= pnt ){
						max = pnt;
						mkp = mp_wk;
					}
				}
				
				return mkp;
		}
		return null;
		
	}
	
	// 終局まで全ての手を展開
	private MovePosition func_move(MovePosition movepos){
		// Depth-first expansion. A position is finished when moving returns null, and each child
		// points back to its parent through bef. The return value is always null.
		MovePosition mp_wk = null;
		
		// Mutates movepos's board and sets its kekka and afts.
		ArrayList<MovePosition> moves = moving(movepos);
		
		if( moves == null ){
			MPOwaris.add(movepos);
			return null;
		}
		
		for( int i=0;i<moves.size();i++){
			mp_wk = moves.get(i);
			mp_wk.bef = movepos;
			
			func_move(mp_wk);
		}
		
		return null;
	}
	
	// 登録ポイント集計
	private void func_move_point( MovePosition movepos , int next_tbn ,int kekka ){
		// Walks from a finished position up to its root. kekka 1 counts a draw for every ancestor.
		// Codes 2 and 3 are relative to next_tbn and are flipped when that side is not my_tbn.
		// Example: kekka 3 with next_tbn != my_tbn adds one loss at each level.
		while( movepos != null ){
			switch( kekka ){
				case 1 :  //draw
					movepos.draw++;
					break;
				case 2 : //lose
					if( my_tbn == next_tbn ){
						movepos.lose++;
					} else {
						movepos.win++;
					}
					break;
				case 3 : //win
					if( my_tbn == next_tbn ){
						movepos.win++;
					} else {
						movepos.lose++;
					}
					break;
			}
			movepos = movepos.bef;
		}
		
	}
	
	// movePosition moveCheck
	private ArrayList<MovePosition> moving(MovePosition movepos){
		
		// The position's own board array, changed in place.
		int[][] dib = movepos.dsp_is_img_num;
		ArrayList<MovePosition> moves = new ArrayList<MovePosition>();
		
		// The stone is placed first; moved then flips stones and checks for a result.
		dib[movepos.next_p.y][movepos.next_p.x] = movepos.next_tbn;
		int kekka = moved( movepos );
		movepos.kekka = kekka;
		
		// A nonzero kekka means the game is decided, so the position has no children.
		if( kekka != 0 ) {
			return null;
		}
		
		// nt is the opposing side.
		int nt = movepos.next_tbn == 0 ? 1 : 0;
		
		movepos.afts = moves;
		
		// Because of &&, the second check runs only when the opponent has no move. So moves holds
		// the opponent's replies, or else the same side's moves. When neither side can move, null
		// marks the position as finished.
		if ( ( ! Rule.ck( nt , dib , moves , null) ) && ( ! Rule.ck( nt^1 , dib , moves , null) ) ){
			return null;
		}
		 
		return moves;
	}
	
	// moved
	private int moved(MovePosition movepos){
		
		// Flips stones around the placed one, then reports the result code for next_tbn.
		Rule.rvIs( movepos.next_tbn	, movepos.next_p.x , movepos.next_p.y , movepos.dsp_is_img_num );
		return Rule.ckWinLose(movepos.next_tbn,movepos.dsp_is_img_num);
		
	}
	
	// send
	public void send( String datas ){
		// Posts the board key as the form field input.
		request( SERVER ,"input="+datas );
	}
	
	// server result
	// -------------------------------------------------------
	public void res_sv( JSONObject jobj ){
		// If the reply is missing or does not parse, the server's score counts as 0.
		try {
			// 設定値はプラス
			sv_pnt = Integer.parseInt(jobj.getString("param" ).replace("\n",""));
			Log.e("!!!!!!!!!" ,"sv_pnt:" + sv_pnt );
			
		} catch( Exception e2){
			Log.e("!!!!!!!!!" ,"e2:" + e2 );
			sv_pnt = 0;
		}
	}
	
	// request
	public void request( String svForm , String params ) {
		// A new request object is created for every call.
		server_async_request = new ServerAsyncRequest(context);
		server_async_request.execute( svForm , params );
	}
	
	
	// response
	// ----------------------------------------------------------------
	public void response( StringBuffer sb ){
		 JSONObject result = null;
		 
		 try {
			 result = new JSONObject(sb.toString());
		 } catch( Exception e1){
			 Log.e("!!!!!!!!!" ,"e1:" + e1 );
		 }
		// When parsing fails, result is null, so res_sv's getString throws and sets sv_pnt to 0,
		// which ends the waiting loop.
		res_sv(result);
	}
}
