package com.callatec;

public final class CallaTecApp_
    extends OpentachApplication
{
    private static OpentachApplication instance2;

    public static OpentachApplication getAppInstance() {
        return instance2;
    }

    private void initialize() {

    }

    @Override
    public void onCreate() {
        // Set before super.onCreate() so getAppInstance() already returns this while the base
        // class starts up.
        instance2 = this;
        initialize();
        super.onCreate();
    }

}
