/*
 * Holds the app's custom C2D_MESSAGE permission name as a compile-time string constant.
 */
package in.brivatro.o3p.nps;

/* generated class including the app's permissions */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "in.brivatro.o3p.nps.permission.C2D_MESSAGE";
    }
}
