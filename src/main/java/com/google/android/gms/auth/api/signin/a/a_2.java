/*
 * Process-wide singleton that reads the stored default sign-in account from the
 * "com.google.android.gms.signin" shared preferences. a() first reads the id stored under
 * "defaultGoogleSignInAccount", then reads the JSON stored under "googleSignInAccount:<id>" and
 * parses it into an account. A missing id, a missing entry or unparsable JSON all yield null. The
 * static lock c guards creation of the singleton, and the instance lock a guards each preference
 * read.
 */
package com.google.android.gms.auth.api.signin.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.internal.n;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;

import org.json.JSONException;

public class a_2 {
   @GuardedBy( value = "sLk" )
   private static a_2 d;
   private static final Lock c = new ReentrantLock();
   private final Lock a = new ReentrantLock();
   @GuardedBy( value = "mLk" )
   private final SharedPreferences b;

   private a_2( Context context ) {
      this.b = context.getSharedPreferences( "com.google.android.gms.signin",0 );
   }

   @Nullable
   private final GoogleSignInAccount a( String accountId ) {
      GoogleSignInAccount account;
      // A null or empty id returns null without touching the preferences.
      if ( TextUtils.isEmpty( accountId ) ) {
         account = null;
      } else {
         String json = this.b( a( "googleSignInAccount",accountId ) );
         if ( json != null ) {
            try {
               account = GoogleSignInAccount.a( json );
               // A JSONException falls through to the null result below, so a corrupt entry reads
               // as no account.
               return account;
            } catch ( JSONException e ) {
            }
         }

         account = null;
      }

      return account;
   }

   public static a_2 a( Context context ) {
      n.a( context );
      c.lock();

      a_2 result;
      try {
         if ( d == null ) {
            // Stores the application context, so the singleton does not keep hold of whichever
            // context the first caller passed.
            a_2 created = new a_2( context.getApplicationContext() );
            d = created;
         }

         // Later calls return the instance created first, whatever context they pass.
         result = d;
      } finally {
         c.unlock();
      }

      return result;
   }

   private static String a( String prefix, String id ) {
      // Capacity is prefix length plus one for the colon plus id length; for example,
      // ("googleSignInAccount", "42") gives "googleSignInAccount:42".
      StringBuilder builder = new StringBuilder( String.valueOf( prefix ).length() + 1 + String.valueOf( id ).length() );
      builder.append( prefix ).append( ":" ).append( id );
      return builder.toString();
   }

   @Nullable
   private final String b( String key ) {
      this.a.lock();

      String value;
      try {
         // Returns null when the key has never been stored.
         value = this.b.getString( key, (String)null );
      } finally {
         this.a.unlock();
      }

      return value;
   }

   @Nullable
   public GoogleSignInAccount a() {
      return this.a( this.b( "defaultGoogleSignInAccount" ) );
   }
}
