/*
 * Full-screen activity hosting the game. dspMainLayout puts a MainView in a vertical LinearLayout,
 * starts its game thread, and passes it this activity and the scrn value; response forwards server
 * replies to that thread. Pausing clears keep-screen-on, stops the thread and finishes the
 * activity. The options menu replaces the content with a WebView layout showing one of two web
 * pages.
 */
package jp.eldeza.apli.reversici;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;

public class MainActivity extends Activity {
	private MainView view = null;
	private LinearLayout layout_2 = null;
	private Window window = null;
	private static final int FP = ViewGroup.LayoutParams.MATCH_PARENT;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	
        super.onCreate(savedInstanceState);
        
        // 全画面表示
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        // Set during onCreate, before any content view is attached.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	
        // Holoテーマ適用
        setTheme(android.R.style.Theme_Holo);
        
        dspMainLayout( FP );
	
	}
	 
	@Override
	protected void onStart() {
		 
		 super.onStart();
	
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	 
		super.onRestoreInstanceState(savedInstanceState);
	
	}
	
	// 再開
	@Override
	protected void onResume() {
		 
		super.onResume();
		// スクリーンロックしない
		window = getWindow();
		// onPause relies on this field, which is safe because Android always calls onResume before
		// onPause.
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	 
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	 
		 super.onSaveInstanceState(outState);
	}
	 
	@Override
	protected void onPause() {
	 
		super.onPause();
		window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Blocks until the game thread ends; finish then closes the activity instead of letting it
		// resume later.
		view.stopThread();
		
	    finish();
	}
	 
	@Override
	protected void onStop() {
	 
		super.onStop();
		// The thread has usually ended by now, and join on a finished thread returns at once.
		view.stopThread();
		
	}
	@Override
	protected void onDestroy() {
	 
		super.onDestroy();
		
	} 
	@Override
	protected void onRestart() {
	 
		super.onRestart();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
        // The ids 1 and 2 are the ones matched in onOptionsItemSelected.
        menu.add(0, 1, 0,  "プライバシーポリシー");
        menu.add(0, 2, 0,  "ExampleSoft Home Page");
        return true;
    }
 
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        	case 1:
        		// Replaces the game layout as the content view; the game thread keeps its own
        		// state.
        		setContentView(R.layout.main);
        		WebView webView = findViewById(R.id.webview);
        		
        		webView.loadUrl("https://apps.vendor.example/android_appli/ex/privacy_policy.html");
				break;
        	case 2:
				setContentView(R.layout.main);
				WebView webView2 = findViewById(R.id.webview);
				// JavaScript is enabled only for the second page.
				webView2.getSettings().setJavaScriptEnabled(true);
				webView2.loadUrl("https://apps.vendor.example/home/");
				break;
        	default:
				 break;
			 }

		return true;
	}
	
	public void dspMainLayout(int scrn) {
		
		// scrn is passed straight to the game thread; onCreate passes MATCH_PARENT.
		// The winner form comes back here, so the game thread of the view it replaced ends first.
		if(view != null) view.stopThread();
		// A new view and thread for every call.
		view = new MainView(this);
		view.setLayoutParams(new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.MATCH_PARENT ) );
		layout_2 = new LinearLayout(this);
		layout_2.setOrientation(LinearLayout.VERTICAL);
		
		layout_2.addView( view );
		setContentView(layout_2);
		
		// スレッドの開始
		view.startThread( this );
		// The thread exists only after startThread, so this call must follow it.
		view.getThread().getMainActivity( this );
		view.getThread().setScrn(scrn);
	}
	
	// StringBuffer
	public void response( StringBuffer sb ){
		// Depends on dspMainLayout having run, which onCreate guarantees.
		view.getThread().response(sb);
	}
	
}
