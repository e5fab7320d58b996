/*
 * Binder interface made of four boolean setters. Its proxy j sends each setter as a separate
 * transaction code under the IUiSettingsDelegate descriptor.
 */
package com.google.android.gms.maps.h;

import android.os.IInterface;
import android.os.RemoteException;

public interface d extends IInterface {
   void b(boolean enabled) throws RemoteException;

   void d(boolean enabled) throws RemoteException;

   void e(boolean enabled) throws RemoteException;

   void g(boolean enabled) throws RemoteException;
}
