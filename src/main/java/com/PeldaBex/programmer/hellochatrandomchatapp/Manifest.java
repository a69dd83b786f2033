/*
 * Holds the app's C2D_MESSAGE permission name as a string constant for code that refers to it.
 */
package com.PeldaBex.programmer.hellochatrandomchatapp;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE =
                "com.PeldaBex.programmer.hellochatrandomchatapp.permission.C2D_MESSAGE";
    }
}
