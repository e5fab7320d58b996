/*
 * Stations activity that fills the base activity's shared services and pager view before they are
 * used. onCreate injects dependencies while its own view-change notifier is current, then sets the
 * content layout. Each setContentView variant notifies that notifier, which calls onViewChanged to
 * look up the pager and run setupPager. The nested builder creates an intent for this activity and
 * starts it from a support fragment, a framework fragment or a context, in that order of
 * preference.
 */
package com.callatec.opentach.activities.stations;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.callatec.CallaTecApp_;
import com.callatec.DefaultMenuController;
import com.callatec.FlagSingleton;
import com.callatec.R;
import com.callatec.SingletonExporter;
import com.callatec.SingletonPreferenceStore;
import com.callatec.database.SharedFileRepository;
import com.callatec.report.AppServices;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated stations activity that injects its dependencies and views.
 * 
 */
public final class AStations_ extends StationsBaseActivity implements HasViews, OnViewChangedListener {

    /**
     * Collects the listeners registered during injectDependencies and notifies them each time a
     * content view is set.
     */
    private final OnViewChangedNotifier delegate_ = new OnViewChangedNotifier();

    public static StationsIntentBuilder newBuilder(Context context) {
        return new StationsIntentBuilder(context);
    }

    private void injectDependencies(Bundle bundle) {
        // Registers this activity with the notifier that is current at this point, which onCreate
        // has set to delegate_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = CallaTecApp_.getInstance();
        menuController = DefaultMenuController.getInstance(this);
        fileRepository = SharedFileRepository.getInstance(this);
        preferences = SingletonPreferenceStore.getInstance(this);
        fileSender = SingletonExporter.getInstance(this);
        uploadQueue = AppServices.getInstance(this);
        extractionFlag = FlagSingleton.getInstance(this);
    }

    // Called once the content views are available
    @Override
    public void onViewChanged(HasViews hasViews) {
        // Runs after the layout is in place, so the pager exists before setupPager attaches its
        // adapter and reads the stations extra.
        pager = ((ViewPager) hasViews.internalFindViewById(R.id.pagerStation));
        setupPager();
    }

    // View lookup for the view injection
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // delegate_ is current only while dependencies are injected and super.onCreate runs;
        // afterwards the previous notifier is restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(delegate_);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires delegate_ and so onViewChanged, which means the pager is ready
        // once onCreate returns.
        setContentView(R.layout.opentach_stations);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView variant notifies only after the view exists, so the pager lookup
        // works whichever variant is called.
        delegate_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        delegate_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        delegate_.notifyViewChanged(this);
    }

    public static class StationsIntentBuilder extends ActivityIntentBuilder<StationsIntentBuilder> {

        private Fragment fragment;

        private androidx.fragment.app.Fragment supportFragment;

        public StationsIntentBuilder(Context context) {
            super(context, AStations_.class);
        }

        // Starts the activity for a result from the fragment or context of this builder
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A support fragment takes priority, then a framework fragment, then the context. The
            // support fragment route and the pre-JELLY_BEAN routes drop lastOptions, and a context
            // that is not an Activity starts the intent without a result, leaving requestCode
            // unused.
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment != null) {
                    // The three-argument startActivityForResult exists only from JELLY_BEAN; older
                    // versions drop the options argument lastOptions.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        androidx.core.app.ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
            // The returned starter wraps the builder's context, whichever route was taken.
            return new PostActivityStarter(context);
        }
    }

}
