/*
 * Builds the library's default SchedulerConfig from the supplied Clock2.
 */
package app.core;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;

public abstract class SchedulerConfigs {
    static SchedulerConfig toSchedulerConfig(Clock2 clock) {
        return SchedulerConfig.getDefault(clock);
    }
}
