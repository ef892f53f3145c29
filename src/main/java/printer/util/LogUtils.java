/*
 * Logs a string under one tag, split into numbered chunks of MAX_LOG_LENGTH characters. For
 * example, 2500 characters at 1000 logs chunks [1] and [2] of 1000, then [3] with the final 500.
 */
package printer.util;

import android.util.Log;

public abstract class LogUtils {
    public static void printLongLog(String response,int MAX_LOG_LENGTH){
        if (response.length() > MAX_LOG_LENGTH) {
            int start = 0;
            int end = MAX_LOG_LENGTH + 1;
            int dex = 0;
            // 按最大长度分段输出
            while (end > MAX_LOG_LENGTH) {
                dex ++;
                Log.d("pos_print_cmd","-------------->["+dex+"] \n"+response.substring(start, MAX_LOG_LENGTH));
                response = response.substring(MAX_LOG_LENGTH);
                end = response.length() ;
            }
            if (end <= MAX_LOG_LENGTH) {
                dex ++;
                Log.d("pos_print_cmd","-------------->["+dex+"] \n"+ response);
            }
        } else {
            Log.d("pos_print_cmd","-------------->"+response);
        }
    }
}
