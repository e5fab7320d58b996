/*
 * Concrete settings activity that wires SetupUserSettingsBase to its views and preference store.
 * onCreate makes this activity's notifier current, injects the store and registers itself as a
 * listener, then restores the old notifier and sets the user_settings layout. Every setContentView
 * overload fires the notifier, which calls onViewChanged to look up the user, password and
 * companies views and then run populateForm. builder returns an intent builder that starts this
 * activity, optionally for a result.
 */
package com.callatec.android.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import com.callatec.SingletonPreferenceStore;
import com.callatec.res.LayoutIds;
import com.callatec.res.ViewIds;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SetupUserSettings_ extends SetupUserSettingsBase implements HasViews, OnViewChangedListener {
   /**
    * Holds the listeners registered while it is the current notifier; setContentView fires it.
    */
   private final OnViewChangedNotifier binder = new OnViewChangedNotifier();

   public static SetupUserSettings_.SetupUserSettingsIntentBuilder builder(Context context) {
      return new SetupUserSettings_.SetupUserSettingsIntentBuilder(context);
   }

   private void injectDependencies(Bundle bundle) {
      // Registers with whichever notifier is current, which onCreate has set to binder.
      OnViewChangedNotifier.registerOnViewChangedListener(this);
      this.settingsStore = SingletonPreferenceStore.getInstance(this);
   }

   public void onViewChanged(HasViews hasViews) {
      this.userField = hasViews.internalFindViewById(ViewIds.user);
      this.passwordField = hasViews.internalFindViewById(ViewIds.password);
      this.companiesSpinner = hasViews.internalFindViewById(ViewIds.companiesCombo);
      // Runs only after the three view fields are assigned, since populateForm uses them.
      this.populateForm();
   }

   public <T extends View> T internalFindViewById(int id) {
      return this.findViewById(id);
   }

   public void onCreate(Bundle bundle) {
      // Make this activity's notifier current while dependencies are injected, then restore the previous one
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.binder);
      this.injectDependencies(bundle);
      super.onCreate(bundle);
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
      // Setting the layout fires binder, so the form is filled from stored settings only from this
      // point on.
      this.setContentView(LayoutIds.user_settings);
   }

   public void setContentView(int layoutResId) {
      super.setContentView(layoutResId);
      // Any later content change rebinds the views and reloads the stored settings into the form.
      this.binder.notifyViewChanged(this);
   }

   public void setContentView(View view) {
      super.setContentView(view);
      this.binder.notifyViewChanged(this);
   }

   public void setContentView(View view, ViewGroup.LayoutParams params) {
      super.setContentView(view, params);
      this.binder.notifyViewChanged(this);
   }

   public static class SetupUserSettingsIntentBuilder extends ActivityIntentBuilder<SetupUserSettingsIntentBuilder> {
      private androidx.fragment.app.Fragment supportFragment;
      private Fragment fragment;

      public SetupUserSettingsIntentBuilder(Context context) {
         super(context, SetupUserSettings_.class);
      }

      /**
       * The launcher is chosen in order: support fragment, platform fragment, then an Activity
       * context; a plain Context cannot receive a result, so it uses startActivity and requestCode
       * is not used. The options bundle is passed only on API 16 or later.
       */
      public PostActivityStarter startForResult(int requestCode) {
         if (this.supportFragment != null) {
            this.supportFragment.startActivityForResult(this.intent, requestCode);
         } else if (this.fragment != null) {
            if (Build.VERSION.SDK_INT >= 16) {
               this.fragment.startActivityForResult(this.intent, requestCode, this.lastOptions);
            } else {
               this.fragment.startActivityForResult(this.intent, requestCode);
            }
         } else if (this.context instanceof Activity) {
            ActivityCompat.startActivityForResult((Activity)this.context, this.intent, requestCode, this.lastOptions);
         } else if (Build.VERSION.SDK_INT >= 16) {
            this.context.startActivity(this.intent, this.lastOptions);
         } else {
            this.context.startActivity(this.intent);
         }

         return new PostActivityStarter(this.context);
      }
   }
}
