// Stand-in for Google Maps (a renderer backed by Google's service), not the real library: only
// the members MapNew calls. It keeps what it is given where a test can read it.
package com.google.android.gms.maps;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GoogleMap {
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final MapFragment mFragment;
    private InfoWindowAdapter mInfoWindowAdapter;
    private CameraPosition mCameraPosition;
    private final List<Marker> mMarkers = new CopyOnWriteArrayList<>();
    private final List<PolylineOptions> mPolylines = new CopyOnWriteArrayList<>();
    private final List<CircleOptions> mCircles = new CopyOnWriteArrayList<>();

    GoogleMap(MapFragment fragment) {
        mFragment = fragment;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        mMarkers.add(marker);
        return marker;
    }

    public void addPolyline(PolylineOptions options) {
        mPolylines.add(options);
    }

    public void addCircle(CircleOptions options) {
        mCircles.add(options);
    }

    public void animateCamera(CameraUpdate update) {
        mCameraPosition = update.position;
    }

    /** Removes the markers, polylines and circles, and the info window shown. */
    public void clear() {
        mMarkers.clear();
        mPolylines.clear();
        mCircles.clear();
        showInfoWindow(null);
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public List<Marker> getMarkers() {
        return mMarkers;
    }

    public List<PolylineOptions> getPolylines() {
        return mPolylines;
    }

    public List<CircleOptions> getCircles() {
        return mCircles;
    }

    /** Asks the adapter for the marker's window, then its contents, and shows it in the map's view. */
    public void showInfoWindow(Marker marker) {
        ViewGroup root = (ViewGroup) mFragment.getView();
        if (root == null) {
            return;
        }
        root.removeAllViews();
        if (marker != null && mInfoWindowAdapter != null) {
            View view = mInfoWindowAdapter.getInfoWindow(marker);
            if (view == null) {
                view = mInfoWindowAdapter.getInfoContents(marker);
            }
            if (view != null) {
                root.addView(view);
            }
        }
    }
}
