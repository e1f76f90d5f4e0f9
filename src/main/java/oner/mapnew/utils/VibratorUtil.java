/*
 * Static helpers that get the system vibrator from a context and vibrate once for a duration or by
 * a pattern.
 */
package oner.mapnew.utils;

import android.content.Context;
import android.os.Vibrator;

public class VibratorUtil {
	// 移动震动
    public static void Vibrate(Context context, long milliseconds) {  
         Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
         //震动milliseconds毫秒
         vibrator.vibrate(milliseconds);  
    }  
    /**
     * isRepeat gives repeat index 1, so the pattern loops from its second element until cancelled;
     * false gives -1, which plays it once.
     */
    public static void Vibrate(Context context, long[] pattern,boolean isRepeat) {   
         Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
         //数组参数1为等待指定时间，单位为毫秒，
         //参数2为重复起始下标，-1为不重复
         vibrator.vibrate(pattern,isRepeat ? 1 : -1);  
    }
}
