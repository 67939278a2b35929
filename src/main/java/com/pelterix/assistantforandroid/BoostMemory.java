package com.pelterix.assistantforandroid;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class BoostMemory
{
    /**
     * Asks the system to kill the background processes of the packages of every running process
     * except the one named after this app's package, and returns how many processes that covers.
     * This needs the KILL_BACKGROUND_PROCESSES permission.
     */
    static int startBoost(Context ctx)
    {
        int killedProcess = 0;
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> procList = am.getRunningAppProcesses();

        for (int i = 0; i < procList.size(); i++)
        {
            if(!procList.get(i).processName.equals(ctx.getPackageName()))
            {
                for (String pkg : procList.get(i).pkgList)
                    am.killBackgroundProcesses(pkg);
                killedProcess++;
            }
        }
        return killedProcess;
    }
}
