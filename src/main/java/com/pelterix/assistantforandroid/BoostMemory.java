package com.pelterix.assistantforandroid;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class BoostMemory
{
    /**
     * Asks the system to kill background processes for every running process except the one named
     * after this app's package. This needs the KILL_BACKGROUND_PROCESSES permission.
     */
    static int startBoost(Context ctx)
    {
        int killedProcess = 0;
        ActivityManager am = (ActivityManager) ctx.getSystemService(ctx.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> procList = am.getRunningAppProcesses();

        for (int i = 0; i < procList.size(); i++)
        {
            if(!procList.get(i).processName.equals(ctx.getPackageName()))
            {
                am.killBackgroundProcesses(procList.get(i).processName);
            }
        }
        return killedProcess;
    }
}
