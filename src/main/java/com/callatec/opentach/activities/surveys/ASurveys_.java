/*
 * Wires the survey list screen on top of SurveyListActivity. onCreate registers this activity as a
 * view-change listener under its own notifier and fills the shared service fields. It then runs
 * the superclass onCreate, restores the previous notifier and sets the survey list layout. The
 * resulting notification binds surveyList to the list view and then calls the superclass
 * initialize(). TaskShowSurveys starts this screen through IntentBuilder_ with "surveys" and "dni"
 * extras.
 */
package com.callatec.opentach.activities.surveys;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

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

public final class ASurveys_
    extends com.callatec.opentach.activities.surveys.SurveyListActivity
     implements HasViews, OnViewChangedListener
{

    /**
     * Receives the listener registered in initialize(Bundle) and is notified by each
     * setContentView overload.
     */
    private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

    public static IntentBuilder_ intentBuilder(Context context) {
        return new IntentBuilder_(context);
    }

    private void initialize(Bundle savedInstanceState) {
        // Registration and every assignment finish before super.onCreate runs, so any view notice,
        // even one raised during the superclass onCreate, finds the fields already set.
        OnViewChangedNotifier.registerOnViewChangedListener(ASurveys_.this);
        app = CallaTecApp_.getAppInstance();
        menuController = DefaultMenuController.getInstance(this);
        fileRepository = SharedFileRepository.getInstance(this);
        preferences = SingletonPreferenceStore.getInstance(this);
        fileSender = SingletonExporter.getInstance(this);
        uploadQueue = AppServices.getInstance(this);
        extractionFlag = FlagSingleton.getInstance(this);
        service = ServiceProvider.getInstance(this);
    }

    @Override
    public void onViewChanged(HasViews hasViewProviders) {
        // The list view is looked up before the superclass initialize() runs, so that method can
        // use surveyList. A layout without R.id.surveyListView leaves it null.
        surveyList = ((ListView) hasViewProviders.internalFindViewById(R.id.surveyListView));
        initialize();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is restored right after super.onCreate, so later registrations
        // elsewhere are not attached to this activity.
        OnViewChangedNotifier previousScope = OnViewChangedNotifier.replaceNotifier(notifier);
        initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousScope);
        setContentView(R.layout.opentach_surveys_list);
    }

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
        extends ActivityIntentBuilder<com.callatec.opentach.activities.surveys.ASurveys_.IntentBuilder_>
    {

        private Fragment fragment;
        private androidx.fragment.app.Fragment supportFragment;

        public IntentBuilder_(Context context) {
            super(context, com.callatec.opentach.activities.surveys.ASurveys_ .class);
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
