/*
 * Client-side proxy for the ICameraUpdateFactoryDelegate binder. Its one call writes a LatLng and
 * a float into a parcel, sends them as transaction 9, and reads the returned binder back as a
 * RemoteObject.
 */
package com.google.android.gms.maps.h;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;

import bundled.play.services.core.ipc.binder.BaseProxy;
import bundled.play.services.core.ipc.binder.ParcelHelper;
import bundled.play.services.core.wrapper.RemoteObject;

public final class i extends BaseProxy implements a_2 {
   i( IBinder binder ) {
      super( binder,"com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate" );
   }

   @Override
   public final RemoteObject a(  LatLng latLng,  float value ) throws RemoteException {
      Parcel data = this.obtainData();
      // The write order, LatLng then float, must match the order in which the remote side reads
      // them.
      ParcelHelper.writeParcelable( data,latLng );
      data.writeFloat( value );
      data = this.transactForReply( 9,data );
      RemoteObject result = RemoteObject.Stub.asInterface( data.readStrongBinder() );
      // The reply parcel is recycled only after the binder has been read from it.
      data.recycle();
      return result;
   }
}
