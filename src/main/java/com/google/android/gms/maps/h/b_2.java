/*
 * Binder interface for the map delegate that stub h receives. Its members return a d, add a marker
 * and return its delegate, accept a remote object, register a p and toggle a boolean flag.
 */
package com.google.android.gms.maps.h;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.model.MarkerOptions;

import bundled.play.services.core.ipc.binder.MarkerDelegate;
import bundled.play.services.core.wrapper.RemoteObject;

public interface b_2 extends IInterface {
   d n() throws RemoteException;

   MarkerDelegate a(MarkerOptions options) throws RemoteException;

   void a(RemoteObject wrapper) throws RemoteException;

   void a(p listener) throws RemoteException;

   void c(boolean enabled) throws RemoteException;
}
