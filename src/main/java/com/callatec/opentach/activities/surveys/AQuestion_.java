/*
 * Binds the question pager screen to the AndroidAnnotations view-change mechanism and offers an
 * intent builder to start it. onCreate fills restService and registers this activity as a listener
 * while its own notifier is current. It then runs the superclass onCreate, restores the previous
 * notifier and sets the layout. Every setContentView call then notifies the listener, which calls
 * loadQuestions, so the questions are read from the intent only after the pager view exists.
 */
package com.callatec.opentach.activities.surveys;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.callatec.R;
import com.callatec.x.rest.ServiceProvider;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AQuestion_
    extends SurveyPagerActivity
     implements HasViews, OnViewChangedListener
{

    /**
     * Holds this activity's listeners; only listeners registered while it is the current notifier
     * are attached to it.
     */
    private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

    public static IntentBuilder_ intentBuilder(Context context) {
        return new IntentBuilder_(context);
    }

    private void initialize(Bundle savedInstanceState) {
        restService = ServiceProvider.getInstance(this);
        OnViewChangedNotifier.registerOnViewChangedListener(AQuestion_.this);
    }

    @Override
    public void onViewChanged(HasViews hasViewProviders) {
        loadQuestions();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initialize runs before super.onCreate so restService is already set for the superclass,
        // and the swap makes registerOnViewChangedListener attach to this notifier.
        OnViewChangedNotifier previousScope = OnViewChangedNotifier.replaceNotifier(notifier);
        initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousScope);
        setContentView(R.layout.opentach_questions_pager);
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

    /**
     * Builds the intent for this activity; the "questions", "idSurvey" and "dni" extras that
     * callers add are read back by loadQuestions.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragment;
        private androidx.fragment.app.Fragment supportFragment;

        public IntentBuilder_(Context context) {
            super(context, AQuestion_ .class);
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
