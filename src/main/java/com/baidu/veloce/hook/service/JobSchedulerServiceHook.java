/*
 * Supplies jobscheduler's binder name and Stub class; install wraps IJobScheduler in a proxy and
 * puts into ServiceManager's cache a binder that hands that proxy out.
 */
package com.baidu.veloce.hook.service;

import android.content.Context;

/**
 * Hooks the "jobscheduler" service.
 */
public class JobSchedulerServiceHook extends StubServiceHook {

    public JobSchedulerServiceHook(Context context) {
        super(context);
    }

    @Override
    public String getServiceName() {
        return "jobscheduler";
    }

    @Override
    public String getStubClassName() {
        return "android.app.job.IJobScheduler$Stub";
    }
}
