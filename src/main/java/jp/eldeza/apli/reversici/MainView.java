/*
 * Surface view that owns the game's MainThread. startThread creates and starts it with the holder,
 * the activity and a Handler. stopThread clears the thread's loop flag and joins it, and touch
 * events are handed to the thread. The surface callbacks do nothing.
 */
package jp.eldeza.apli.reversici;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

@SuppressLint("ViewConstructor")
public class MainView extends SurfaceView implements SurfaceHolder.Callback {
 
	private SurfaceHolder holder = null;
	private MainThread thread = null;
	
	public MainView(Context context ) {
		 
	     super(context);
	     holder = getHolder();
	     holder.addCallback(this);
	}
	
	// タッチイベントをスレッドへ渡す
	@Override
	public boolean onTouchEvent( MotionEvent event ) {
		// Relies on startThread having run, as dspMainLayout does right after creating the view.
		return thread.onTouchEvent(event);
	}

	  
	@Override
	public void surfaceCreated( SurfaceHolder holder ) { }

	@Override
	public void surfaceChanged( SurfaceHolder holder , int format , int width , int height ) { }

	@Override
	public void surfaceDestroyed( SurfaceHolder holder) { }
 
	// ----------------------------------------------------------------------------------------------------
	// MainThreadクラスとのやりとり
	// ----------------------------------------------------------------------------------------------------
	public void startThread( MainActivity activity ) {
	 
		// A new thread is made only when none exists or the old one has terminated; a live thread
		// is kept.
		if ( thread == null || thread.getState() == Thread.State.TERMINATED ) {
			// new Handler() binds to the calling thread's Looper, here the UI thread.
			thread = new MainThread( holder , activity , new Handler() );
			thread.start();
		}
	}

	// スレッドの終了/削除
	// ------------------------------------------------------
	public void stopThread() {
	 
		try {
			// Clears the loop flag, then blocks the caller until the thread's run returns.
			thread.setThreadLoop(false);
			thread.join();
		} catch ( InterruptedException e ) {
			e.printStackTrace();
		}
	}
	 
	public MainThread getThread() {
	     return thread;
	 }
	 
	@Override
	public void onWindowFocusChanged( boolean hasFocus ) {
	 
	}
	
}
