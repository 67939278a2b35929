package com.pelterix.assistantforandroid;

import android.graphics.drawable.ColorDrawable;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    static App throughParcel(App app) {
        Parcel parcel = Parcel.obtain();
        app.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return App.CREATOR.createFromParcel(parcel);
    }

    @Test
    public void everyFieldButTheIconComesBack() {
        App app = new App("com.example.apple", "Apple", true);
        app.setVersionName("2.1");
        app.setVersionCode(21);
        app.setInstallOn(1714996800000L);
        app.setUpdateON(1749297600000L);
        app.setIcon(new ColorDrawable());

        App back = throughParcel(app);
        assertEquals("com.example.apple", back.getpath());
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
        App back = throughParcel(app);
        assertNull(back.installON);
        assertEquals(5L, back.getUpdateON());
    }
}
