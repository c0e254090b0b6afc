/*
 * Exposes a constant Version for the jackson-core bundle, parsed once by VersionUtil when the
 * class loads.
 */
package app.core;

import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.core.util.VersionUtil;

public final class JacksonVersion
{
    /**
     * Version information for `jackson-core` bundle.
     */
    public static final Version VERSION = VersionUtil.parseVersion("2.7.4", "com.fasterxml.jackson.core", "jackson-core");
}
