/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package co.milenor.planapp;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="co.milenor.planapp.permission.C2D_MESSAGE";
    }
}
