/*
 * Tests two public calls. BanmenMemory3 records positions over three games, each ended by finish,
 * and then saves them. A fresh instance reloads them, and the test checks exactly which positions
 * survive. MainThread.dspSoundVolume turns a touch into a music volume.
 */
package jp.eldeza.apli.reversici;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.os.Environment;
import android.view.MotionEvent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class PublicCallTest extends Game {

	/**
	 * The start board plus one black stone in row 0 at column i, so every i gives a different
	 * getKeyPtn key.
	 */
	private static int[][] position(int i) {
		int[][] b = board(START);
		b[0][i] = MainThread.DSP_IS_KURO;
		return b;
	}

	@Test
	public void positionsAreCountedSavedAndFilteredOnLoad() {
		BanmenMemory3 bm = new BanmenMemory3();
		// black wins with 0 and 1 twice and 5 once (2 is white's); white loses with 1 and 3 (4 is black's)
		bm.set(position(0), MainThread.DSP_IS_KURO, 5);
		bm.set(position(1), MainThread.DSP_IS_KURO, 7);
		bm.set(position(2), MainThread.DSP_IS_SIRO, 9);
		bm.finish(3, MainThread.DSP_IS_KURO);
		bm.init(null);
		bm.set(position(0), MainThread.DSP_IS_KURO, 5);
		bm.set(position(1), MainThread.DSP_IS_KURO, 7);
		bm.set(position(5), MainThread.DSP_IS_KURO, 9);
		bm.finish(3, MainThread.DSP_IS_KURO);
		bm.init(null);
		bm.set(position(1), MainThread.DSP_IS_SIRO, 6);
		bm.set(position(3), MainThread.DSP_IS_SIRO, 8);
		bm.set(position(4), MainThread.DSP_IS_KURO, 10);
		bm.finish(2, MainThread.DSP_IS_SIRO);

		File dir = new File(Environment.getExternalStorageDirectory(), "Reversi");
		assertTrue(new File(dir, "data4w.csv").exists());
		assertTrue(new File(dir, "data4l.csv").exists());

		// A new instance has nothing in memory, so what it holds after load can only come from the
		// two files.
		BanmenMemory3 loaded = new BanmenMemory3();
		loaded.load();
		Map<String, Integer> wins = new HashMap<String, Integer>();
		wins.put(MovePosition.getKeyPtn(position(0)), 2);
		Map<String, Integer> loses = new HashMap<String, Integer>();
		loses.put(MovePosition.getKeyPtn(position(3)), 1);
		// position(1) is absent although black won with it twice, because white also lost with it;
		// position(5), seen in one win, is absent as well.
		assertEquals(wins, loaded.wins);
		assertEquals(loses, loaded.loses);
	}

	@Test
	public void aTouchOnTheVolumeBarSetsTheMusicVolume() throws Exception {
		MainActivity a = launch();
		AudioManager am = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
		// x 540 is midway across the 1080-pixel-wide screen, and the test expects the volume set
		// to half the stream's maximum.
		assertTrue(view(a).getThread().dspSoundVolume(null, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 540, 1500, 0), 1500));
		assertEquals(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, am.getStreamVolume(AudioManager.STREAM_MUSIC));
	}
}
