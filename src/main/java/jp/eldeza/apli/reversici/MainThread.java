/*
 * Runs a reversi game between a human and a computer opponent on a surface, redrawing the board
 * each frame and handling touches. run() locks the canvas in a loop and calls mainProc, which
 * calls scrnGame001 twice: first with no canvas and no event, to advance AI moves and restart
 * after a finished game, then with the canvas, to draw. onTouchEvent sends touches into the same
 * method with only an event, which starts, pauses or resumes play, picks the human's color, or
 * places the human's piece. The board lives in dsp_is_img_num, and the candidate grid in
 * dsp_is_img_num_kouho, which Rule.ck refills for the side to move. moved() flips pieces with
 * Rule.rvIs and checks for an end, and isWinLose counts stones, updates tallies and posts a result
 * dialog that can lead to sendWinner and a server request.
 */
package jp.eldeza.apli.reversici;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.Stack;

public class MainThread extends Thread {
	// 定数
	private static String SERVER = "https://server.example/android_server/reversi_ci/winners.php";
	// ボタン矩形配列の添字
	private static final int BTN_X = 0;
	private static final int BTN_Y = 1;
	private static final int BTN_W = 2;
	private static final int BTN_H = 3;
	/**
	 * Length of every button rectangle array: entries 0 to 3 hold left x, top y, width and height,
	 * as read by touchBtnRect and the drawBtnRect family.
	 */
	private static final int BTN_MAX = 4;
	private static final int FP = ViewGroup.LayoutParams.MATCH_PARENT;
	private static final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
	// 盤面
	public static final int MS_NUM = 8;
	/**
	 * Pixel size of one cell. With 8 cells the board is 80 * 8 = 640 pixels square.
	 */
	public static final int MS_SIZE = 80;
	public static final int WAIT_SEC = 10;
	// 画面サイズ関連
	private int SCREEN_WIDTH = 0;
	/**
	 * Screen size is read once in the constructor, so the board position is fixed from then on.
	 */
	private int SCREEN_HEIGHT = 0;
	/**
	 * CENTER_X centers the board and the start button. For example, a width of 1080 gives CENTER_X
	 * 540 and board_x 540 - 320 = 220.
	 */
	private int CENTER_X = 0;
	private int CENTER_Y = 0;
	// Defﾌﾟﾛｾｽ
	public static final int PROC_TITLE = 0;
	public static final int PROC_PLAYING = 1;
	public static final int PROC_PAUSE = 2;
	//-------------------------------------------------------------------
	// Def駒の表示
	public static final int DSP_IS_NONE = -1;
	/**
	 * Piece values double as indexes into pIS: white is 0 and black is 1, so a cell value picks
	 * its paint directly. -1 marks an empty cell and must never reach pIS.
	 */
	public static final int DSP_IS_SIRO = 0;
	public static final int DSP_IS_KURO = 1;
	public static final int DSP_IS_MAX = 2;
	//-------------------------------------------------------------------
	// Def入力候補
	public static final int INPUT_IS_NOT = -1;
	/**
	 * A cell whose candidate entry equals INPUT_IS_KOUHO (0) accepts a human touch. reset fills
	 * the grid with -1, so no cell is selectable until Rule.ck refills it. These values also index
	 * pIS_KOUHO.
	 */
	public static final int INPUT_IS_KOUHO = 0;
	public static final int INPUT_IS_KOUHO_SEL = 1;
	//-------------------------------------------------------------------
	// Def画面
	public static final int SCRN_GAME_XXX = -1;
	public static final int SCRN_GAME_001 = 1;
	public static final int SCRN_GAME_002 = 2;
	public static final int SCRN_GAME_003 = 3;
	public static final int SCRN_GAME_004 = 4;
	public static final int SCRN_GAME_005 = 5;
	public static final int SCRN_GAME_006 = 6;
	public static final int SCRN_GAME_007 = 7;
	public static final int SCRN_GAME_008 = 8;
	public static final int SCRN_GAME_009 = 9;
	//-------------------------------------------------------------------
	public float vol = 0;
	/**
	 * Slider position in pixels along the 200-pixel volume bar, starting at 100. vol is derived
	 * from it as volMax * volPos / 200.
	 */
	public float volPos = 200f / 2f;
	public float volMax = 0;

	// AudioManager関連
	private MediaPlayer mp1 = null;

	/**
	 * run locks on holder for each frame, and setThreadLoop takes the same lock.
	 */
	private SurfaceHolder holder;				// サーフェイスホルダ
	private MainActivity context;				// コンテキスト
	private Handler handler;					// ハンドラ

	/**
	 * run checks this before each frame, and setThreadLoop(false) ends the loop after the current
	 * frame.
	 */
	private boolean loopFlg = true;				// ループフラグ(スレッドの実行制御用)
	private String tstMsg = null;
	private String dlgMsg1 = null;
	private String dlgMsg2 = null;
	/**
	 * Kept in a field so the finally block in run can still unlock and post the canvas if mainProc
	 * throws.
	 */
	private Canvas lockedCanvas = null;			// キャンバス

	// SharedPreferences
	private SharedPreferences preferences = null;
	private SharedPreferences.Editor editor = null;
	private AudioManager am = null;

	/**
	 * The message fields above are read by posted Runnables when they run, not when they are
	 * posted, so a second call before that replaces the text shown.
	 */
	private int ringVolume = 0;

	// Dialog用
	private AlertDialog.Builder alertDialog1 = null;
	private AlertDialog.Builder alertDialog2 = null;

	// 画面・処理種別
	private int scrn = SCRN_GAME_001;
	/**
	 * Moves from TITLE to PLAYING on the start button, toggles between PLAYING and PAUSE on the
	 * same button, and returns to TITLE in isWinLose when a human plays.
	 */
	private int proc = PROC_TITLE;
	private int pCnt = 0;
	private boolean scrn_chg_flg = false; // 画面切替フラグ

	// アプリ名
	private String appName = null;
	// 文字列Paint用
	private Paint pBLACK = null;
	private Paint pBLACK2 = null;
	private Paint pWHITE = null;
	private Paint pYELLOW = null;
	private Paint pYELLOW2 = null;
	private Paint pWHITE2 = null;
	private Paint pBLUE = null;
	private Paint pGREEN = null;
	private Paint pRED = null;
	private Paint pRED2 = null;

	// 画面用
	private int board_wh = 0;
	private int board_x = 0;
	private int board_y = 0;
	/**
	 * Cell coordinate grids below are indexed [row][column]. masu_btn holds one touch rectangle
	 * per cell, equal to the cell's square.
	 */
	private int masu_wh = 0;	// 80
	private int[][] masu_x = null;
	private int[][] masu_y = null;
	private int[][][] masu_btn = null;
	// 駒表示/入力
	private int[][] dsp_is_img_num = null;			// 盤面の駒配置
	private int[][] dsp_is_img_num_kouho = null;	// 入力候補
	private Paint pIS[] = null;						// 駒の表示用
	private Paint pIS_KOUHO[] = null;				// 入力候補の表示用
	// 手番
	private int pl_tbn_is_img_num = 1;
	/**
	 * pl_tbn_is_img_num is the human's color (it starts as 1, black), and now_tbn_is_img_num is
	 * the side to move. Board touches count only when the two are equal.
	 */
	private int now_tbn_is_img_num = 1;

	// 処理用
	private Rule rule = null;
	/**
	 * ai_1 plays the side that is not the human's. When ai_pl is non-null, an AI also plays the
	 * human's side: frames run without sleeping, no result dialog appears, and games restart
	 * automatically.
	 */
	private BaseAI ai_1 = null;
	private BaseAI ai_pl = null;
	private int pl_win = 0;
	private int ai_1_win = 0;
	private int all_game_cnt = 0;
	private int move_cnt = 0; // 駒を置くたびに加算される
	private BanmenMemory3 bm = null;

	// 判定用
	private boolean game_end_flg = false;
	/**
	 * Result code from Rule.ckWinLose. isWinLose treats 0 as game on, 1 as a draw, 2 as a loss and
	 * 3 as a win for the side that just moved.
	 */
	private int kekka = 0;
	private Object clsR = null;
	private Object clsM = null;

	// その他
	public int plWinLoseSwt = 1;
	private MainActivity mainAct = null;
	private EditText etName = null;
	private int pl_cnt = 0;

	private ServerAsyncRequest server_async_request = null; // API通信用


	/**
	 * Sets up paints, board geometry and the AI before calling reset, because reset writes into
	 * masu_x and masu_y and uses board_x, board_y and masu_wh.
	 */
	public MainThread(SurfaceHolder holder, MainActivity context, Handler handler) {
		super();
		this.holder = holder;
		this.context = context;
		this.handler = handler;

		// アプリ名取得
		this.appName = this.context.getResources().getString(this.context.getResources().getIdentifier("app_name", "string", this.context.getPackageName()));

		// 画面サイズ取得
		Display disp = ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		// The board's left edge comes from this width. A screen narrower than 640 pixels gives a
		// negative board_x.
		this.SCREEN_WIDTH = disp.getWidth();
		this.SCREEN_HEIGHT = disp.getHeight();

		this.CENTER_X = this.SCREEN_WIDTH / 2;
		this.CENTER_Y = this.SCREEN_HEIGHT / 2;

		// SharedPreferences
		this.preferences = this.context.getSharedPreferences(this.appName, Context.MODE_PRIVATE);
		this.editor = preferences.edit();

		// AudioManager
		this.am = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
		// Upper bound for the music stream volume; dspSoundVolume scales the slider position into
		// 0 to volMax.
		this.volMax = this.am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		// Dialog用
		this.alertDialog1 = new AlertDialog.Builder(this.context);
		this.alertDialog2 = new AlertDialog.Builder(this.context);

		// Paint等
		this.pBLACK = new Paint();
		this.pBLACK.setColor(Color.BLACK);
		this.pBLACK.setTextSize(20);
		this.pBLACK2 = new Paint();
		this.pBLACK2.setColor(Color.BLACK);
		this.pBLACK2.setStyle(Paint.Style.STROKE);
		this.pBLACK2.setStrokeWidth(1);
		this.pWHITE = new Paint();
		this.pWHITE.setColor(Color.WHITE);
		this.pWHITE.setTextSize(30);
		this.pWHITE2 = new Paint();
		this.pWHITE2.setColor(Color.WHITE);
		this.pWHITE2.setTextSize(20);
		this.pYELLOW = new Paint();
		this.pYELLOW.setColor(Color.YELLOW);
		this.pYELLOW.setTextSize(30);
		this.pYELLOW.setStrokeWidth(2);
		this.pYELLOW2 = new Paint();
		this.pYELLOW2.setColor(Color.YELLOW);
		this.pYELLOW2.setTextSize(12);
		this.pBLUE = new Paint();
		this.pBLUE.setColor(Color.BLUE);
		this.pBLUE.setTextSize(12);
		this.pRED = new Paint();
		this.pRED.setColor(Color.RED);
		this.pRED.setTextSize(30);
		this.pRED2 = new Paint();
		this.pRED2.setColor(Color.RED);
		this.pRED2.setTextSize(12);
		this.pGREEN = new Paint();
		this.pGREEN.setColor(Color.GREEN);
		this.pGREEN.setTextSize(12);

		// pIS is indexed by piece value, so drawing skips DSP_IS_NONE cells, whose -1 would be out
		// of range.
		this.pIS = new Paint[DSP_IS_MAX];
		this.pIS[DSP_IS_SIRO] = new Paint();
		this.pIS[DSP_IS_SIRO].setColor(Color.WHITE);
		this.pIS[DSP_IS_KURO] = new Paint();
		this.pIS[DSP_IS_KURO].setColor(Color.BLACK);
		this.pIS_KOUHO = new Paint[2];
		this.pIS_KOUHO[INPUT_IS_KOUHO] = new Paint();
		this.pIS_KOUHO[INPUT_IS_KOUHO].setColor(Color.BLUE);
		this.pIS_KOUHO[INPUT_IS_KOUHO].setPathEffect(new DashPathEffect(new float[]{5f , 5f}, 0));
		this.pIS_KOUHO[INPUT_IS_KOUHO].setStyle(Paint.Style.STROKE);
		this.pIS_KOUHO[INPUT_IS_KOUHO].setStrokeWidth(3);
		this.pIS_KOUHO[INPUT_IS_KOUHO_SEL] = new Paint();
		this.pIS_KOUHO[INPUT_IS_KOUHO_SEL].setColor(Color.YELLOW);
		this.pIS_KOUHO[INPUT_IS_KOUHO_SEL].setPathEffect(new DashPathEffect(new float[]{5f , 5f}, 0));
		this.pIS_KOUHO[INPUT_IS_KOUHO_SEL].setStyle(Paint.Style.STROKE);
		this.pIS_KOUHO[INPUT_IS_KOUHO_SEL].setStrokeWidth(3);

		// 盤面の設定
		this.board_wh = MS_SIZE * MS_NUM; // 640となる
		// Centers the 640-pixel board horizontally; the top edge is a fixed 100 pixels down.
		this.board_x = CENTER_X - (this.board_wh / 2);
		this.board_y = 100;
		this.masu_wh = MS_SIZE;
		this.masu_x = new int[MS_NUM][MS_NUM];
		this.masu_y = new int[MS_NUM][MS_NUM];

		// プレイヤー1名＋AI1人の状態とする
		this.ai_1 = new AISouatari4M();
		((AISouatari4M) this.ai_1).context = this.context;
		// With ai_pl null, a human plays one side against ai_1.
		this.ai_pl = null;

		// These two instances are used only through getClass() in the win-rate check after an
		// automatic game.
		this.clsR = new AIRandom();
		this.clsM = new AISouatari4M();

		// The same BanmenMemory3 instance is kept in this class's field and handed to ai_1.
		this.ai_1.bm = this.bm = new BanmenMemory3();

		// Starts from the opening position with empty win tallies; pl_tbn_is_img_num and proc keep
		// their field values.
		reset();
		resetWinLose();
	}

	@Override
	public void run() {
		// Each pass locks the canvas, runs one logic and draw frame under the holder lock, then
		// posts the canvas. A null canvas skips the frame but still loops.
		init();

		while (loopFlg == true) {
			try {
				// Canvasのロックと描画処理
				this.lockedCanvas = holder.lockCanvas();		// Canvasオブジェクトのロックに失敗(null)もありえる

				// 画面描画＋処理
				if (this.lockedCanvas != null) {
					synchronized (holder) {
						mainProc(this.lockedCanvas);
					}
					// Sleeps 100 ms per frame only when a human plays. Combined with the 10-frame
					// pCnt gate, the computer then moves at most about once a second; AI-versus-AI
					// runs without a pause.
					if (this.ai_pl == null) sleep(100);
				}
				// The field is set to null after posting so the finally block does not post the
				// same canvas a second time.
				if (this.lockedCanvas != null) {
					holder.unlockCanvasAndPost(this.lockedCanvas);
					this.lockedCanvas = null;
				}
			} catch (Exception e) {
				// Any exception in a frame is printed and the loop carries on with the next frame.
				e.printStackTrace();
			} finally {
				if (this.lockedCanvas != null) {
					holder.unlockCanvasAndPost(this.lockedCanvas);
					this.lockedCanvas = null;
				}
			}
		}

		// Runs once the loop flag has been cleared.
		exit();
	}

	public void init() {
	}

	public void exit() {
	}

	/**
	 * Holding the holder lock makes the call wait until a frame in progress has finished before
	 * changing the flag.
	 */
	public void setThreadLoop(boolean b) {
		synchronized (holder) {
			this.loopFlg = b;
		}
	}

	//タッチ時の処理
	public boolean onTouchEvent(MotionEvent event) {
		// Passes a null canvas so scrnGame001 takes its input branch. Every event is reported as
		// handled.
		switch (this.scrn) {
		case SCRN_GAME_001:
			scrnGame001(null, event);
			break;
		case SCRN_GAME_002:
			scrnGame002(null, event);
			break;
		}

		return true;
	}

	/**
	 * Stores the activity that sendWinner builds its views on and switches layouts through.
	 */
	public void getMainActivity(MainActivity m) {
		this.mainAct = m;
	}

	/**
	 * Clears the whole screen to black before each frame.
	 */
	private void mainProc(Canvas c) {
		// 画面クリア
		c.drawRect(0, 0, this.SCREEN_WIDTH, this.SCREEN_HEIGHT, this.pBLACK);

		// 画面表示＋処理
		switch(this.scrn) {
		// The logic pass runs before the draw pass, so a frame shows the board after any AI move
		// made in that frame.
		case SCRN_GAME_001:
			scrnGame001(null, null);
			scrnGame001(c, null);
			break;
		case SCRN_GAME_002:
			scrnGame002(null, null);
			scrnGame002(c, null);
			break;
		}
	}

	//--------------------------------------------------------------------------------------------------
	//* スレッド画面:Game001 *//
	private void scrnGame001(Canvas c, MotionEvent e) {
		// Acts in one of three modes chosen by its arguments: canvas set means draw, event set
		// means handle a touch, both null means a logic step. The button rectangles are rebuilt on
		// each call so drawing and hit tests use the same geometry.
		String sTitle = null;											// ボタン表示文字列
		int[] i_playBtn = null;
		int[] i_turnBtn = null;
		int bx = 0;

		sTitle = null;
		switch(this.proc) {
		case PROC_TITLE:
			sTitle = "ゲーム開始";
			break;
		case PROC_PLAYING:
			sTitle = "　中　断　";
			break;
		case PROC_PAUSE:
			sTitle = "　再　開　";
			break;
		}
		i_playBtn = new int[BTN_MAX];
		// Button width is estimated as text size times character count. For example, 5 characters
		// at size 30 give 150, so the left edge is CENTER_X - 75. The top adds the font's negative
		// top metric to the text baseline at board bottom + 160, that is 100 + 640 + 160 = 900.
		i_playBtn[BTN_X] = this.CENTER_X - (int)((this.pWHITE.getTextSize() * sTitle.length()) / 2);
		i_playBtn[BTN_Y] = (int)(this.board_y + this.board_wh + 160 + this.pWHITE.getFontMetrics().top);
		i_playBtn[BTN_W] = (int)(this.pWHITE.getTextSize() * sTitle.length());
		i_playBtn[BTN_H] = (int)(this.pWHITE.getFontMetrics().bottom - this.pWHITE.getFontMetrics().top);

		bx = 0;
		i_turnBtn = new int[BTN_MAX];
		// A one-cell square, 10 pixels right of the second column and one cell below the board.
		// With board_x 220 it spans x 310 to 390 and y 820 to 900.
		i_turnBtn[BTN_X] = this.board_x + this.masu_wh + 10 + bx;
		i_turnBtn[BTN_Y] = this.board_y + this.board_wh + (this.masu_wh) + 0;
		i_turnBtn[BTN_W] = this.masu_wh + 0;
		i_turnBtn[BTN_H] = this.masu_wh + 0;


		// 表示用：画面表示のみ対応
		if(c != null) {
			// Green board background, then a black outline and any piece for each cell. The piece
			// radius is 80 / 2 - 5 = 35.
			c.drawRect(this.board_x, this.board_y, this.board_x + this.board_wh, this.board_y + this.board_wh, this.pGREEN);

			for(int y = 0; y < MS_NUM; y++) {
				for(int x = 0; x < MS_NUM; x++) {
					// ・マス目表示
					c.drawRect(this.masu_x[y][x], this.masu_y[y][x], this.masu_x[y][x] + this.masu_wh , this.masu_y[y][x] + this.masu_wh , pBLACK2);

					// ・駒の表示
					if(this.dsp_is_img_num[y][x] != this.DSP_IS_NONE) {
						c.drawCircle(this.masu_x[y][x] + (this.masu_wh / 2), this.masu_y[y][x] + (this.masu_wh / 2), (this.masu_wh/2) - 5, pIS[this.dsp_is_img_num[y][x]]);
					}
				}
			}

			// 手番スタータスの表示
			int btn_img = 0;
			String tbnStr = null;
			switch(this.proc) {
			case PROC_TITLE:
				btn_img = this.pl_tbn_is_img_num;
				tbnStr = "【あなたの手番】";
				break;
			case PROC_PLAYING:
			case PROC_PAUSE:
				btn_img = this.now_tbn_is_img_num;
				tbnStr = "【現在の手番】" + " " + this.move_cnt + "手目";
				break;
			}

			c.drawText(tbnStr, this.board_x, this.board_y + this.board_wh + 75, this.pWHITE);

			c.drawRect(i_turnBtn[BTN_X], i_turnBtn[BTN_Y], i_turnBtn[BTN_X]+i_turnBtn[BTN_W], i_turnBtn[BTN_Y]+i_turnBtn[BTN_H], pGREEN);

			c.drawCircle(
					this.board_x + this.masu_wh + (this.masu_wh / 2) + 10 + bx,
					this.board_y + this.board_wh + (this.masu_wh) + (this.masu_wh / 2) + 0,
					(this.masu_wh/2) - 5,
					pIS[btn_img]);

			// The blue rectangle is exactly the start button's hit area; the label baseline sits
			// at board bottom + 160.
			drawBtnRect(c, i_playBtn, this.pBLUE);
			c.drawText(sTitle, i_playBtn[BTN_X], this.board_y + this.board_wh + 160, this.pWHITE);

			// Black is labelled as moving first and white as moving second; any other value falls
			// back to the status text.
			sTitle = "　　　 先手";
			if(this.proc == PROC_TITLE) {
				if(this.pl_tbn_is_img_num == this.DSP_IS_SIRO) {
					sTitle = "　　　 後手";
				} else if(this.pl_tbn_is_img_num != this.DSP_IS_KURO) {
					sTitle = tbnStr;
				}
			} else if(this.proc == PROC_PLAYING || this.proc == PROC_PAUSE) {
				if(this.now_tbn_is_img_num == this.DSP_IS_SIRO) {
					sTitle = "　　　 後手";
				} else if(this.now_tbn_is_img_num != this.DSP_IS_KURO) {
					sTitle = tbnStr;
				}
			} else {
				sTitle = tbnStr;
			}

			c.drawText(sTitle, this.board_x + 2, this.board_y + this.board_wh + 130, pRED);
		}

		// 入力用：画面表示・処理対応
		else if(e != null) {
			// ・開始ボタンのタッチ処理
			if(touchBtnRect(e, i_playBtn, MotionEvent.ACTION_DOWN) == true) {
				// From the title screen, the board is reset and black moves first. Candidates are
				// filled at once only if the human is black; otherwise the next logic pass sees it
				// is the AI's turn.
				switch(this.proc) {
				case PROC_TITLE:
					reset();
					this.now_tbn_is_img_num = this.DSP_IS_KURO;
					this.proc = PROC_PLAYING;

					// プレイヤーが先手(黒)の場合は入力候補を取得
					if(this.pl_tbn_is_img_num == this.DSP_IS_KURO) {
						Rule.ck(
								DSP_IS_KURO,
								this.dsp_is_img_num,
								null,
								this.dsp_is_img_num_kouho);
					}
					break;
				case PROC_PLAYING:
					this.proc = PROC_PAUSE;
					break;
				case PROC_PAUSE:
					this.proc = PROC_PLAYING;
					break;
				}

				// Returning here keeps a button touch from also being read as a board touch.
				return;
			}

			// ・ターンボタンのタッチ処理
			if(touchBtnRect(e, i_turnBtn, MotionEvent.ACTION_DOWN) == true) {

				// Color can be changed only before a game starts.
				if(this.proc == PROC_TITLE) {
					this.pl_tbn_is_img_num = this.pl_tbn_is_img_num == this.DSP_IS_SIRO ? this.DSP_IS_KURO : this.DSP_IS_SIRO;
				}

				return;
			}

			// ・盤面のタッチ処理（入力位置確認）
			//----------------------------
			if(this.proc == PROC_PLAYING && this.pl_tbn_is_img_num == this.now_tbn_is_img_num) {
				// 盤面タッチ処理＆駒画像の更新
				for(int y = 0; y < this.masu_btn.length; y++) {
					// Scans every cell's touch rectangle.
					for(int x = 0; x < this.masu_btn[0].length; x++) {
						if(touchBtnRect(e, this.masu_btn[y][x], MotionEvent.ACTION_DOWN) == true) {
							// コマを置けないマスにはタッチさせない
							if(this.dsp_is_img_num_kouho[y][x] == this.INPUT_IS_KOUHO) {
								// The piece is placed before moved(), which flips the captured
								// pieces and checks for an end.
								this.dsp_is_img_num[y][x] = this.now_tbn_is_img_num;
								this.move_cnt++;

								// 駒の更新
								this.kekka = moved(x, y);
								// A non-zero result means isWinLose already ran inside moved(), so
								// the turn is not handed over.
								if(this.kekka != 0) {
									return;
								}

								// 手番の交代
								this.now_tbn_is_img_num = this.now_tbn_is_img_num == this.DSP_IS_KURO ? this.DSP_IS_SIRO : this.DSP_IS_KURO;

								// 入力候補点座標の取得＋勝敗判定
								if(Rule.ck(
										this.now_tbn_is_img_num,
										this.dsp_is_img_num,
										null,
										this.dsp_is_img_num_kouho) == true) {
									// When Rule.ck returns true for the new side, the result is
									// checked again. isWinLose does nothing for a result of 0.
									this.kekka = Rule.ckWinLose(this.now_tbn_is_img_num, dsp_is_img_num);
									isWinLose(this.kekka);
								}

								return;
							}
						}
					}
				}
			}

		} else {

			// Only isWinLose sets this flag, and only when ai_pl is non-null, so ai_pl is
			// dereferenced here only in AI-versus-AI play.
			if(this.game_end_flg == true) {
				this.game_end_flg = false;
				// 勝率制御
				if(this.ai_pl.getClass() == this.clsM.getClass() && this.ai_1.getClass() == this.clsR.getClass()) {
					// When the human-side AI is of clsM's class and the opponent of clsR's class,
					// the tallies are cleared once pl_win reaches 10000.
					if((this.pl_win - 10000) >= 0) {
						resetWinLose();
					}
				}

				reset();
				// The next automatic game gives the human side a color from BaseAI.rand(2), while
				// reset has already made black the side to move.
				this.pl_tbn_is_img_num = BaseAI.rand(2);
				return;
			}

			// AI自動駒挿し用
			if(this.proc == PROC_PLAYING) {
				// Throttles automatic moves. With a human playing, passes 1 to 9 return early and
				// the 10th goes on; with ai_pl set, every pass goes on. The counter restarts at 0
				// after a pass goes on.
				pCnt++;
				if(pCnt < 10) {
					if (this.ai_pl != null) {
						// PLAYERが人ではないので待たずに進める
					} else {
						return;
					}
				}
				pCnt = 0;
			} else {
				// Nothing advances outside PLAYING, so pausing freezes the computer.
				return;
			}

			// ターンが自分ではない場合の駒自動指しロジック
			if(this.now_tbn_is_img_num != this.pl_tbn_is_img_num) {
				// Rule.ck fills this list with the legal moves for the side to move, and ai_1
				// chooses one of them.
				ArrayList<MovePosition> mp = new ArrayList<MovePosition>();

				// When the side has no legal move, no piece is placed and the turn simply passes.
				if(Rule.ck(
						this.now_tbn_is_img_num,
						this.dsp_is_img_num,
						mp,
						this.dsp_is_img_num_kouho) == true) {

					// The AI's choice is given as next_p, with x as the column and y as the row.
					MovePosition np = this.ai_1.getMovePosition(
							this.now_tbn_is_img_num,
							this.move_cnt,
							this.dsp_is_img_num,
							mp);

					// The grid is indexed [y][x], so the row comes first.
					this.dsp_is_img_num[np.next_p.y][np.next_p.x] = this.now_tbn_is_img_num;
					this.move_cnt++;

					// 駒の更新
					this.kekka = moved(np.next_p.x, np.next_p.y);
					// The game ended on this move; isWinLose has already handled it.
					if(this.kekka != 0) {
						return;
					}
				}

				// 次の手番へ
				this.now_tbn_is_img_num = this.now_tbn_is_img_num == this.DSP_IS_KURO ? this.DSP_IS_SIRO : this.DSP_IS_KURO;

				// 次の手番の指し手がない時の処理
				if(Rule.ck(
						this.now_tbn_is_img_num,
						this.dsp_is_img_num,
						null,
						this.dsp_is_img_num_kouho) == false) {

					// 手番を元に戻す
					this.now_tbn_is_img_num = this.now_tbn_is_img_num == this.DSP_IS_KURO ? this.DSP_IS_SIRO : this.DSP_IS_KURO;

					// 入力候補点座標の取得
					if(Rule.ck(
							this.now_tbn_is_img_num,
							this.dsp_is_img_num,
							null,
							this.dsp_is_img_num_kouho) == false) {
						// Reached only if the side now due has no move and, after the turn is
						// handed back, the side that just moved has none either, so the board is
						// scored. If only the first check fails, the previous mover simply moves
						// again.
						this.kekka = Rule.ckWinLose(this.now_tbn_is_img_num, dsp_is_img_num);
						isWinLose(this.kekka);
					}
				}

			} else if(this.ai_pl != null) {
				// Legal moves for the human side, picked by ai_pl.
				ArrayList<MovePosition> mp = new ArrayList<MovePosition>();

				if(Rule.ck(
						this.now_tbn_is_img_num,
						this.dsp_is_img_num,
						mp,
						this.dsp_is_img_num_kouho) == true) {

					MovePosition np = this.ai_pl.getMovePosition(
							this.now_tbn_is_img_num,
							this.move_cnt,
							this.dsp_is_img_num,
							mp);

					this.dsp_is_img_num[np.next_p.y][np.next_p.x] = this.now_tbn_is_img_num;
					this.move_cnt++;

					// 駒の更新
					this.kekka = moved(np.next_p.x, np.next_p.y);
					if(this.kekka != 0) {
						return;
					}
				}

				// 次の手番へ
				this.now_tbn_is_img_num = this.now_tbn_is_img_num == this.DSP_IS_KURO ? this.DSP_IS_SIRO : this.DSP_IS_KURO;

				// 次の手番の指し手がない時の処理
				if(Rule.ck(
						this.now_tbn_is_img_num,
						this.dsp_is_img_num,
						null,
						this.dsp_is_img_num_kouho) == false) {

					// 手番を元に戻す
					this.now_tbn_is_img_num = this.now_tbn_is_img_num == this.DSP_IS_KURO ? this.DSP_IS_SIRO : this.DSP_IS_KURO;

					// 入力候補点座標の取得
					if(Rule.ck(
							this.now_tbn_is_img_num,
							this.dsp_is_img_num,
							null,
							this.dsp_is_img_num_kouho) == false) {
						// Neither side can move, so the game is scored.
						this.kekka = Rule.ckWinLose(this.now_tbn_is_img_num, dsp_is_img_num);
						isWinLose(this.kekka);
					}
				}

			}
		}
	}
	//--------------------------------------------------------------------------------------------------

	//* スレッド画面:Game002 *//
	private void scrnGame002(Canvas c, MotionEvent e) {
	}

	/**
	 * Replaces the activity's content with a form for a winner's name. The return button and a
	 * successful send both go back through mainAct.dspMainLayout(SCRN_GAME_001). It is opened from
	 * the result dialog after a human win.
	 */
	private void sendWinner() {
		TextView tv = new TextView(this.mainAct);
		tv.setText("名前[※必須]");
		TextView tvMsg = new TextView(this.mainAct);
		tvMsg.setText("人工微能に勝った人は戦果を登録できます。\n登録しない場合は戻るボタンを押してください。");
		etName = new EditText(this.mainAct);
		etName.setMaxLines(1);
		etName.setInputType(InputType.TYPE_CLASS_TEXT); // Text
		etName.setText("");

		LinearLayout layout = new LinearLayout(mainAct);
		layout.setOrientation(LinearLayout.VERTICAL);

		Button btnRtn = new Button(this.mainAct);
		btnRtn.setText("戻　る");
		btnRtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mainAct.dspMainLayout(SCRN_GAME_001);
			}
		});
		Button btnSend = new Button(this.mainAct);
		btnSend.setText("送　信");
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the current text of the name field.
				SpannableStringBuilder sb = (SpannableStringBuilder) etName.getText();
				// The name is required and limited to 5 characters, counted as UTF-16 units by
				// String.length.
				if ("".equals(sb.toString())) {
					Toast.makeText(mainAct, "項目名が入力されていません", Toast.LENGTH_LONG).show();
				} else if (sb.toString().length() > 5) {
					Toast.makeText(mainAct, "５文字以内で入力してください", Toast.LENGTH_LONG).show();
				} else {
					// Uri.encode escapes the name so characters such as & or = cannot add fields.
					// send prefixes "input=". For example, name abc, black, move_cnt 61 and 40
					// stones give input=0&etstr=abc&sengo=1&hand_num=61&stone_num=40.
					String sendStr = "0&etstr=" + Uri.encode(sb.toString()) + "&sengo=" + pl_tbn_is_img_num + "&hand_num=" + move_cnt + "&stone_num=" + pl_cnt;
					send(sendStr);

					mainAct.dspMainLayout(SCRN_GAME_001);
				}
			}
		});
		Button btnEC = new Button(this.mainAct);
		btnEC.setText("消去");
		btnEC.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				etName.setText("");
			}
		});

		TableLayout tableLayout = new TableLayout(this.mainAct);
		tableLayout.setGravity(Gravity.CENTER);

		TableRow tableRow = new TableRow(this.mainAct);
		TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
		// Fixes the message column at 320 pixels.
		lp.width = 320;

		// Blank TextViews fill the outer columns, so the message, send and return controls share
		// the middle column with the name field.
		tableRow.addView(new TextView(this.mainAct));
		tableRow.addView(tvMsg, lp);
		tableRow.addView(new TextView(this.mainAct));

		tableLayout.addView(tableRow);


		tableRow = new TableRow(this.mainAct);
		tableRow.setGravity(Gravity.CENTER);
		tableRow.addView(tv);
		tableRow.addView(etName);
		tableRow.addView(btnEC);
		tableLayout.addView(tableRow);


		tableRow = new TableRow(this.mainAct);
		tableRow.setGravity(Gravity.CENTER);
		tableRow.addView(new TextView(this.mainAct));
		tableRow.addView(btnSend);
		tableRow.addView(new TextView(this.mainAct));

		tableLayout.addView(tableRow);


		tableRow = new TableRow(this.mainAct);
		tableRow.setGravity(Gravity.CENTER);
		tableRow.addView(new TextView(this.mainAct));
		tableRow.addView(btnRtn);
		tableRow.addView(new TextView(this.mainAct));
		tableLayout.addView(tableRow);


		layout.addView(tableLayout);

		// Replaces the whole content view, including the game surface, until dspMainLayout is
		// called.
		this.mainAct.setContentView(layout);
	}

	/**
	 * Flips the pieces captured by the move just placed at (x, y), then returns the result for the
	 * mover. The result is 0 while play continues, and isWinLose has already acted on any other
	 * value.
	 */
	private int moved(int x, int y) {
		int r = 0;

		Rule.rvIs(
				this.now_tbn_is_img_num,
				x,
				y,
				this.dsp_is_img_num);

		r = Rule.ckWinLose(this.now_tbn_is_img_num, dsp_is_img_num);
		isWinLose(r);

		return r;
	}

	/**
	 * Does nothing for 0. Otherwise it labels the mover, updates win tallies and the outcome
	 * switch, counts stones, and either shows the result dialog and returns to the title screen,
	 * or flags an automatic restart.
	 */
	private void isWinLose(int kekka) {
		if(kekka != 0) {

			String tbn_disp = null;
			switch(this.now_tbn_is_img_num) {
			case DSP_IS_SIRO:
				tbn_disp = "後手";
				break;
			case DSP_IS_KURO:
				tbn_disp = "先手";
				break;
			}

			String kekka_disp = "";
			switch(kekka) {
			case 1:
				kekka_disp = "引き分け";
				plWinLoseSwt = 1;
				break;
			case 2:
				kekka_disp = "負け";
				// A 2 is a loss for the mover. For example, with the human black and black to
				// move, a 2 credits ai_1_win and sets plWinLoseSwt to 2.
				if(this.pl_tbn_is_img_num == this.now_tbn_is_img_num) {
					this.ai_1_win++;
					plWinLoseSwt = 2;
				} else {
					this.pl_win++;
					plWinLoseSwt = 3;
				}
				break;
			case 3:
				kekka_disp = "勝ち";
				if(this.pl_tbn_is_img_num == this.now_tbn_is_img_num) {
					this.pl_win++;
					plWinLoseSwt = 3;
				} else {
					this.ai_1_win++;
					plWinLoseSwt = 2;
				}
				break;
			}

			String kekkStr = tbn_disp + "：" + kekka_disp;

			this.all_game_cnt++;

			// This local pCnt shadows the frame-throttle field, so counting stones leaves the
			// field untouched.
			int pCnt = 0;
			int sCnt = 0;
			for(int yy = 0; yy < this.dsp_is_img_num.length; yy++) {
				for(int xx = 0; xx < this.dsp_is_img_num[0].length; xx++) {
					// ・駒の枚数
					if(this.dsp_is_img_num[yy][xx] == this.DSP_IS_KURO) {
						pCnt++;
					} else if(this.dsp_is_img_num[yy][xx] == this.DSP_IS_SIRO) {
						sCnt++;
					}
				}
			}

			// プレイヤー枚数設定(pCntはCPUの枚数にする)＋勝敗メッセージ表示
			String str = "";
			this.pl_cnt = 0;
			// After this switch pCnt holds the CPU's stone count. For example, with 40 black and
			// 24 white and the human white, pl_cnt is 24 and pCnt stays 40. For any other color
			// both are 0.
			switch(this.pl_tbn_is_img_num) {
			case DSP_IS_KURO:
				this.pl_cnt = pCnt;
				pCnt = sCnt;
				break;
			case DSP_IS_SIRO:
				this.pl_cnt = sCnt;
				break;
			default:
				pCnt = 0;
				break;
			}

			// The message is chosen by plWinLoseSwt, so a draw reports no stone count.
			switch (this.plWinLoseSwt) {
				case 1:
					str = "：引き分けです";
					break;
				case 2:
					str = "ＣＰＵの勝ちです…" + pCnt + "枚";
					break;
				case 3:
					str = "あなたの勝ちです！ " + this.pl_cnt + "枚";
					break;
			}

			// Only a human sees the dialog, and its OK button opens the name form only after a
			// human win.
			if(this.ai_pl == null) {
				showDialogMessage1("結果",  str, "ＯＫ",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface di, int which) {
								if(plWinLoseSwt == 3) {
									sendWinner();
								}
							}
						}
				);
			}

			// AI-versus-AI play stays in PLAYING and lets the next logic pass reset the board.
			if(this.ai_pl == null) this.proc = PROC_TITLE;
			else this.game_end_flg = true;
		}
	}

	/**
	 * Rebuilds the board, candidate and touch grids for a new game. It leaves the human's color,
	 * proc and win tallies unchanged.
	 */
	public void reset() {
		System.gc();

		// 駒配置配列の作成
		this.dsp_is_img_num = new int[MS_NUM][MS_NUM];


		// 入力候補点配列の作成
		this.dsp_is_img_num_kouho = new int[MS_NUM][MS_NUM];


		// Touch rectangles are rebuilt here from the same origins as the drawn cells, so hit tests
		// match the drawing.
		this.masu_btn = new int[MS_NUM][MS_NUM][BTN_MAX];

		// Rows come from masu_y.length and columns from masu_x[0].length, both MS_NUM.
		for(int y = 0; y < this.masu_y.length; y++) {
			for(int x = 0; x < this.masu_x[0].length; x++) {
				this.masu_x[y][x] = this.board_x + (this.masu_wh * x);
				this.masu_y[y][x] = this.board_y + (this.masu_wh * y);

				this.dsp_is_img_num[y][x] = this.DSP_IS_NONE;
				this.dsp_is_img_num_kouho[y][x] = this.DSP_IS_NONE;
				// ・盤面のタッチ範囲
				//----------------------------
				this.masu_btn[y][x][BTN_X] = this.masu_x[y][x];
				this.masu_btn[y][x][BTN_Y] = this.masu_y[y][x];
				this.masu_btn[y][x][BTN_W] = this.masu_wh;
				this.masu_btn[y][x][BTN_H] = this.masu_wh;
				//----------------------------
			}
		}

		// Opening position in [y][x]: white on the diagonal (3,3) and (4,4), black on (3,4) and
		// (4,3).
		this.dsp_is_img_num[3][3] = this.DSP_IS_SIRO;
		this.dsp_is_img_num[4][4] = this.DSP_IS_SIRO;
		this.dsp_is_img_num[3][4] = this.DSP_IS_KURO;
		this.dsp_is_img_num[4][3] = this.DSP_IS_KURO;


		// Black always moves first. move_cnt 1 means the next move shown is move 1.
		this.now_tbn_is_img_num = this.DSP_IS_KURO;
		this.move_cnt = 1;

		this.pCnt = 0;
	}

	/**
	 * Clears the human, AI and game-count tallies.
	 */
	public void resetWinLose() {
		this.pl_win = 0;
		this.ai_1_win = 0;
		this.all_game_cnt = 0;
	}

	//----------------------------------------------------------------------------
	//* 共通:		画面汎用処理
	//----------------------------------------------------------------------------
	//----------------------------------------------------------------------------
	// Toastの表示
	//----------------------------------------------------------------------------
	private void showToastMessage(String m) {
		// The message goes through a field that the posted Runnable reads when the handler runs
		// it.
		this.tstMsg = m;
		this.handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, tstMsg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * SCRN_GAME_XXX is ignored, so the current screen stays.
	 */
	public void setScrn(int n) {
		if(n == SCRN_GAME_XXX) {
			return;
		}

		this.scrn = n;
		this.scrn_chg_flg = true;
	}

	//----------------------------------------------------------------------------
	// bitmapの読み込み
	// @param id		リソースID(R.drawableのid)
	// @param w		 幅
	// @param h		高さ
	// @param c		Resources
	//----------------------------------------------------------------------------
	public Bitmap setBmap(int id, int w, int h, Resources c ) {
		// Decodes the resource at full size, then returns a copy scaled to w by h with filtering.
		return Bitmap.createScaledBitmap(BitmapFactory.decodeResource(c, id), w, h,  true);
	}

	//----------------------------------------------------------------------------
	// 音量バーの表示・操作
	// @param c	Canvas
	// @param e	Event
	// @param y	高さ
	// @return true:音量バーがタッチされた
	//----------------------------------------------------------------------------
	public boolean dspSoundVolume(Canvas c, MotionEvent e, int y) {
		// Draws a wedge-shaped volume bar centered at height y, or adjusts the volume from a
		// touch. It returns true only when a touch falls in the bar's hit area.
		float ftmp;
		boolean rtn = false;
		Paint pOut = null;
		if(c != null) {
			pOut = new Paint();
			pOut.setColor(Color.WHITE);
			pOut.setStrokeWidth(2);
			pOut.setStyle(Paint.Style.STROKE);

			Paint pFill = new Paint();
			pFill.setColor(Color.YELLOW);
			pFill.setTextSize(20);

			Path p = new Path();
			// The yellow fill reaches volPos pixels from the left tip, and its half-height volPos
			// * 3 / 20 grows to 30 at 200, matching the outline.
			p.moveTo(this.CENTER_X - 100						, y);
			p.lineTo(this.CENTER_X - 100 + this.volPos	, y - ((volPos * 3) / 20f));
			p.lineTo(this.CENTER_X - 100 + this.volPos	, y + ((volPos * 3) / 20f));
			p.lineTo(this.CENTER_X - 100						, y);
			c.drawPath(p, pFill);

			p = new Path();
			p.moveTo(this.CENTER_X - 100, y);
			p.lineTo(this.CENTER_X + 100, y - 30);
			p.lineTo(this.CENTER_X + 100, y + 30);
			p.lineTo(this.CENTER_X - 100, y);
			c.drawPath(p, pOut);

		} else if(e != null) {
			// The hit area is 20 pixels wider than the bar on each side. Touches there clamp to 0
			// or 200.
			if(e.getX() >= this.CENTER_X - 120 && e.getX() <= this.CENTER_X + 120) {
				if(e.getY() >= y - 30 && e.getY() <= y + 30) {
					if(e.getX() > this.CENTER_X + 100) {
						ftmp = (this.CENTER_X + 100) - (this.CENTER_X - 100);
					} else if(e.getX() < this.CENTER_X - 100) {
						ftmp = (this.CENTER_X - 100) - (this.CENTER_X - 100);
					} else {
						ftmp = e.getX() - (CENTER_X - 100);
					}

					if(200 >= ftmp && ftmp >= 0) {
						volPos = ftmp;
						// For example, with CENTER_X 540, a touch at x 600 gives volPos 160. With
						// volMax 15 the volume is 15 * 160 / 200 = 12, truncated to an int when
						// set.
						vol = volMax * volPos / 200f;
						am.setStreamVolume(AudioManager.STREAM_MUSIC, (int)vol, 0);
					}
					// Any action inside the area counts, not only a press.
					rtn = true;
				}
			}
		}

		return rtn;
	}

	/***
	 * ボタンDraw
	 * @param c Canvas
	 * @param sBtn ボタン文字列
	 * @param iBtnRect ボタンFrame位置
	 **/
	public void drawBtnRect(Canvas c, String sBtn, Paint pTxt, int[] iBtnRect, Paint pRect) {
		// Draws the padded background, then the text centered by the same width estimate.
		// getFontMetrics(null) returns the line spacing, and a third of it is added below the
		// center for the baseline.
		drawBtnRect(c, pTxt, iBtnRect, pRect);

		c.drawText(sBtn,
				iBtnRect[BTN_X] + (iBtnRect[BTN_W] / 2) - ((sBtn.length() * pTxt.getTextSize()) / 2),
				iBtnRect[BTN_Y] + (iBtnRect[BTN_H] / 2) + (pTxt.getFontMetrics(null) / 3),
				pTxt);
	}

	/***
	 * 自動ボタンScrollDraw
	 * @param c Canvas
	 * @param sBtn ボタン文字列
	 * @param iBtnRect ボタンFrame位置
	 **/
	public void drawBtnRectAutoSW(Canvas c, String sBtn, Paint pTxt, int[] iBtnRect, Paint pClsBack, Paint general) {
		// Wraps the text into lines of floor(width / text size) characters, stacked and centered
		// vertically in the rectangle. An optional second paint is drawn over the background.
		int sx = iBtnRect[BTN_X];
		int sy = iBtnRect[BTN_Y];
		int w = iBtnRect[BTN_W];
		int h = iBtnRect[BTN_H];
		float stw = pTxt.getTextSize();
		int cCnt = sBtn.length();
		float txw = cCnt * stw;						// ボタン文字郡の長さ
		int soeji = 0;			// 行数
		Stack<String> ssBtn = new Stack<String>();
		int s = 0;

		// ・改行が不要な場合はこのまま
		if(txw < iBtnRect[BTN_W]) {
			ssBtn.push(sBtn);
		}
		// ・改行が必要な場合は文字列を加工
		else {
			// ・Lineに何文字登録できたかの数を取得
			cCnt = (int)(iBtnRect[BTN_W] / stw);

			// ・改行が発生する文字数を取得
			int w_cCnt = cCnt;
			// For example, 11 characters, size 20 and width 100 give 5 per line and 2.2 lines.
			double w_line = (double)sBtn.length() / (double)w_cCnt;

			// ・何回改行が発生するかを取得
			soeji = (int)((double)sBtn.length() / (double)w_cCnt);
			// Rounds a fractional line count up, so 2.2 becomes 3 lines, while an exact 10 / 5
			// stays at 2.
			if(w_line != soeji) {
				soeji++;
			}

			// ・実際の文字郡の設定
			for(int j = 0; j < soeji; j++) {
				// The last line takes whatever is left. With 11 characters the lines are 0-5, 5-10
				// and 10-11.
				if(j == soeji - 1 && w_cCnt < sBtn.length()) {
					ssBtn.push(sBtn.substring(s, sBtn.length()));
				} else {
					ssBtn.push(sBtn.substring(s, w_cCnt * (j + 1)));
					s = w_cCnt * (j + 1);
				}
			}

			// Every wrapped line shares one left edge, computed from a full line's width.
			txw = w_cCnt * stw;
		}

		c.drawRect(
				sx,
				sy,
				sx + iBtnRect[BTN_W],
				sy + iBtnRect[BTN_H],
				pClsBack);
		// The optional overlay paint covers the same rectangle as the background.
		if(general != null) {
			c.drawRect(
					sx,
					sy,
					sx + iBtnRect[BTN_W],
					sy + iBtnRect[BTN_H],
					general);
		}

		// 行ごとに描画
		//-----------------------------------------------------------------------------------
		soeji = ssBtn.size();
		// Centers the block of lines vertically. Each line k has its baseline at sy + sPos +
		// spacing * (k + 1), and the Stack is read in push order, so the first piece is the top
		// line.
		int sPos = (int)((h - ((int)pTxt.getFontMetrics(null) * soeji)) / 2);	// 2 = 縦マージン
		for(int k = 0; k < soeji; k++) {
			c.drawText(ssBtn.elementAt(k),
									sx + (w / 2) - (txw / 2) ,
									sy +  sPos + (pTxt.getFontMetrics(null) * (k + 1)),
									pTxt);
		}
		//-----------------------------------------------------------------------------------
	}

	/***
	 * 自動ボタンScrollDraw
	 * @param c Canvas
	 * @param sBtn ボタン文字列
	 * @param iBtnRect ボタンFrame位置
	 **/
	public void drawBtnRectAutoS(Canvas c, String sBtn, Paint pTxt, int[] iBtnRect, Paint pClsBack) {
		// Same wrapping and vertical centering as drawBtnRectAutoSW, without the overlay paint.
		int sx = iBtnRect[BTN_X];
		int sy = iBtnRect[BTN_Y];
		int w = iBtnRect[BTN_W];
		int h = iBtnRect[BTN_H];
		float stw = pTxt.getTextSize();
		int cCnt = sBtn.length();
		float txw = cCnt * stw;						// ボタン文字郡の長さ
		int soeji = 0;			// 行数
		Stack<String> ssBtn = new Stack<String>();
		int s = 0;

		// ・改行が不要な場合はこのまま
		if(txw < iBtnRect[BTN_W]) {
			ssBtn.push(sBtn);
		}
		// ・改行が必要な場合は文字列を加工
		else {
			// ・Lineに何文字登録できたかの数を取得
			cCnt = (int)(iBtnRect[BTN_W] / stw);

			// ・改行が発生する文字数を取得
			int w_cCnt = cCnt;
			double w_line = (double)sBtn.length() / (double)w_cCnt;

			// ・何回改行が発生するかを取得
			soeji = (int)((double)sBtn.length() / (double)w_cCnt);
			if(w_line != soeji) {
				soeji++;
			}

			// ・実際の文字郡の設定
			for(int j = 0; j < soeji; j++) {
				if(j == soeji - 1 && w_cCnt < sBtn.length()) {
					ssBtn.push(sBtn.substring(s, sBtn.length()));
				} else {
					ssBtn.push(sBtn.substring(s, w_cCnt * (j + 1)));
					s = w_cCnt * (j + 1);
				}
			}

			txw = w_cCnt * stw;
		}

		c.drawRect(
				sx,
				sy,
				sx + iBtnRect[BTN_W],
				sy + iBtnRect[BTN_H],
				pClsBack);

		// 行ごとに描画
		//-----------------------------------------------------------------------------------
		soeji = ssBtn.size();
		int sPos = (int)((h - ((int)pTxt.getFontMetrics(null) * soeji)) / 2);	// 2 = 縦マージン
		for(int k = 0; k < soeji; k++) {
			c.drawText(ssBtn.elementAt(k),
									sx + (w / 2) - (txw / 2) ,
									sy +  sPos + (pTxt.getFontMetrics(null) * (k + 1)),
									pTxt);
		}
		//-----------------------------------------------------------------------------------
	}

	/***
	 * 自動ボタンDraw
	 * @param c Canvas
	 * @param sBtn ボタン文字列
	 * @param iBtnRect ボタンFrame位置
	 **/
	public void drawBtnRectAutoS2(Canvas c, String sBtn, Paint pTxt, int[] iBtnRect, Paint pClsBack) {
		// Wraps like the other variants but ignores the rectangle's height. The text starts at the
		// top edge, and the background grows to fit the lines.
		int sx = iBtnRect[BTN_X];
		int sy = iBtnRect[BTN_Y];
		int w = iBtnRect[BTN_W];
		float stw = pTxt.getTextSize();
		int cCnt = sBtn.length();
		float txw = cCnt * stw;						// ボタン文字郡の長さ
		int soeji = 0;			// 行数
		Stack<String> ssBtn = new Stack<String>();
		int s = 0;

		// ・改行が不要な場合はこのまま
		if(txw < iBtnRect[BTN_W]) {
			ssBtn.push(sBtn);
		}
		// ・改行が必要な場合は文字列を加工
		else {
			// ・Lineに何文字登録できたかの数を取得
			cCnt = (int)(iBtnRect[BTN_W] / stw);

			// ・改行が発生する文字数を取得
			int w_cCnt = cCnt;
			double w_line = (double)sBtn.length() / (double)w_cCnt;

			// ・何回改行が発生するかを取得
			soeji = (int)((double)sBtn.length() / (double)w_cCnt);
			if(w_line != soeji) {
				soeji++;
			}

			// ・実際の文字郡の設定
			for(int j = 0; j < soeji; j++) {
				if(j == soeji - 1 && w_cCnt < sBtn.length()) {
					ssBtn.push(sBtn.substring(s, sBtn.length()));
				} else {
					ssBtn.push(sBtn.substring(s, w_cCnt * (j + 1)));
					s = w_cCnt * (j + 1);
				}
			}

			txw = w_cCnt * stw;
		}

		// Each pass draws a taller rectangle; the last covers every line plus 5 pixels and extends
		// one text size beyond each side.
		for(int j = 0; j < ssBtn.size(); j++) {
			c.drawRect(
					iBtnRect[BTN_X] - pTxt.getTextSize(),
					iBtnRect[BTN_Y],
					iBtnRect[BTN_X] + iBtnRect[BTN_W] + pTxt.getTextSize(),
					iBtnRect[BTN_Y] + ((j + 1) * pTxt.getFontMetrics(null)) + 5,
					pClsBack);
		}

		// 行ごとに描画
		//-----------------------------------------------------------------------------------
		soeji = ssBtn.size();
		// Line k's baseline sits at top + spacing * (k + 1).
		for(int k = 0; k < soeji; k++) {
			c.drawText(ssBtn.elementAt(k),
									sx + (w / 2) - (txw / 2) ,
									sy + (pTxt.getFontMetrics(null) * (k + 1)),
									pTxt);
		}
		//-----------------------------------------------------------------------------------
	}

	/***
	 * 自動ボタンDraw
	 * @param c Canvas
	 * @param sBtn ボタン文字列
	 * @param iBtnRect ボタンFrame位置
	 **/
	public void drawBtnRectAutoR(Canvas c, String sBtn, Paint pTxt, int[] iBtnRect, Paint pClsBack) {
		// The background width comes from the text, not the rectangle. The horizontal offset works
		// out to txw/2 - txw/2 = 0, so the text starts at iBtnRect[BTN_X].
		float txw = sBtn.length() * pTxt.getTextSize();
		float txFH = pTxt.getFontMetrics(null);

		c.drawRect(
				iBtnRect[BTN_X] - pTxt.getTextSize(),
				iBtnRect[BTN_Y],
				iBtnRect[BTN_X] + txw + pTxt.getTextSize(),
				iBtnRect[BTN_Y] + txFH,
				pClsBack);

		// The baseline is half a line spacing plus a third of a line spacing below the top edge.
		c.drawText(sBtn,
				iBtnRect[BTN_X] + (txw / 2f) - ((sBtn.length() * pTxt.getTextSize()) / 2),
				iBtnRect[BTN_Y] + (txFH / 2f) + (pTxt.getFontMetrics(null) / 3),
				pTxt);
	}

	/***
	 * ボタンDraw
	 * @param c Canvas
	 * @param iBtnRect ボタンFrame位置
	 **/
	public void drawBtnRect(Canvas c, Paint pTxt, int[] iBtnRect, Paint pClsBack) {
		// The background extends one text size beyond each side of the rectangle, but touchBtnRect
		// tests only the unpadded rectangle.
		c.drawRect(
				iBtnRect[BTN_X] - pTxt.getTextSize(),
				iBtnRect[BTN_Y],
				iBtnRect[BTN_X] + iBtnRect[BTN_W] + pTxt.getTextSize(),
				iBtnRect[BTN_Y] + iBtnRect[BTN_H],
				pClsBack);
	}

	/***
	 * ボタンDraw
	 * @param c Canvas
	 * @param iBtnRect ボタンFrame位置
	 **/
	public void drawBtnRect(Canvas c, int[] iBtnRect, Paint pClsBack) {
		// Fills exactly the hit rectangle, so what is drawn matches what touchBtnRect accepts.
		c.drawRect(
				iBtnRect[BTN_X],
				iBtnRect[BTN_Y],
				iBtnRect[BTN_X] + iBtnRect[BTN_W],
				iBtnRect[BTN_Y] + iBtnRect[BTN_H],
				pClsBack);
	}

	/***
	 * ボタンTouch
	 * @param e イベント
	 * @param iBtnRect ボタンFrame位置
	 * @param category 判定するアクション
	 * @return true:押された false:押されてない
	 **/
	public boolean touchBtnRect(MotionEvent e, int[] iBtnRect, int category) {
		// Matches only the given action, such as ACTION_DOWN, so moves and releases are ignored.
		// The comparisons are strict, so a touch exactly on an edge misses.
		boolean rtn = false;

		if(e.getAction() == category) {
			if(e.getX() > iBtnRect[BTN_X]) {
				if(e.getX() < iBtnRect[BTN_X] + iBtnRect[BTN_W]) {
					if(e.getY() > iBtnRect[BTN_Y]) {
						if(e.getY() < iBtnRect[BTN_Y] + iBtnRect[BTN_H]) {
							rtn = true;
						}
					}
				}
			}
		}
		return rtn;
	}

	//----------------------------------------------------------------------------
	// DialogのMessage1表示
	//----------------------------------------------------------------------------
	private void showDialogMessage1(String sTitle, String sMsg, CharSequence sYes, DialogInterface.OnClickListener onY) {
		// The builder is configured at once, while the message is set and the dialog shown inside
		// the posted Runnable. Each show() makes a new dialog from the same builder.
		this.alertDialog1.setTitle(sTitle);

		this.alertDialog1.setPositiveButton(sYes, onY);

		this.dlgMsg1 = sMsg;
		// The message is read from dlgMsg1 when the Runnable runs.
		this.handler.post(new Runnable() {
			@Override
			public void run() {
				alertDialog1.setMessage(dlgMsg1);
				alertDialog1.show();
			}
		});
	}

	/**
	 * Same as showDialogMessage1, using the second builder and message field.
	 */
	private void showDialogMessage2(String sTitle, String sMsg, CharSequence sYes, DialogInterface.OnClickListener onY) {
		this.alertDialog2.setTitle(sTitle);

		this.alertDialog2.setPositiveButton(sYes, onY);

		this.dlgMsg2 = sMsg;
		this.handler.post(new Runnable() {
			@Override
			public void run() {
				alertDialog2.setMessage(dlgMsg2);
				alertDialog2.show();
			}
		});
	}

	/**
	 * For example, sec 10 gives a Date 10,000 ms from now.
	 */
	public Date addNowSec(long sec) {
		return new Date(System.currentTimeMillis() + (sec * 1000));
	}

	/**
	 * Hands a response to ai_1, which the constructor creates as an AISouatari4M.
	 */
	public void response(StringBuffer sb) {
		((AISouatari4M)this.ai_1).response(sb);
	}

	/**
	 * Wraps the payload as the request body input=... for SERVER.
	 */
	public void send(String input) {
		request(this.SERVER,
				"input=" + input);
	}

	public void request(String serverUrl, String input) {
		// A new ServerAsyncRequest is made for each call and given the URL and body.
		this.server_async_request = new ServerAsyncRequest(context);
		this.server_async_request.execute(serverUrl, input);
	}

}
