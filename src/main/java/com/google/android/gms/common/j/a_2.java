/*
 * Lazily created singleton that wraps binding to and unbinding from services. The volatile field b
 * is checked twice, once outside and once inside the lock, so only one instance is built. Binding
 * refuses an explicit target when b_2.a reports true for its package: it logs a warning and
 * returns false instead of calling bindService.
 */
package com.google.android.gms.common.j;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.util.Log;

import com.google.android.gms.common.util.b_2;

import java.util.Collections;
import java.util.List;

public class a_2 {
   private static volatile a_2 b;
   private static final Object a = new Object();

   private a_2() {
	   List list = Collections.emptyList();
   }

   public static a_2 a() {
      if ( b == null ) {
         synchronized ( a ) {
            if ( b == null ) {
               b = new a_2();
            }
         }
      }

      return b;
   }

   @SuppressLint( {"UntrackedBindService"} )
   public void a(  Context context,  ServiceConnection connection ) {
      context.unbindService( connection );
   }

   public boolean a(  Context context,  Intent intent,  ServiceConnection connection,  int flags ) {
      // Passes the context's class name as callerName.
      return this.a( context,context.getClass().getName(),intent,connection,flags );
   }

   public final boolean a(  Context context,  String callerName,  Intent intent,  ServiceConnection connection,  int flags ) {
	   boolean bound;
         // Intents without an explicit component skip the package check and go straight to
         // bindService.
         ComponentName component = intent.getComponent();
         if ( component != null && b_2.a( context,component.getPackageName() ) ) {
            Log.w( "ConnectionTracker","Attempted to bind to a service in a STOPPED package." );
            bound = false;
         } else {
            // The result is what bindService returns.
            bound = context.bindService( intent,connection,flags );
         }

      return bound;
   }
}
