package jp.eldeza.apli.reversici;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * What the start and the tests share: the server stand-in, the app on a 1080 x 1920 screen, and
 * the user's touches and presses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowScreen.class, qualifiers = "w1080dp-h1920dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class Game {

	public static final File SERVER_DIR = new File("target/server");
	public static final File SERVER_LOG = new File(SERVER_DIR, "server.log");

	/**
	 * Starts stubs/ReversiServer on a free port and points the app at it, unless reversi.server
	 * is given. Every launch does, so that no AI move asks a server that can't be reached.
	 */
	public static void startServer() throws Exception {
		if(System.getProperty("reversi.server") != null) {
			return;
		}
		int port;
		try(ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		SERVER_DIR.mkdirs();
		new File(SERVER_DIR, "winners.txt").delete();
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				new File("stubs/ReversiServer.java").getAbsolutePath(), String.valueOf(port))
				.directory(SERVER_DIR).redirectErrorStream(true).redirectOutput(SERVER_LOG).start();
		Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
		if(!until(() -> served("ReversiServer") > 0, 30000)) {
			throw new IllegalStateException("the server stand-in did not start");
		}
		System.setProperty("reversi.server", "http://127.0.0.1:" + port);
	}

	/**
	 * How many lines of the stand-in's log start with prefix.
	 */
	public static long served(String prefix) {
		try {
			return Files.readAllLines(SERVER_LOG.toPath()).stream().filter(l -> l.startsWith(prefix)).count();
		} catch(Exception e) {
			return 0;
		}
	}

	/**
	 * Ends the game threads that a test started; one that waits for the server is left waiting.
	 */
	@After
	public void stopGames() throws InterruptedException {
		for(Thread t : Thread.getAllStackTraces().keySet()) {
			if(t instanceof MainThread) {
				set(t, "loopFlg", false);
				t.join(1000);
			}
		}
	}

	public static MainActivity launch() throws Exception {
		startServer();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	public static MainView view(MainActivity a) {
		return get(a, "view");
	}

	public static ShadowScreen screen(MainActivity a) {
		return Shadow.extract(view(a));
	}

	public static void touch(MainActivity a, int x, int y) {
		view(a).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	/**
	 * What the screen shows at the centre of cell (x, y): -1 empty (green), 0 white, 1 black.
	 */
	public static int stone(MainActivity a, int x, int y) {
		int c = screen(a).pixel(260 + 80 * x, 140 + 80 * y);
		return c == 0xFFFFFFFF ? 0 : c == 0xFF000000 ? 1 : c == 0xFF00FF00 ? -1 : -2;
	}

	public static int stones(MainActivity a, int side) {
		int n = 0;
		for(int y = 0; y < 8; y++) {
			for(int x = 0; x < 8; x++) {
				n += stone(a, x, y) == side ? 1 : 0;
			}
		}
		return n;
	}

	/**
	 * Runs what the game posted to the main thread until cond holds or ms pass.
	 */
	public static boolean until(BooleanSupplier cond, long ms) {
		long end = System.currentTimeMillis() + ms;
		while(true) {
			shadowOf(Looper.getMainLooper()).idle();
			if(cond.getAsBoolean()) {
				return true;
			}
			if(System.currentTimeMillis() > end) {
				return false;
			}
			SystemClock.sleep(20);
		}
	}

	public static void idle(long ms) {
		until(() -> false, ms);
	}

	/**
	 * Presses the dialog button, button or options-menu item that shows label; false if none does.
	 */
	public static boolean press(MainActivity a, String label) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		if(d != null && d.isShowing()) {
			for(int which = AlertDialog.BUTTON_NEGATIVE; which <= AlertDialog.BUTTON_POSITIVE; which++) {
				Button b = d.getButton(which);
				if(b != null && label.contentEquals(b.getText())) {
					// the dialog runs its listener from the main looper
					b.performClick();
					shadowOf(Looper.getMainLooper()).idle();
					return true;
				}
			}
		}
		View v = find(a.getWindow().getDecorView(), label);
		if(v != null) {
			return v.performClick();
		}
		RoboMenu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		for(int i = 0; i < menu.size(); i++) {
			if(label.contentEquals(menu.getItem(i).getTitle())) {
				return a.onOptionsItemSelected(menu.getItem(i));
			}
		}
		return false;
	}

	/**
	 * The first view in v's tree whose class is a TextView's with that text (null text: any).
	 */
	@SuppressWarnings("unchecked")
	public static <T extends View> T find(View v, Class<T> cls, String text) {
		if(cls.isInstance(v) && (text == null || text.contentEquals(((TextView) v).getText()))) {
			return (T) v;
		}
		if(v instanceof ViewGroup) {
			for(int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T f = find(((ViewGroup) v).getChildAt(i), cls, text);
				if(f != null) {
					return f;
				}
			}
		}
		return null;
	}

	public static Button find(View v, String label) {
		return find(v, Button.class, label);
	}

	/**
	 * Puts board in the running game, with its move count, and the candidates of the side to move.
	 */
	public static void setBoard(MainActivity a, int[][] board, int moveCnt) {
		MainThread t = view(a).getThread();
		set(t, "dsp_is_img_num", board);
		set(t, "move_cnt", moveCnt);
		Rule.ck((Integer) get(t, "now_tbn_is_img_num"), board, null, (int[][]) get(t, "dsp_is_img_num_kouho"));
	}

	/**
	 * The rows of the starting board.
	 */
	public static final String[] START = {
		"........", "........", "........", "...WB...", "...BW...", "........", "........", "........" };

	/**
	 * A board from 8 rows of . (empty), W and B.
	 */
	public static int[][] board(String... rows) {
		int[][] b = new int[8][8];
		for(int y = 0; y < 8; y++) {
			for(int x = 0; x < 8; x++) {
				b[y][x] = "WB".indexOf(rows[y].charAt(x));
			}
		}
		return b;
	}

	@SuppressWarnings("unchecked")
	public static <T> T get(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(o);
		} catch(ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void set(Object o, String name, Object value) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			f.set(o, value);
		} catch(ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
