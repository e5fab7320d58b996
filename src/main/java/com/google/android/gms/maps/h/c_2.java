/*
 * Binder interface for the delegate that n.b returns under the IMapFragmentDelegate descriptor.
 * Several of its calls carry a Bundle of saved state, and onLowMemory is forwarded as well. a(g)
 * takes a g, which stub h implements for the IOnMapReadyCallback descriptor.
 */
package com.google.android.gms.maps.h;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.GoogleMapOptions;

import bundled.play.services.core.wrapper.RemoteObject;

public interface c_2 extends IInterface {
   RemoteObject a( RemoteObject first,  RemoteObject second,  Bundle state ) throws RemoteException;

   void a() throws RemoteException;

   void a( RemoteObject wrapper,  GoogleMapOptions options,  Bundle state ) throws RemoteException;

   void a(g callback) throws RemoteException;

   void b() throws RemoteException;

   void b( Bundle state ) throws RemoteException;

   void c( Bundle state ) throws RemoteException;

   void e() throws RemoteException;

   void f() throws RemoteException;

   void g() throws RemoteException;

   void h() throws RemoteException;

   void onLowMemory() throws RemoteException;
}
