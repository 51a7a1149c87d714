package jp.eldeza.apli.reversici;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: mvn -q test -Dtest=Play -Dtaps="540,885 500,300" launches the app and plays the
 * tokens of taps (x,y a touch, text=NAME typed into the name field, anything else a label to
 * press, _ for a space), printing what appears, and saves the last frame to target/screen.png.
 */
public class Play extends Game {

	@Test
	public void play() throws Exception {
		MainActivity a = launch();
		System.out.println("server: " + System.getProperty("reversi.server"));
		idle(1000);
		AlertDialog dialog = null;
		int toasts = 0;
		String page = null;

		for(String t : System.getProperty("taps", "").trim().split("\\s+")) {
			if(t.isEmpty()) {
				continue;
			}
			System.out.println("> " + t);
			if(t.matches("\\d+,\\d+")) {
				String[] xy = t.split(",");
				touch(a, Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
			} else if(t.startsWith("text=")) {
				EditText name = find(a.getWindow().getDecorView(), EditText.class, null);
				if(name == null) {
					System.out.println("  no name field");
				} else {
					name.setText(t.substring(5));
				}
			} else if(!press(a, t.replace('_', ' '))) {
				System.out.println("  nothing shows " + t);
			}
			idle(2000);

			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			if(d != null && d != dialog) {
				dialog = d;
				System.out.println("  dialog: " + shadowOf(d).getTitle() + " / " + shadowOf(d).getMessage());
			}
			if(ShadowToast.shownToastCount() > toasts) {
				toasts = ShadowToast.shownToastCount();
				System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
			}
			WebView w = find(a.getWindow().getDecorView(), WebView.class, null);
			if(w != null && !shadowOf(w).getLastLoadedUrl().equals(page)) {
				page = shadowOf(w).getLastLoadedUrl();
				System.out.println("  web page: " + page + (w.getSettings().getJavaScriptEnabled() ? " (JavaScript on)" : ""));
			}
		}

		screen(a).save("target/screen.png");
		System.out.println("the last frame is in target/screen.png");
	}
}
