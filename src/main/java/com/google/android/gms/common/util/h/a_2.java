/*
 * Thread factory that gives every thread it creates the same fixed name. Each runnable is wrapped
 * in b_2, and the thread itself is built by the platform's default factory.
 */
package com.google.android.gms.common.util.h;

import com.google.android.gms.common.internal.n;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class a_2 implements ThreadFactory {
   private final ThreadFactory b;
   private final String a;

   public a_2( String name ) {
      this( name, 0 );
   }

   private a_2( String name, int unused ) {
	   this.b = Executors.defaultThreadFactory();
      n.a( (Object) name,"Name must not be null" );
      this.a = name;
   }

   @Override
   public Thread newThread(  Runnable runnable ) {
      Thread thread = this.b.newThread( new b_2( runnable, 0 ) );
      // Replaces the default factory's numbered name, so every thread from this factory carries
      // the same name.
      thread.setName( this.a );
      return thread;
   }
}
