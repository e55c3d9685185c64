/*
 * Declares a custom permission name as a string constant.
 */
package com.eldara.ticketapp;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.eldara.ticketapp.permission.C2D_MESSAGE";
    }
}
