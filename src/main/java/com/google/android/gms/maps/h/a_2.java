/*
 * Binder interface with a single call that takes a LatLng and a float and returns a remote object.
 * Class i is its proxy.
 */
package com.google.android.gms.maps.h;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;

import bundled.play.services.core.wrapper.RemoteObject;

public interface a_2 extends IInterface {
   RemoteObject a( LatLng latLng, float value ) throws RemoteException;
}
