/*
 * Wraps the GoogleMap from the activity's map fragment and the system LocationManager so callers
 * can center the camera, draw custom markers, routes and fence circles, and receive location
 * updates. The constructor picks a starting fix with setLocation, installs a CustomWindowAdapter
 * built from the given MarkerInfo, and creates the marker list. drawRoute and drawCircle overwrite
 * the coordinates of the shared mLocation and pass it to updateToNewLocation, which wipes every
 * overlay before moving the camera. The provider chosen by setLocation is the one
 * regLocationManager subscribes to.
 */
package oner.mapnew.map;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

import oner.mapnew.adapter.CustomWindowAdapter;
import oner.mapnew.bean.FenceCircle;
import oner.mapnew.ui.R;
import oner.mapnew.utils.CustomMarker;

public class Map {

    /**
     * Map obtained from the fragment with id R.id.map; every drawing call goes through it.
     */
    private GoogleMap mGoogleMap = null;
    private MarkerOptions mMarkerOptions;
    private CameraPosition mCameraPosition;
    private LocationManager mLocationManager;
    private LocationListener mLocationListener;
    private Activity mActivity;
    /**
     * Provider whose last fix was taken; regLocationManager subscribes to it.
     */
    private String mProvider;
    /**
     * Current position; drawRoute and drawCircle overwrite its coordinates in place, so
     * getLocation reflects the last shape drawn.
     */
    private Location mLocation;

    /**
     * Options passed to addMarkerToMap, kept in call order and emptied by clearAllMarker.
     */
    private ArrayList<MarkerOptions> mMarkerOptionsList;

    /**
     * Constructor
     *
     * @param activity
     */
    public Map(Activity activity, MarkerInfo markerInfo) {
        mActivity = activity;

        if (mGoogleMap == null) {
            mGoogleMap = ((MapFragment) mActivity.getFragmentManager().findFragmentById(
                    R.id.map)).getMap();
        }

        mLocationManager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);

        setLocation();

        //change infowindow view
        mGoogleMap.setInfoWindowAdapter(new CustomWindowAdapter(mActivity, mActivity.getLayoutInflater(), markerInfo));

        // Must run before addMarkerToMap or clearAllMarker, which use mMarkerOptionsList.
        init();
    }

    private void init() {
        mMarkerOptionsList = new ArrayList<>();
    }

    /**
     * Tries the last known fix from GPS, then network, then passive, stopping at the first
     * non-null one. If none has a fix, mProvider stays PASSIVE_PROVIDER and mLocation becomes a
     * new Location with latitude and longitude 0.0, so getLocation does not return null right
     * after this runs.
     */
    public void setLocation() {

        mProvider = LocationManager.GPS_PROVIDER;
        mLocation = mLocationManager.getLastKnownLocation(mProvider);

        if (mLocation == null) {
            mProvider = LocationManager.NETWORK_PROVIDER;
            mLocation = mLocationManager.getLastKnownLocation(mProvider);
        }

        if (mLocation == null) {
            mProvider = LocationManager.PASSIVE_PROVIDER;
            mLocation = mLocationManager.getLastKnownLocation(mProvider);
        }

        if (mLocation == null) {
            mLocation = new Location(LocationManager.NETWORK_PROVIDER);
        }

    }

    /**
     * Update MapView to new location
     *
     * @param location
     * @param title
     */
    public void updateToNewLocation(final Location location, final String title, final String tag) {
        // Removes every marker, polyline and circle on the map, including those added through
        // addMarkerToMap, while mMarkerOptionsList keeps its entries.
        mGoogleMap.clear();
        mMarkerOptions = new MarkerOptions();
        double dbLong = 0.0;
        double dbLat = 0.0;

        // A null location makes both the marker and the camera target 0.0, 0.0.
        if (location != null) {
            dbLong = location.getLongitude();
            dbLat = location.getLatitude();
        }

        // Without a title no marker is drawn but the camera still moves; drawRoute and drawCircle
        // rely on this to recenter only.
        if (title != null) {
            View view = CustomMarker.getView(mActivity, title, tag);

            mMarkerOptions.position(new LatLng(dbLat, dbLong));
            mMarkerOptions.draggable(false);
            mMarkerOptions.visible(true);
            // Centers the bitmap on the coordinate instead of pinning its bottom edge there.
            mMarkerOptions.anchor(0.5f, 0.5f);
            mMarkerOptions.icon(BitmapDescriptorFactory.fromBitmap(CustomMarker.createDrawableFromView(mActivity, view)));
            mGoogleMap.addMarker(mMarkerOptions);
        }

        // Fixed view of zoom 15, north up with bearing 0 and a 30 degree tilt; animateCamera moves
        // there smoothly instead of jumping.
        mCameraPosition = new CameraPosition.Builder()
                .target(new LatLng(dbLat, dbLong))
                .zoom(15)
                .bearing(0)
                .tilt(30)
                .build();
        mGoogleMap.animateCamera(CameraUpdateFactory
                .newCameraPosition(mCameraPosition));

    }

    /**
     * @param markerOptions
     * @param title
     * @param tag
     */
    public void addMarkerToMap(MarkerOptions markerOptions, final String title, final String tag) {
        // Replaces any icon in the caller's markerOptions with a bitmap of the title and tag view,
        // changing the caller's object itself.
        View view = CustomMarker.getView(mActivity, title, tag);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(CustomMarker.createDrawableFromView(mActivity, view)));

        mMarkerOptionsList.add(markerOptions);
        mGoogleMap.addMarker(markerOptions);
    }

    /**
     * clear all marker
     */
    public void clearAllMarker() {
        // GoogleMap.clear also removes routes and circles, not only markers.
        mMarkerOptionsList.clear();
        mGoogleMap.clear();
    }

    /**
     * @param locationListener
     */
    public void setLocationListener(LocationListener locationListener) {
        this.mLocationListener = locationListener;
    }

    /**
     * Reg the LocationManager
     */
    public void regLocationManager() {
        // Subscribes the stored listener to mProvider, with updates at most every 10000 ms and
        // only after a move of at least 10 m. setLocationListener must be called first, and
        // unregLocationManager removes this same listener object.
        mLocationManager.requestLocationUpdates(mProvider, 10000, 10,
                mLocationListener);
    }

    /**
     * UnReg the LocationManager
     */
    public void unregLocationManager() {
        mLocationManager.removeUpdates(mLocationListener);
    }

    public Location getLocation() {
        return this.mLocation;
    }

    /**
     * Replaces the object, so later drawRoute or drawCircle calls write into the caller's
     * Location.
     */
    public void setLocation(Location myLocation) {
        this.mLocation = myLocation;
    }

    public void drawRoute(List<LatLng> routePoints) {

        // An empty list leaves both the map and mLocation unchanged.
        if (routePoints.isEmpty()) {
            return;
        }

        mLocation.setLatitude(routePoints.get(0).latitude);
        mLocation.setLongitude(routePoints.get(0).longitude);

        // Runs before the markers and polyline are added because it clears the map; reversing the
        // order would erase the route.
        updateToNewLocation(mLocation, null, null);

        if (routePoints.size() > 0) {
            //Draw polyline
            PolylineOptions polylineOptions = new PolylineOptions();
            polylineOptions.width(10);

            //Draw mark
            MarkerOptions startMarker = new MarkerOptions().position(routePoints.get(0)).icon(BitmapDescriptorFactory.fromResource(R.drawable.start2));
            // With a single point, the start and end markers share one position and the polyline
            // has one vertex.
            MarkerOptions endMarker = new MarkerOptions().position(routePoints.get(routePoints.size() - 1)).icon(BitmapDescriptorFactory.fromResource(R.drawable.end2));
            mGoogleMap.addMarker(startMarker);
            mGoogleMap.addMarker(endMarker);
            for (int i = 0; i < routePoints.size(); i++) {
                polylineOptions.add(routePoints.get(i));
            }
            // The polyline joins the points in list order at a width of 10 px.
            mGoogleMap.addPolyline(polylineOptions);

        }
    }

    public void drawCircle(FenceCircle fenceCircle) {

        // As in drawRoute, moves mLocation to the center and clears the map before the circle is
        // drawn.
        mLocation.setLatitude(fenceCircle.getLatitude());
        mLocation.setLongitude(fenceCircle.getLongitude());

        updateToNewLocation(mLocation, null, null);

        //Draw circle
        LatLng centerLatLng = new LatLng(fenceCircle.getLatitude(), fenceCircle.getLongitude());

        //Draw mark to center
        mGoogleMap.addMarker(new MarkerOptions().position(centerLatLng).draggable(true));

        mGoogleMap.addCircle(new CircleOptions()
                .center(centerLatLng)
                .radius(fenceCircle.getRadius())//In meters
                .strokeWidth(3)
                .strokeColor(Color.BLACK)
                //The inside color of the circle
                .fillColor(Color.argb(30, Color.red(Color.BLUE), Color.green(Color.BLUE), Color.blue(Color.BLUE))));

    }

    /**
     * Compute distance between two point
     *
     * @param startLatitude
     * @param startLongitude
     * @param endLatitude
     * @param endLongitude
     */
    public static float distanceBetween(double startLatitude, double startLongitude, double endLatitude, double endLongitude) {
        // Location.distanceBetween writes the distance in meters to index 0 and, when the array
        // has room, the initial and final bearings to indexes 1 and 2; only the distance is
        // returned.
        float[] result = {0, 0, 0};
        Location.distanceBetween(startLatitude, startLongitude, endLatitude, endLongitude, result);
        return result[0];
    }
}
