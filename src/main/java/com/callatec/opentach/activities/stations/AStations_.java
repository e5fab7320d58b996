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

import java.util.HashMap;

/**
 * Generated stations activity that injects its dependencies and views.
 * 
 */
public final class AStations_ extends StationsBaseActivity implements c.a.a.b.a_2, c.a.a.b.b_2 {

    /**
     * Every setContentView override below passes this activity to this delegate after the layout
     * is set.
     */
    private final c.a.a.b.c_2 delegate_ = new c.a.a.b.c_2();

    public AStations_() {
        new HashMap<>();
    }

    public static StationsIntentBuilder newBuilder(Context context) {
        return new StationsIntentBuilder(context);
    }

    private void injectDependencies(Bundle bundle) {
        c.a.a.b.c_2.a((c.a.a.b.b_2) this);
        // These fields are set here, before super.onCreate, so the base class can use them during
        // its own onCreate.
        app = CallaTecApp_.getInstance();
        menuController = DefaultMenuController.getInstance(this);
        sharedFileRepository = SharedFileRepository.getInstance(this);
        preferenceStore = SingletonPreferenceStore.getInstance(this);
        exporter = SingletonExporter.getInstance(this);
        appServices = AppServices.getInstance(this);
        flagSingleton = FlagSingleton.getInstance(this);
    }

    // Called once the content views are available
    @Override
    public void a(c.a.a.b.a_2 hasViews) {
        // The layout must contain R.id.pagerStation. setupPager uses pager right away and reads
        // the "stations" intent extra.
        pager = ((ViewPager) hasViews.d(R.id.pagerStation));
        setupPager();
    }

    // View lookup for the view injection
    @Override
    public <T extends View> T d(int id) {
        return findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The object returned here is passed back to the same call once injection and
        // super.onCreate are done, so the swap spans only those two steps.
        c.a.a.b.c_2 previousNotifier = c.a.a.b.c_2.a(delegate_);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        c.a.a.b.c_2.a(previousNotifier);
        // The layout is set last, after injection and base creation, so the overrides below run
        // with all fields already assigned.
        setContentView(R.layout.opentach_stations);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        delegate_.a((c.a.a.b.a_2) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        delegate_.a((c.a.a.b.a_2) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        delegate_.a((c.a.a.b.a_2) this);
    }

    public static class StationsIntentBuilder extends c.a.a.a.a_2<StationsIntentBuilder> {

        private Fragment fragment;

        private androidx.fragment.app.c_2 supportFragment;

        public StationsIntentBuilder(Context context) {
            super(context, AStations_.class);
        }

        // Starts the activity for a result from the fragment or context of this builder
        @Override
        public c.a.a.a.d a(int requestCode) {
            // The launch target is chosen in this order: support fragment, then platform fragment,
            // then the context.
            if (supportFragment != null) {
                supportFragment.a(intent, requestCode);
            } else {
                if (fragment != null) {
                    // The three-argument startActivityForResult exists only from JELLY_BEAN; older
                    // versions drop the options argument a.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment.startActivityForResult(intent, requestCode, a);
                    } else {
                        fragment.startActivityForResult(intent, requestCode);
                    }
                } else {
                    // Only an Activity can receive a result. A plain context just starts the
                    // activity, and requestCode is ignored.
                    if (context instanceof Activity) {
                        androidx.core.app.a_2.a(((Activity) context), intent, requestCode, a);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            context.startActivity(intent, a);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
            return new c.a.a.a.d(context);
        }
    }

}
