/*
 * Shows the details of one App passed in the "app" Intent extra. The parceled App carries no icon,
 * so the icon is looked up again through PackageManager by package name. If that package no longer
 * exists, the error is printed and the ImageView is given the App's icon as it stands.
 */
package com.pelterix.assistantforandroid;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import java.sql.Date;

public class AppInfo extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.app_info);

        // The caller must supply this extra, because every line below reads from the App.
        App app = getIntent().getParcelableExtra("app");

        TextView txtName = (TextView)findViewById(R.id.txtName);
        TextView txtPack = (TextView)findViewById(R.id.txtPackage);
        TextView txtVName = (TextView) findViewById(R.id.txtVName);
        TextView txtVCode = (TextView)findViewById(R.id.txtVCode);
        TextView txtInst = (TextView)findViewById(R.id.txtInstall);
        TextView txtUpdate = (TextView)findViewById(R.id.txtupdate);
        ImageView icon = (ImageView)findViewById(R.id.imageView);

        txtName.setText(app.getName());
        txtPack.setText(app.getPackageName());
        txtVName.setText(app.getVersionName());
        // Concatenating with an empty string makes the int into text; setText with a bare int
        // would treat it as a resource id.
        txtVCode.setText(""+app.getVersionCode());
        // Converts the millisecond timestamp to a java.sql.Date, whose toString prints only the
        // date part as yyyy-mm-dd.
        txtInst.setText(new Date(app.getInstallOn()).toString());
        txtUpdate.setText(new Date(app.getUpdateON()).toString());

        try {
            PackageManager pm = getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(app.getPackageName(),0);
            app.setIcon(packageInfo.applicationInfo.loadIcon(getPackageManager()));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        icon.setImageDrawable(app.getIcon());

    }
}
