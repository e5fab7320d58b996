/*
 * Concrete Bluetooth device-list activity that supplies BluetoothDeviceListBaseActivity with its
 * collaborators and views. onCreate makes this activity's notifier current, injects the app
 * instance, menu controller, file repository, preference store, exporter, services and flag
 * holder, then restores the old notifier and sets the bluetooth_device_list layout. Setting the
 * content view fires the notifier, which calls onViewChanged to find the scan button and start a
 * scan. builder returns an intent builder that launches this activity, optionally for a result.
 */
package com.callatec.android.extractor.bluetooth;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import com.callatec.CallaTecApp_;
import com.callatec.DefaultMenuController;
import com.callatec.FlagSingleton;
import com.callatec.SingletonExporter;
import com.callatec.SingletonPreferenceStore;
import com.callatec.database.SharedFileRepository;
import com.callatec.report.AppServices;
import com.callatec.res.LayoutIds;
import com.callatec.res.ViewIds;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BluetoothDeviceListActivity_ extends BluetoothDeviceListBaseActivity implements HasViews, OnViewChangedListener {
   /**
    * Collects the listener registered during injectDependencies; every setContentView overload
    * fires it.
    */
   private final OnViewChangedNotifier binder = new OnViewChangedNotifier();

   public static BluetoothDeviceListIntentBuilder builder(Context context) {
      return new BluetoothDeviceListIntentBuilder(context);
   }

   private void injectDependencies(Bundle bundle) {
      OnViewChangedNotifier.registerOnViewChangedListener(this);
      // All these inherited fields are assigned before super.onCreate runs, so they are already
      // set while the base onCreate executes.
      this.appMode = CallaTecApp_.getAppInstance();
      this.menuController = DefaultMenuController.getInstance(this);
      this.fileRepository = SharedFileRepository.getInstance(this);
      this.preferenceStore = SingletonPreferenceStore.getInstance(this);
      this.exporter = SingletonExporter.getInstance(this);
      this.appServices = AppServices.getInstance(this);
      this.flagSingleton = FlagSingleton.getInstance(this);
   }

   public void onViewChanged(HasViews hasViews) {
      this.scanButton = hasViews.internalFindViewById(ViewIds.button_scan);
      // startScan runs on each content-view change, so the first scan begins once the layout is
      // set, and each later setContentView starts another.
      this.startScan();
   }

   public <T extends View> T internalFindViewById(int id) {
      return this.findViewById(id);
   }

   public void onCreate(Bundle bundle) {
      // Make this activity's notifier current while dependencies are injected, then restore the previous one
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.binder);
      this.injectDependencies(bundle);
      super.onCreate(bundle);
      // The old notifier is restored before the layout is set; binder already holds this activity
      // as its listener.
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
      // This call fires binder, binding scanButton and starting the scan.
      this.setContentView(LayoutIds.bluetooth_device_list);
   }

   public void setContentView(int layoutResId) {
      super.setContentView(layoutResId);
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

   public static class BluetoothDeviceListIntentBuilder extends ActivityIntentBuilder<BluetoothDeviceListIntentBuilder> {
      private androidx.fragment.app.Fragment supportFragment;
      private Fragment fragment;

      public BluetoothDeviceListIntentBuilder(Context context) {
         super(context, BluetoothDeviceListActivity_.class);
      }

      /**
       * Same launcher order as elsewhere: support fragment, platform fragment, Activity context,
       * then plain Context, where the request code is not used. Options are passed only from API
       * 16.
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
