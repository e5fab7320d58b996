/*
 * Injects dependencies into the main download activity and runs its initViews once a layout is
 * set. During injection and super.onCreate, this instance's notifier is made current, so the
 * listener registration lands on it; the previous notifier is restored afterwards. Every
 * setContentView overload then notifies the scope, which calls onViewChanged and so initViews,
 * which means the views are set up only after the opentach_main layout exists.
 */
package com.callatec.opentach.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.callatec.CallaTecApp_;
import com.callatec.DefaultMenuController;
import com.callatec.FlagSingleton;
import com.callatec.R;
import com.callatec.SingletonExporter;
import com.callatec.SingletonPreferenceStore;
import com.callatec.database.SharedFileRepository;
import com.callatec.report.AppServices;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AMain_ extends TachoDownloadActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier scope = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swap in this activity's notifier; the previous one is kept and put back below so other
        // components are left as they were.
        final OnViewChangedNotifier requestedScope = OnViewChangedNotifier.replaceNotifier(scope);
        // Injection comes before super.onCreate so the inherited fields are already set when the
        // base class runs.
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(requestedScope);
        // Setting the layout is what triggers initViews through the notifier.
        setContentView(R.layout.opentach_main);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        scope.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        scope.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        scope.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews onviewchangednotifier) {
        initViews();
    }

    /**
     * Lets the notifier look up views through this activity.
     */
    @Override
    public <T extends View> T internalFindViewById(int resId) {
        return findViewById(resId);
    }

    private void injectDependencies(Bundle savedInstanceState) {
        this.app = CallaTecApp_.getAppInstance();
        this.menuController = DefaultMenuController.getInstance(this);
        this.fileRepository = SharedFileRepository.getInstance(this);
        this.preferences = SingletonPreferenceStore.getInstance(this);
        this.fileSender = SingletonExporter.getInstance(this);
        this.uploadQueue = AppServices.getInstance(this);
        this.extractionFlag = FlagSingleton.getInstance(this);
        // Registers on the notifier made current in onCreate, which is this instance's scope.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

}
