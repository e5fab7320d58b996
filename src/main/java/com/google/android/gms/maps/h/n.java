/*
 * Client-side proxy for the ICreator binder. Each method packs its arguments, sends a numbered
 * transaction (6, 2, 5 or 4), and turns any returned binder into a typed interface. For c_2 and
 * a_2, the local object is used when the binder lives in this process; otherwise it is wrapped in
 * a new proxy (r or i). Reply parcels are recycled after the binder has been read.
 */
package com.google.android.gms.maps.h;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import bundled.play.services.core.ipc.binder.BaseProxy;
import bundled.play.services.core.ipc.binder.FactoryDelegate;
import bundled.play.services.core.ipc.binder.FactoryDelegateStub;
import bundled.play.services.core.ipc.binder.ParcelHelper;
import bundled.play.services.core.wrapper.RemoteObject;

public final class n extends BaseProxy implements m {
   n(  IBinder binder ) {
      super( binder,"com.google.android.gms.maps.internal.ICreator" );
   }

   @Override
   public final void a(  RemoteObject wrapper, int value ) throws RemoteException {
	   Parcel data = this.obtainData();
      ParcelHelper.writeInterface( data,wrapper );
      data.writeInt( value );
      // Sent without reading any reply data.
      this.transactVoid( 6,data );
   }

   @Override
   public final c_2 b( RemoteObject wrapper ) throws RemoteException {
	   Parcel data = this.obtainData();
      ParcelHelper.writeInterface( data,wrapper );
      // The request parcel is replaced by the reply, so the recycle below releases the reply.
      data = this.transactForReply( 2,data );
      IBinder binder = data.readStrongBinder();
      c_2 delegate;
      // A null binder in the reply yields a null delegate rather than a proxy.
      if ( binder == null ) {
         delegate = null;
      } else {
         // An in-process object is returned directly, avoiding a proxy that would marshal calls
         // through binder.
         IInterface local = binder.queryLocalInterface( "com.google.android.gms.maps.internal.IMapFragmentDelegate" );
         if ( local instanceof c_2 ) {
            delegate = ( c_2 )local;
         } else {
            delegate = new r( binder );
         }
      }

      data.recycle();
      return delegate;
   }

   @Override
   public final FactoryDelegate l() throws RemoteException {
	   // No arguments follow the freshly obtained data parcel; transaction 5 only asks for the
	   // factory.
	   Parcel reply = this.transactForReply( 5,this.obtainData() );
      FactoryDelegate factory = FactoryDelegateStub.asInterface( reply.readStrongBinder() );
      reply.recycle();
      return factory;
   }

   @Override
   public final a_2 s() throws RemoteException {
	   // Transaction 4 carries no arguments. The returned binder is resolved like the one in b,
	   // except that the ICameraUpdateFactoryDelegate descriptor and proxy i are used.
	   Parcel reply = this.transactForReply( 4,this.obtainData() );
      IBinder binder = reply.readStrongBinder();
      a_2 delegate;
      if ( binder == null ) {
         delegate = null;
      } else {
         IInterface local = binder.queryLocalInterface( "com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate" );
         if ( local instanceof a_2 ) {
            delegate = ( a_2 )local;
         } else {
            delegate = new i( binder );
         }
      }

      reply.recycle();
      return delegate;
   }
}
