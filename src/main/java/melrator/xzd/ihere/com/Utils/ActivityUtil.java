/*
 * Reports whether an activity class is the base activity of one of the running tasks returned by
 * ActivityManager, and returns false on any error.
 */
package melrator.xzd.ihere.com.Utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class ActivityUtil {

    /**
     * 判断某个界面是否已在运行的任务栈中
     *
     * @param context 上下文
     * @param cls     届面的.class
     * @return 是否已启动
     */
    public static boolean isActivityRunning(Context context, Class<?> cls) {
        boolean isRunning = false;
        try {
            Intent intent = new Intent(context, cls);
            // A null result means no activity resolves for this class, so the result stays false
            // without querying tasks.
            ComponentName cmpName = intent.resolveActivity(context.getPackageManager());
            if (cmpName != null) {  // 说明系统中存在这个activity
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                // Only up to 10 tasks are checked, and only their base activity, so an activity
                // higher in a stack, or in a task beyond those 10, reports false.
                List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10); //最多获取10个栈信息

                for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
                    if (taskInfo.baseActivity.equals(cmpName)) {// 说明它已经启动了
                        isRunning = true;
                        break;  //跳出循环，优化效率
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, such as from the cast or the task query, is printed and the method
            // returns false.
            e.printStackTrace();
        }
        return isRunning;
    }
}
