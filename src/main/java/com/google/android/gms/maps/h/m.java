/*
 * Binder interface for the ICreator binder. Its calls accept a remote object with an int, return a
 * c_2 for a remote object, return a FactoryDelegate, and return the a_2 camera-update factory.
 * Class n is its proxy.
 */
package com.google.android.gms.maps.h;

import android.os.IInterface;
import android.os.RemoteException;

import bundled.play.services.core.ipc.binder.FactoryDelegate;
import bundled.play.services.core.wrapper.RemoteObject;

public interface m extends IInterface {
   void a( RemoteObject wrapper, int value ) throws RemoteException;

   c_2 b( RemoteObject wrapper) throws RemoteException;

   FactoryDelegate l() throws RemoteException;

   a_2 s() throws RemoteException;
}
