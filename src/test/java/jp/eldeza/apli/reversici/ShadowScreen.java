/*
 * Gives the app's SurfaceView a holder that draws into a back bitmap; each post copies the whole
 * back bitmap into a front bitmap. Tests read pixels from the front bitmap or save it as a PNG.
 */
package jp.eldeza.apli.reversici;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stands in for the phone's screen: the SurfaceView's holder draws on a 1080 x 1920 bitmap, and
 * each posted frame is copied to the one that is read.
 */
@Implements(SurfaceView.class)
public class ShadowScreen extends ShadowSurfaceView {

	private final Bitmap back = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
	private final Bitmap front = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);

	private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
		@Override
		public Canvas lockCanvas() {
			// Each lock wraps the same back bitmap, so what was drawn before stays unless the app
			// paints over it.
			return new Canvas(back);
		}

		@Override
		public void unlockCanvasAndPost(Canvas c) {
			// Copying under the front lock means a reader never sees a frame that is only partly
			// copied.
			synchronized(front) {
				new Canvas(front).drawBitmap(back, 0, 0, null);
			}
		}
	};

	@Implementation
	protected SurfaceHolder getHolder() {
		// One holder per shadowed view, so each SurfaceView draws to its own bitmaps.
		return holder;
	}

	public int pixel(int x, int y) {
		synchronized(front) {
			return front.getPixel(x, y);
		}
	}

	public void save(String file) throws IOException {
		synchronized(front) {
			try(FileOutputStream out = new FileOutputStream(file)) {
				front.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
	}
}
