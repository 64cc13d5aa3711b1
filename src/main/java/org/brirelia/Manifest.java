package org.brirelia;

/**
 * Permission names that are scoped to the application id org.brirelia.aiesec.
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="org.brirelia.aiesec.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="org.brirelia.aiesec.permission.MAPS_RECEIVE";
    }
}
