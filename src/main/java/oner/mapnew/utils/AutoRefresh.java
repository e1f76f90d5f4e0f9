/*
 * Runs a callback over and over at a set period. A background worker posts message 1 to mHandler
 * every mAutoTime ms, and handleMessage then calls autoRefresh on the handle passed to the
 * constructor. startAutoRefresh sets the flag and launches a new worker.
 */
package oner.mapnew.utils;

import android.os.Handler;
import android.os.Message;

public class AutoRefresh {
	/**
	 * With no looper given, this Handler binds to the thread that builds AutoRefresh, so
	 * autoRefresh runs there rather than on the worker.
	 */
	Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {  
        	if( msg.what == 1 ){
        		mAutoRefreshHandle.autoRefresh();
        	}
        }
	};
	private AutoRefreshHandle mAutoRefreshHandle;
	private volatile boolean isAutorefresh;
	// The worker that the last start began; an older one ends at its next check.
	private volatile Thread mThread;
	private long mAutoTime;
	public AutoRefresh(AutoRefreshHandle autoRefreshHandle) {
		this.mAutoRefreshHandle = autoRefreshHandle;
		// The default period is 10 000 ms until setAutoTime changes it.
		mAutoTime = 10 * 1000;
		isAutorefresh = false;
	}
	public void setAutoTime(long time) {
		mAutoTime = time;
	}
	public void setIsAutoRefresh(boolean bool) {
		isAutorefresh = bool;
	}
	public boolean getIsAutoRefresh() {
		return isAutorefresh;
	}
	public void startAutoRefresh() {
		setIsAutoRefresh(true);
		mThread = new Thread(new AutoRunnable());
		mThread.start();
	}
	public void stopAutoRefresh() {
		// This only clears the flag, so the worker sees it after its current sleep; stopping can
		// take up to one period, with no further post.
		setIsAutoRefresh(false);
	}
	public class AutoRunnable implements Runnable {
		public void run() {
			while(isAutorefresh && mThread == Thread.currentThread()) {
				Message message = new Message();
				message.what = 1;
				mHandler.sendMessage(message);
				try {
					// An interrupt is only logged and the loop goes on, so the next tick comes
					// early.
					Thread.sleep(mAutoTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	public interface AutoRefreshHandle {
		public void autoRefresh();
	}
}
