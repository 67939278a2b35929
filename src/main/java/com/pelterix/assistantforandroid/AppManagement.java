/*
 * Lists user-installed apps in a fragment, lets the user tick several and uninstall them, and
 * opens a details screen for any app. LoadApps builds the list off the main thread, then creates
 * the adapter and looks up the ListView. Once the ListView exists, onResume rebuilds the list and
 * adapter each time, so returning from the uninstaller refreshes the list. An option layout stays
 * visible while any app is ticked. The fragment's view catches the back key and needs two presses
 * within two seconds to finish the activity.
 */
package com.pelterix.assistantforandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressLint("NewApi")
public class AppManagement extends Fragment{

    MyCustomAdapter dataAdapter = null;
    Button myButton;
    ListView listView;
    ArrayList<App> appList;
    RelativeLayout optionLy;
    View v;
    Context ctx;
    Activity mActivity;
    /**
     * Time of the last back press that showed the exit hint; 0 means there has been none yet.
     */
    private long lastBackTime = 0L;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.app_mgt_layout, container, false);
        ctx = getActivity().getApplicationContext();
        mActivity = getActivity();

        // Kept hidden until at least one app is ticked.
        optionLy = (RelativeLayout) findViewById(R.id.optionLayout);
        optionLy.setVisibility(View.GONE);

        // Runs loadAppList on a worker thread. listView stays null until onPostExecute, which
        // stops onResume from loading a second time during the first load.
        new LoadApps().execute();

        checkButtonClick();

        // The view must be focusable and hold focus for its key listener to receive the back key.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                return onKeyDown(keyCode, event);
            }
        });

        return v;
    }

    @SuppressLint("NewApi")
    private void loadAppList() {

        appList = new ArrayList<>();

        final PackageManager pm = ctx.getPackageManager();

        List<PackageInfo> packages = pm.getInstalledPackages(0);
        for (int i = 0; i < packages.size(); i++) {
            PackageInfo packageInfo = packages.get(i);
            if (packageInfo == null)
                continue;
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
                continue;
            // A null result means no installer package is recorded for the app, and such packages
            // are left out as well.
            if (ctx.getPackageManager().getInstallerPackageName(packageInfo.applicationInfo.packageName) == null)
                continue;

            String appName = packageInfo.applicationInfo.loadLabel(pm).toString();
            // This app's own package, compared below so the list never shows this app.
            String packageName = ctx.getApplicationContext().getPackageName();

            String returnedPackageName = packageInfo.applicationInfo.packageName;

            if (returnedPackageName.equals("com.android.gesture.builder") || (packageName.equals(returnedPackageName)))
                continue;

            App app = new App(returnedPackageName, appName, false);
            app.setVersionCode(packageInfo.versionCode);
            app.setVersionName(packageInfo.versionName);
            // firstInstallTime and lastUpdateTime exist only from API level 9. Earlier devices get
            // 0, which getView treats as no date.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                app.setInstallOn(packageInfo.firstInstallTime);
                app.setUpdateON(packageInfo.lastUpdateTime);
            } else {
                app.setInstallOn(0);
                app.setUpdateON(0);
            }
            app.setIcon(packageInfo.applicationInfo.loadIcon(pm));

            appList.add(app);
        }

        // Case-insensitive, so "alpha" sorts before "Beta".
        Collections.sort(appList, new Comparator<App>() {
            @Override
            public int compare(App p1, App p2) {
                return p1.getName().compareToIgnoreCase(p2.getName());
            }
        });
    }

    private void checkButtonClick() {

        myButton = (Button) findViewById(R.id.findSelected);
        myButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reads the adapter's list, which holds the same App objects whose selected flags
                // the checkboxes changed.
                ArrayList<App> appList = dataAdapter.appList;
                for (int i = 0; i < appList.size(); i++) {
                    App a = appList.get(i);
                    if (a.isSelected()) {
                        Uri uri = Uri.fromParts("package", a.getPackageName(), null);
                        Intent intent = new Intent(Intent.ACTION_DELETE);
                        intent.setData(uri);
                        intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
                        // Starts one uninstall screen for each ticked app, all with request code
                        // 1, so every result arrives separately in onActivityResult.
                        startActivityForResult(intent, 1);
                    }
                }

            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the uninstall request. The option layout is hidden whatever the
        // result, and onResume then reloads the list.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                Toast.makeText(ctx, "Success!", Toast.LENGTH_SHORT).show();
            }
            optionLy.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Null only before LoadApps has finished, and its onPostExecute sets the adapter itself.
        if(listView != null){
            loadAppList();
            // The adapter keeps its own copy of the list, so the reloaded list needs a new one.
            dataAdapter = new MyCustomAdapter(ctx, R.layout.app_list, appList);
            listView.setAdapter(dataAdapter);
        }
    }

    /**
     * Binds each App to a row showing its icon, label, dates, a checkbox and an info button. The
     * click handlers read and change the App objects in this adapter's appList.
     */
    private class MyCustomAdapter extends ArrayAdapter < App > {

        private ArrayList < App > appList = new ArrayList < App > ();

        public MyCustomAdapter(Context context, int textViewResourceId, ArrayList < App > appList) {
            super(context, textViewResourceId, appList);
            this.appList.addAll(appList);
        }


        @Override
        public View getView (final int position, final View convertView, ViewGroup parent) {

            LayoutInflater vi = mActivity.getLayoutInflater();
            View v = convertView;

            // Reuses a recycled row when one is given. Tags and listeners are set again on every
            // call, so a reused row acts on the App now at this position.
            if(v == null){
                v = vi.inflate(R.layout.app_list,parent,false);
            }

            final TextView name = (TextView) v.findViewById(R.id.list_text);
            TextView install = (TextView) v.findViewById(R.id.txtInst);
            TextView update = (TextView) v.findViewById(R.id.txtUpd);
            final CheckBox chkBox  = (CheckBox)v.findViewById(R.id.checkBox1);
            ImageView imgIcon = (ImageView)v.findViewById(R.id.ImageItem);
            ImageView imgInfo = (ImageView)v.findViewById(R.id.imgInfo);

            final App app = appList.get(position);

            Drawable appIcon = app.getIcon();

            name.setText(app.getName());
            chkBox.setChecked(app.isSelected());
            // The tag lets the click listener find which App the box belongs to.
            chkBox.setTag(app);
            name.setTag(app);
            imgIcon.setImageDrawable(appIcon);

            // Zero stands for an unknown time, so no install date is written.
            if(app.getInstallOn() != 0){
                install.setText("Install : "+ new Date(app.getInstallOn()).toString());
            }
            if(app.getUpdateON() != 0){
                update.setText("Update : "+ new Date(app.getUpdateON()).toString());
            }

            chkBox.setOnClickListener( new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    CheckBox cb = (CheckBox) v;
                    App app = (App) cb.getTag();
                    app.setSelected(cb.isChecked());
                    // Ticking always shows the option layout. Unticking hides it only if a scan of
                    // the list finds no App still selected; for example, with two ticked and one
                    // then unticked, the layout stays shown.
                    if (cb.isChecked()) {
                        optionLy.setVisibility(View.VISIBLE);
                    } else {
                        boolean anySelected = false;
                        for (int j = 0; j < appList.size(); j++)
                        {
                            if (appList.get(j).selected)
                            {
                                anySelected = true;
                            }
                        }
                        if (anySelected) {
                            optionLy.setVisibility(View.VISIBLE);
                        } else {
                            optionLy.setVisibility(View.GONE);
                        }

                    }
                }

            });

            // Clicking on the list item
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Forwards the row click to the checkbox, so selection changes through the
                    // same listener.
                    chkBox.performClick();

                }
            });

            imgInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        Intent showInfoPage = new Intent(ctx, AppInfo.class);

                        // The cast picks the Parcelable overload of putExtra; App is also
                        // Serializable, so the call would otherwise be ambiguous.
                        showInfoPage.putExtra("app",(Parcelable) app);
                        startActivity(showInfoPage);
                }
            });
            // User can even click on the name of the app

            name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   // Same as a row click: toggles the checkbox.
                   chkBox.performClick();

                }
            });

            return v;

        }

    }

    /**
     * Consumes back-key presses by returning true. A first press, or one more than 2000 ms after
     * the last hint, only shows the hint and records its time; a press within 2000 ms finishes the
     * activity. For example, presses at 1000 and 2500 ms finish, while presses at 1000 and 3500 ms
     * only show the hint again.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) // User double press back button to exit
        {
            long currentTime = System.currentTimeMillis();

            if(currentTime - lastBackTime > 2000) // if statement =>  time difference of the 2 clicks of the back button
            {
                Toast.makeText(ctx, "Press back again to exit", Toast.LENGTH_LONG).show();
                lastBackTime = currentTime;
            }
            else
            {
                getActivity().finish();
            }
            return true;
        }

        return false;
    }

    /**
     * Searches the fragment's inflated view v, so it works only after onCreateView has set v.
     */
    private View findViewById(int id)
    {
        return v.findViewById(id);
    }


    public class LoadApps extends AsyncTask<Void, Void, Void> {

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(AppManagement.this.getActivity());
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            loadAppList();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Runs on the main thread after loading, so the adapter and ListView are set only once
            // appList is complete.
            dataAdapter = new MyCustomAdapter(ctx, R.layout.app_list,appList);
            listView = (ListView) findViewById(R.id.listView1);
            listView.setAdapter(dataAdapter);
        }
    }
}
