/*
 * Service entry point that fills extractionTracker and settings from app-wide singletons in
 * onCreate, before super.onCreate, so both are set before any client can call extract.
 */
package com.callatec.android.services;

import com.callatec.FlagSingleton;
import com.callatec.SingletonPreferenceStore;

public final class TachoFileExtractorService_
    extends TachoFileExtractorServiceBase
{

    @Override
    public void onCreate() {
        injectDependencies();
        super.onCreate();
    }

    private void injectDependencies() {
        this.extractionTracker = FlagSingleton.getInstance(this);
        this.settings = SingletonPreferenceStore.getInstance(this);
    }

}
