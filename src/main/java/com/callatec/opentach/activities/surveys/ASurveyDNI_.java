/*
 * Wires the DniActivity screen. onCreate fills its shared services from their singletons and
 * registers for view-change notices under a temporary notifier. It then runs the superclass
 * onCreate, restores the previous notifier and sets the DNI layout. Setting any content view then
 * triggers onViewChanged, which calls the superclass initialize() once the views exist.
 * TaskShowDNI starts this screen through the nested IntentBuilder_ with a "dni" extra.
 */
package com.callatec.opentach.activities.surveys;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.callatec.CallaTecApp_;
import com.callatec.DefaultMenuController;
import com.callatec.FlagSingleton;
import com.callatec.R;
import com.callatec.SingletonExporter;
import com.callatec.SingletonPreferenceStore;
import com.callatec.x.rest.ServiceProvider;
import com.callatec.database.SharedFileRepository;
import com.callatec.report.AppServices;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ASurveyDNI_
    extends com.callatec.opentach.activities.surveys.DniActivity
     implements HasViews, OnViewChangedListener
{

    /**
     * Notifier scoped to this activity; it holds only the listener registered during onCreate.
     */
    private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

    public static IntentBuilder_ intentBuilder(Context context) {
        return new IntentBuilder_(context);
    }

    /**
     * Each field is taken from the application instance or a getInstance call with this activity,
     * all before super.onCreate, so the superclass sees them set.
     */
    private void initialize(Bundle savedInstanceState) {
        app = CallaTecApp_.getAppInstance();
        menuController = DefaultMenuController.getInstance(this);
        fileRepository = SharedFileRepository.getInstance(this);
        preferences = SingletonPreferenceStore.getInstance(this);
        fileSender = SingletonExporter.getInstance(this);
        uploadQueue = AppServices.getInstance(this);
        extractionFlag = FlagSingleton.getInstance(this);
        service = ServiceProvider.getInstance(this);
        OnViewChangedNotifier.registerOnViewChangedListener(ASurveyDNI_.this);
    }

    @Override
    public void onViewChanged(HasViews hasViewProviders) {
        // This is the inherited no-argument initialize, distinct from the private
        // initialize(Bundle). It runs after each setContentView, when findViewById can reach the
        // layout.
        initialize();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current; putting it back after
        // super.onCreate limits this scope to the registration made here.
        OnViewChangedNotifier previousScope = OnViewChangedNotifier.replaceNotifier(notifier);
        initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousScope);
        setContentView(R.layout.opentach_surveys_dni);
    }

    /**
     * All three setContentView overloads notify after the layout is set, so onViewChanged runs
     * again if the content is replaced.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        notifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        notifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        notifier.notifyViewChanged(this);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<com.callatec.opentach.activities.surveys.ASurveyDNI_.IntentBuilder_>
    {

        private Fragment fragment;
        private androidx.fragment.app.Fragment supportFragment;

        public IntentBuilder_(Context context) {
            super(context, com.callatec.opentach.activities.surveys.ASurveyDNI_ .class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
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
            return new PostActivityStarter(context);
        }

    }

}
