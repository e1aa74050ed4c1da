/*
 * Holds the two custom permission name strings as constants in a nested permission class.
 */
package com.fenvorio.driver2;

public final class Manifest {
    public final static class permission {
        public final static String MAPS_RECEIVE="com.fenvorio.driver.permission.MAPS_RECEIVE";
        public final static String C2D_MESSAGE="com.fenvorio.driver.permission.C2D_MESSAGE";
    }
}
