/*
 * Holds one installed package's details (package name, label, version, install and update times,
 * icon, and a selection flag) and carries them between screens as a Parcelable. The Parcel
 * constructor and writeToParcel must use the same field order. Each nullable timestamp is preceded
 * by a presence byte. The icon is not parceled, so whoever receives an App has to load the icon
 * again.
 */
package com.pelterix.assistantforandroid;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class App implements Parcelable, Serializable{
    
    String name = "";//Name of App
    String packageName = "";
    String versionName = "";
    int versionCode = 0;
    Drawable icon = null;
    /**
     * Boxed so that an unset time can travel through a Parcel as null, while the getters and
     * setters deal in primitive long.
     */
    Long installON;
    Long updateON;
    /**
     * Toggled by the list's checkbox; the button handler in AppManagement uninstalls every App
     * with this set.
     */
    boolean selected = false;
    
    /**
     * Reads in exactly the order writeToParcel writes. A presence byte of 0 before a timestamp
     * means null, so the bytes 0, then 1 followed by a long, give installON null and updateON set.
     */
    protected App(Parcel in) {
        packageName = in.readString();
        name = in.readString();
        versionName = in.readString();
        versionCode = in.readInt();
        selected = in.readByte() != 0;
        if (in.readByte() == 0) {
            installON = null;
        } else {
            installON = in.readLong();
        }
        if (in.readByte() == 0) {
            updateON = null;
        } else {
            updateON = in.readLong();
        }
    }

    public App(String packageName, String name, boolean selected) {
        this.packageName = packageName;
        this.name = name;
        this.selected = selected;
    }

    /**
     * Lets the platform rebuild App objects from a Parcel, as happens when AppInfo reads its "app"
     * extra.
     */
    public static final Creator<App> CREATOR = new Creator<App>() {
        @Override
        public App createFromParcel(Parcel in) {
            return new App(in);
        }

        @Override
        public App[] newArray(int size) {
            return new App[size];
        }
    };

    public long getUpdateON() {
        return  updateON;
    }

    public void setUpdateON(long updateON) {
        this.updateON = updateON;
    }

    public long getInstallOn() {
        return  installON;
    }

    public void setInstallOn(long installOn) {
        installON = installOn;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVersionName(String name) {
        this.versionName = name;
    }

    public String getVersionName() {
        return  versionName;
    }

    public void setVersionCode(int code) {
        this.versionCode = code;
    }

    public int getVersionCode() {
        return versionCode;
    }


    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void  setIcon(Drawable icon){
        this.icon = icon;
    }

    public Drawable getIcon(){
        return icon;
    }

    /**
     * Returns 0 because no special contents such as file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes packageName, name, versionName, versionCode and selected, then the two timestamps.
     * The icon is left out.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(name);
        dest.writeString(versionName);
        dest.writeInt(versionCode);
        dest.writeByte((byte) (selected ? 1 : 0));
        if (installON == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(installON);
        }
        if (updateON == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(updateON);
        }
    }
}
