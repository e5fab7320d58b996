/*
 * Receiving side of the map-ready callback. dispatchTransaction decodes an incoming call, turns
 * the binder it carries into a b_2 and passes it to the subclass's a(b_2).
 */
package com.google.android.gms.maps.h;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import bundled.play.services.core.ipc.binder.BaseStub;

public abstract class h extends BaseStub implements g {
   public h() {
      super( "com.google.android.gms.maps.internal.IOnMapReadyCallback" );
   }

   @Override
   protected final boolean dispatchTransaction( int code ,  Parcel data,  Parcel reply,  int flags ) {
      switch( code ) {
      case 1:
    	  b_2 map;
            // A null binder is passed on to a(b_2) as a null map.
            IBinder binder = data.readStrongBinder();
            if ( binder == null ) {
               map = null;
            } else {
               // When the binder lives in this process, its local object is used directly;
               // otherwise it is wrapped in proxy o.
               IInterface local = binder.queryLocalInterface( "com.google.android.gms.maps.internal.IGoogleMapDelegate" );
               if ( local instanceof b_2 ) {
                  map = ( b_2 )local;
               } else {
                  map = new o( binder );
               }
            }

         this.a( map );
         // Written after the callback returns, so the caller sees success only once a(b_2) has
         // finished without throwing.
         reply.writeNoException();
         return true;
      default:
         // Any other code returns false, reporting the transaction as not handled here.
         return false;
      }
   }
}
