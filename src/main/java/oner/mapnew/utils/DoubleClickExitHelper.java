/*
 * Makes the back key finish the activity only when it is pressed twice within time ms. The first
 * press shows a toast, sets isOnKeyBacking and posts onBackTimeRunnable on the main looper to
 * clear the flag later. A second press before that cancels the pending reset and the toast, then
 * finishes.
 */
package oner.mapnew.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Toast;

import oner.mapnew.ui.R;

public class DoubleClickExitHelper {
	private final Activity mActivity;
 
    private boolean isOnKeyBacking;
    private Handler mHandler;
    private Toast mToast;
    private int time ;
    public DoubleClickExitHelper(Activity activity) {
        mActivity = activity;
        mHandler = new Handler(Looper.getMainLooper());
        time = 2000;
    }
 
    /**
     * Use this in Activity#onKeyDown
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (isOnKeyBacking) {
                // The pending reset is removed so it does not run after finish.
                mHandler.removeCallbacks(onBackTimeRunnable);
                if (mToast != null) {
                    mToast.cancel();
                }
                mActivity.finish();
            } else {
                isOnKeyBacking = true;
                if (mToast == null) {
                    // The toast is built once and reused on later first presses.
                    mToast = Toast.makeText(mActivity, mActivity.getResources().getString(R.string.doubleclick_exit), time);
                }
                mToast.show();
                mHandler.postDelayed(onBackTimeRunnable, time);
            }
            // Back is consumed in both cases, so the activity's default back handling never runs;
            // other keys return false for the caller to handle.
            return true;
        }
        return false;
    }
    
    /**
     * Runs time ms after a first press and ends the window, so the next back press starts over.
     */
    private Runnable onBackTimeRunnable = new Runnable() {
        @Override
        public void run() {
            isOnKeyBacking = false;
            if (mToast != null) {
                mToast.cancel();
            }
        }
    };
}
