/*
 * Fills the service's application, flag and server client fields in onCreate, before
 * super.onCreate, so they are set before onHandleIntent runs. intent(context) returns a builder
 * that targets this class.
 */
package com.callatec.opentach.services.gcm;

import android.content.Context;

import org.androidannotations.api.builder.ServiceIntentBuilder;

import com.callatec.CallaTecApp_;
import com.callatec.FlagSingleton;
import com.callatec.tacho.DefaultServerApiClient;

public final class OpentachRegistrationIntentService_
    extends OpentachRegistrationIntentService
{

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    /**
     * Each dependency except the application comes from a getInstance call with this service as
     * context.
     */
    private void init_() {
        app = CallaTecApp_.getAppInstance();
        downloadLocker = FlagSingleton.getInstance(this);
        serverApiClient = DefaultServerApiClient.getInstance(this);
    }

    @Override
    public void onCreate() {
        init_();
        super.onCreate();
    }

    public static class IntentBuilder_
        extends ServiceIntentBuilder<IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, OpentachRegistrationIntentService_.class);
        }

    }

}
