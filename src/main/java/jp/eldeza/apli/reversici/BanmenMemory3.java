/*
 * Keeps reversi experience keyed by board pattern. During a game, set copies each board with its
 * side and move number into parallel lists, and init clears those lists. finish then adds one to
 * the wins or loses count of every recorded board belonging to the given side, and save overwrites
 * that map's CSV under /Reversi on external storage. load reads both files back and filters them
 * against each other. A win key survives only with more than one win and no recorded loss. A loss
 * key survives when its wins are at most 40% of its losses. The read and write methods share the
 * stream fields.
 */
package jp.eldeza.apli.reversici;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;

public class BanmenMemory3 {
	// ----------------------------------------------------------------------------
	// リバーシメモリ 
	// 　-単一のMapに対して、手番、指し手を関連付ける
	// ----------------------------------------------------------------------------
	private static final int MOVE_MAX		= 61;
	private static final int MS_NUM			= 8;
	
	private static final int DSP_IS_KURO 	= 1;
	private static final int DSP_IS_SIRO 	= 0;
	private static final int DSP_IS_NONE 	= -1;
	
	// 蓄積対象
	// 盤面データ：パターン化
	// 指し手：位置（Y ,X） 0：Y , 1：X
	public HashMap<String, Integer> wins = null;
	/**
	 * Keys come from MovePosition.getKeyPtn, and values count games.
	 */
	public HashMap<String, Integer> loses = null;
	
	
	/**
	 * The same index in banmens, tebans and te_nums describes one recorded board.
	 */
	public ArrayList<int[][]> banmens = null;
	public ArrayList<Integer> tebans = null;
	public ArrayList<Integer> te_nums = null;
	
	// FileAccess
	private FileOutputStream fos = null;
	private OutputStreamWriter osw  = null;
	private PrintWriter pw = null;
	private FileInputStream fis = null;
	private InputStreamReader isr  = null;
	private BufferedReader br = null;	
		
	public BanmenMemory3( ) {
		wins = new HashMap<String, Integer>();
		loses = new HashMap<String, Integer>();
		
		tebans = new ArrayList<Integer>();
		te_nums = new ArrayList<Integer>();
		banmens = new ArrayList<int[][]>();
	}
	
	/**
	 * Clears only the per-game lists; wins and loses carry across games.
	 */
	public void init( int[][] banmen){
		
		banmens.clear();
		tebans.clear();
		te_nums.clear();
		
	}
	
	
	// 盤面の写しと手番、手数を記録
	public void set( int[][] banmen , int teban , int te_num ) {
		
		// A deep copy, so later changes to the caller's board do not alter the history. The row
		// length is taken from row 0.
		int[][] bs = new int[banmen.length][banmen[0].length];
		
		for( int i=0;i<banmen.length;i++){
			for( int j=0;j<banmen[i].length;j++){
				bs[i][j] = banmen[i][j];
			}
		}
		
		banmens.add( bs );
		tebans.add( teban );
		te_nums.add( te_num );
	}
	
	
	/**
	 * ret 2 updates loses and 3 updates wins, counting only boards whose side equals tbn. Example:
	 * a board already at 3 in wins becomes 4 after another win.
	 */
	public void finish( int ret , int tbn ){
		
		switch( ret ){
			case 2 : //負け
				for( int i=0;i<banmens.size();i++){
					int[][] bmen = banmens.get(i);
					int teban  = tebans.get(i);
					
					// 盤面ごとの回数を更新する
					if( teban == tbn ){
						String keyPtn = MovePosition.getKeyPtn(bmen);
						// An absent key starts at 1.
						int anw = loses.get( keyPtn ) ==null ? 1 : loses.get( keyPtn ) + 1;
						loses.put( keyPtn ,anw );
					}
				}
				break;
			case 3 : //勝ち
				for( int i=0;i<banmens.size();i++){
					int[][] bmen = banmens.get(i);
					int teban  = tebans.get(i);
					
					// 盤面ごとの回数を更新する
					if( teban == tbn ){
						String keyPtn = MovePosition.getKeyPtn(bmen);
						int anw = wins.get( keyPtn ) ==null ? 1 : wins.get( keyPtn ) + 1;
						wins.put( keyPtn ,anw );
					}
				}
				break;
			case 1 : //引分け
			default:
				//処理なし
				break;
		}
		// Also runs for a draw, but save writes nothing then.
		save( ret );
		
	}
	
	// 保存
	public void save(int ret){
		// Only the map for this result is written, replacing the whole file.
		switch( ret ){
			case 2 : //負け
				writeDataFileLose("data4l");
				break;
			case 3 : //勝ち
				writeDataFileWin("data4w");
				break;
		}
	}
	
	// 読込
	public void load(){
		// 読込
		readDataFileWin("data4w");
		// Both maps are read before filtering, so each filter sees the other map's unfiltered
		// counts.
		readDataFileLose("data4l");
		float ppr = 0;
		float pnr = 0;
		// Map
		HashMap<String,Integer> wins_new = new HashMap<String,Integer>();
		HashMap<String,Integer> loses_new = new HashMap<String,Integer>();
		
		// Examples: 1 win is dropped; 3 wins with no loss are kept; 5 wins with 1 loss are
		// dropped.
		for (String key: wins.keySet()) {
			ppr = wins.get(key);
			pnr = loses.get(key) != null ? loses.get(key) : 0;
			// 勝ちが1回だけの盤面と、一度でも「負け」がある盤面は除く
			if( ppr == 1 || pnr != 0 ){
			} else {
				wins_new.put( key , (int)ppr) ;
			}
		}
		
		// Examples: 5 losses with 2 wins gives 0.4 and is kept; 3 wins gives 0.6 and is dropped;
		// no wins gives 0 and is kept.
		for (String key: loses.keySet()) {
			ppr = loses.get(key);
			pnr = wins.get(key) != null ? wins.get(key) : 0;
			// 対象盤面にて「勝ち」が「負け」の40%以下
			if( ppr == 0 || (pnr/ppr) <= 0.4 ){
				loses_new.put( key , (int)ppr) ;
			}
		}
		
		// Only memory is replaced; the files keep their unfiltered contents until the next save.
		wins = wins_new;
		loses = loses_new;
	}
	
	// -----------------------------------------------------------
	// ファイル読み書き
	// -----------------------------------------------------------
	private File getPath( String saveFileName ){
		
		// Creates one directory level when it is missing.
		String Path = Environment.getExternalStorageDirectory().getPath() + "/Reversi";
		File dir = new File(Path);
		
		// 指定のディレクトリが無い場合作成する
		if(!dir.exists()){
			dir.mkdir();
		}
		
		String fName = Environment.getExternalStorageDirectory().getPath() + "/Reversi/" + saveFileName + ".csv";
		return new File(fName);
		
	}
	private void writeDataFileWin( String saveFileName ){
		
		try{
			
			StringBuffer sb = new StringBuffer();
			// false truncates the file instead of appending.
			fos = new FileOutputStream( getPath(saveFileName),false);
			   
			osw  = new OutputStreamWriter(fos,"UTF-8");
			pw = new PrintWriter(osw);
			  
			// 中身を書き込む
			int v;
			sb.setLength(0);
			// One line per key, written as pattern,count.
			for ( String key: wins.keySet()) {
				v = wins.get(key);
				sb.setLength(0);
				sb.append(key).append(",").append(v).append("\n");
				
				pw.append(sb.toString());
			}
			
			pw.close();
			osw.close();
			fos.close();
		} catch(Exception e){
			 //エラー時の処理
			e.printStackTrace();
			
			if( pw != null ){
				pw.close();
			}
			
			if( osw != null ){
				try{
					osw.close();
				} catch(IOException e1){
					e1.printStackTrace();
				}
			}
			
			if( fos != null ){
				try{
					fos.close();
				} catch(IOException e1){
					e1.printStackTrace();
				}
			}
		}
	}
	
	private void readDataFileWin(String saveFileName ){
		
		try{
			   
			fis = new FileInputStream( getPath(saveFileName));
			isr = new InputStreamReader(fis,"UTF-8");
			br  = new BufferedReader(isr);
			// Cleared only after the file has opened, so a missing file throws first and the map
			// keeps its contents.
			wins.clear();
			
			// 1行：盤面パターン,回数
			String str;
			while ((str = br.readLine()) != null) {
				
				// 読込
				
				String[] wds = str.split(",");
				
				// Assumes the key has no comma. A bad line throws and ends reading, keeping the
				// lines already read.
				wins.put( wds[0] , Integer.parseInt(wds[1]) );
			}
			   
			br.close();
			isr.close();
			fis.close();
		} catch(Exception e){
			 //エラー時の処理
			e.printStackTrace();
			
			if( br != null ){
				try{
					br.close();
				} catch(Exception e1){
					e1.printStackTrace();
				}
			}
			if( isr != null ){
				try{
					isr.close();
				} catch(Exception e1){
					e1.printStackTrace();
				}
			}
			
			if( fis != null ){
				try{
					fis.close();
				} catch(Exception e1){
					e1.printStackTrace();
				}
			}
		}
	}
	
	//------------------------------------------------------------------------------
	private void writeDataFileLose( String saveFileName ){
		
		try{
			
			StringBuffer sb = new StringBuffer();
			// Same layout as the wins file, taken from loses.
			fos = new FileOutputStream( getPath(saveFileName),false);
			   
			osw  = new OutputStreamWriter(fos,"UTF-8");
			pw = new PrintWriter(osw);
			  
			// 中身を書き込む
			int v;
			sb.setLength(0);
			for ( String key: loses.keySet()) {
				v = loses.get(key);
				sb.setLength(0);
				sb.append(key).append(",").append(v).append("\n");
				
				pw.append(sb.toString());
			}
			
			pw.close();
			osw.close();
			fos.close();
		} catch(Exception e){
			 //エラー時の処理
			e.printStackTrace();
			
			if( pw != null ){
				pw.close();
			}
			
			if( osw != null ){
				try{
					osw.close();
				} catch(IOException e1){
					e1.printStackTrace();
				}
			}
			
			if( fos != null ){
				try{
					fos.close();
				} catch(IOException e1){
					e1.printStackTrace();
				}
			}
		}
	}
	
	private void readDataFileLose(String saveFileName ){
		
		try{
			   
			fis = new FileInputStream( getPath(saveFileName));
			isr = new InputStreamReader(fis,"UTF-8");
			br  = new BufferedReader(isr);
			// Same rule as for wins: a missing file leaves loses untouched.
			loses.clear();
			
			// 1行：盤面パターン,回数
			String str;
			while ((str = br.readLine()) != null) {
				
				// 読込
				
				String[] wds = str.split(",");
				
				loses.put( wds[0] , Integer.parseInt(wds[1]) );
			}
			   
			br.close();
			isr.close();
			fis.close();
		} catch(Exception e){
			 //エラー時の処理
			e.printStackTrace();
			
			if( br != null ){
				try{
					br.close();
				} catch(Exception e1){
					e1.printStackTrace();
				}
			}
			if( isr != null ){
				try{
					isr.close();
				} catch(Exception e1){
					e1.printStackTrace();
				}
			}
			
			if( fis != null ){
				try{
					fis.close();
				} catch(Exception e1){
					e1.printStackTrace();
				}
			}
		}
	}
	
}
