/*
 * Client-side proxy for the IUiSettingsDelegate binder. Each setter writes a single boolean and
 * sends a one-way call with no reply data. The transaction codes differ per method: g uses 1, d
 * uses 2, b uses 3 and e uses 18.
 */
package com.google.android.gms.maps.h;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import bundled.play.services.core.ipc.binder.BaseProxy;
import bundled.play.services.core.ipc.binder.ParcelHelper;

public final class j extends BaseProxy implements d {
   j( IBinder binder ) {
      super( binder,"com.google.android.gms.maps.internal.IUiSettingsDelegate" );
   }

   @Override
   public final void b( boolean enabled ) throws RemoteException {
      Parcel data = this.obtainData();
      ParcelHelper.writeBoolean( data,enabled );
      // The code selects the remote setter, so swapping codes between methods would change a
      // different setting.
      this.transactVoid( 3,data );
   }

   @Override
   public final void d( boolean enabled ) throws RemoteException {
      Parcel data = this.obtainData();
      ParcelHelper.writeBoolean( data,enabled );
      this.transactVoid( 2,data );
   }

   @Override
   public final void e( boolean enabled ) throws RemoteException {
      Parcel data = this.obtainData();
      ParcelHelper.writeBoolean( data,enabled );
      // Code 18 is not in sequence with the others; it must stay as it is to reach the same remote
      // method.
      this.transactVoid( 18,data );
   }

   @Override
   public final void g( boolean enabled ) throws RemoteException {
      Parcel data = this.obtainData();
      ParcelHelper.writeBoolean( data,enabled );
      this.transactVoid( 1,data );
   }
}
