/*
 * Application subclass that stores itself in a static field before the parent's onCreate runs, so
 * getAppInstance returns it from then on.
 */
package com.callatec;

public final class CallaTecApp_
    extends OpentachApplication
{
    private static OpentachApplication instance;

    public static OpentachApplication getAppInstance() {
        return instance;
    }

    private void initialize() {

    }

    @Override
    public void onCreate() {
        instance = this;
        initialize();
        super.onCreate();
    }

}
