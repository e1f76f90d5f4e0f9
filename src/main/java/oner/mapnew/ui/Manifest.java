/*
 * Holds the maps-receive permission name as a constant.
 */
package oner.mapnew.ui;

public final class Manifest {

    public static final class permission {

        public static final String MAPS_RECEIVE = "oner.mapnew.ui.permission.MAPS_RECEIVE";

    }

}
