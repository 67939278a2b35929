/*
 * Holds one custom permission name as a constant in a nested permission class. Because it shares
 * the simple name, MainActivity writes android.Manifest in full.
 */
package com.pelterix.assistantforandroid;

public final class Manifest {

    public static final class permission {

        public static final String C2D_MESSAGE = "com.pelterix.assistantforandroid.permission.C2D_MESSAGE";
    }

}
