/*
 * Checks that App survives a round trip through a Parcel. The text, number, flag and timestamp
 * fields come back, the icon does not, and a timestamp that was never set stays null instead of
 * turning into zero.
 */
package com.pelterix.assistantforandroid;

import android.graphics.drawable.ColorDrawable;
import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /** Writes the value to a Parcel and reads it back, as the system does across processes. */
    static <T extends Parcelable> T throughParcel(T value, Parcelable.Creator<T> creator) {
        // Rewinding to position 0 after writing is required; without it createFromParcel would
        // start reading at the end of the written data.
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return creator.createFromParcel(parcel);
    }

    @Test
    public void everyFieldButTheIconComesBack() {
        App app = new App("com.example.apple", "Apple", true);
        app.setVersionName("2.1");
        app.setVersionCode(21);
        app.setInstallOn(1714996800000L);
        app.setUpdateON(1749297600000L);
        app.setIcon(new ColorDrawable());

        App back = throughParcel(app, App.CREATOR);
        assertEquals("com.example.apple", back.getPackageName());
        assertEquals("Apple", back.getName());
        assertEquals("2.1", back.getVersionName());
        assertEquals(21, back.getVersionCode());
        assertTrue(back.isSelected());
        assertEquals(1714996800000L, back.getInstallOn());
        assertEquals(1749297600000L, back.getUpdateON());
        assertNull(back.getIcon());
    }

    @Test
    public void nullTimestampsStayNull() {
        App app = new App("com.example.apple", "Apple", false);
        app.setUpdateON(5L);
        App back = throughParcel(app, App.CREATOR);
        // Only the update time was set, so the install time has to be marked as absent in the
        // parcel and come back as null.
        assertNull(back.installON);
        assertEquals(5L, back.getUpdateON());
    }
}
