// Stand-in for Google Maps (a renderer backed by Google's service), not the real library: only
// the members MapNew calls. It keeps what it is given where a test can read it.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
