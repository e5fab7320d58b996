/*
 * Injects dependencies into the welcome list activity and binds its list view before running the
 * inherited initViews. The same notifier swap as the main activity makes the registration in
 * injectDependencies land on this instance's scope. Setting the opentach_welcome layout then fires
 * onViewChanged, which must bind listView first because initViews configures it right away.
 */
package com.callatec.opentach.activities;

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
import com.callatec.database.SharedFileRepository;
import com.callatec.report.AppServices;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AWelcome_ extends BaseListActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier scope = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keep the caller's notifier and put it back after super.onCreate.
        final OnViewChangedNotifier requestedScope = OnViewChangedNotifier.replaceNotifier(scope);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(requestedScope);
        setContentView(R.layout.opentach_welcome);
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
        // Looked up in the layout just set; initViews dereferences listView, so this lookup has to
        // come first.
        listView = ((ListView) onviewchangednotifier.internalFindViewById(R.id.listView));
        initViews();
    }

    @Override
    public <T extends View> T internalFindViewById(int resId) {
        return findViewById(resId);
    }

    private void injectDependencies(Bundle savedInstanceState) {
        // Registered while this instance's scope is current, so later setContentView calls reach
        // onViewChanged.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Fields are filled before super.onCreate so the base class finds them set.
        this.app = CallaTecApp_.getAppInstance();
        this.menuHelper = DefaultMenuController.getInstance(this);
        this.fileRepository = SharedFileRepository.getInstance(this);
        this.preferences = SingletonPreferenceStore.getInstance(this);
        this.fileSender = SingletonExporter.getInstance(this);
        this.uploadQueue = AppServices.getInstance(this);
        this.extractionFlag = FlagSingleton.getInstance(this);
        this.menuHelper = DefaultMenuController.getInstance(this);
    }

}
