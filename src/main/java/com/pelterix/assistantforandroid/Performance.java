/*
 * Shows CPU load and memory on the System page and refreshes the figures on every resume through
 * ReadUsages. ReadUsages' static fields carry the results and, for CPU, the previous sample that
 * the percentages are measured against.
 */
package com.pelterix.assistantforandroid;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The System page: CPU usage and memory used and free, read again by ReadUsages each time the page
 * resumes.
 */
public class Performance extends Fragment {
    View v;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.performance, container, false);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This must run before sysPro and userPro are read. The first call in a process measures
        // from boot, and each later call measures from the previous one.
        ReadUsages.readProcUsage();
        ReadUsages.readMemUsage(getActivity());
        long cpuUsage = Math.round(ReadUsages.sysPro + ReadUsages.userPro);
        ((TextView) v.findViewById(R.id.txtCpu)).setText("CPU usage : " + cpuUsage + "%");
        ((TextView) v.findViewById(R.id.txtMemUsed)).setText("Memory used : " + ReadUsages.memUsed + " MB");
        ((TextView) v.findViewById(R.id.txtMemFree)).setText("Memory free : " + ReadUsages.memFree + " MB");
    }
}
