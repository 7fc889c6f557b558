// Stand-in for the Huawei push SDK's ActivityMgr (a device service): keeps the Application that
// initialised it.
package com.huawei.hms.support.common;

import android.app.Application;

public enum ActivityMgr {
    INST;

    private Application application;

    public void init(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }
}
