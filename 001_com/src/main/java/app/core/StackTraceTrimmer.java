/*
 * Shortens a stack trace to at most maxDepth elements. A trace already short enough is returned as
 * is. Otherwise the filters are tried in order, each on the original trace rather than on the
 * previous filter's output, until one yields maxDepth or fewer. Anything still too long goes to a
 * StackTraceLimiter built with the same depth.
 */
package app.core;

public class StackTraceTrimmer implements StackTraceFilter {
    private final int maxDepth;
    private final StackTraceLimiter limiter;
    private final StackTraceFilter[] filters;

    public StackTraceTrimmer(int maxDepth, StackTraceFilter... filters) {
        this.maxDepth = maxDepth;
        this.filters = filters;
        limiter = new StackTraceLimiter(maxDepth);
    }

    @Override
    public StackTraceElement[] trim(StackTraceElement[] stackTrace) {
        // For example, with maxDepth 50 a 30-element trace is returned unchanged, and no filter
        // runs.
        if (stackTrace.length <= maxDepth) {
            return stackTrace;
        }

        StackTraceElement[] result = stackTrace;
        for (StackTraceFilter filter: filters) {
            if (result.length <= maxDepth) {
                break;
            }
            result = filter.trim(stackTrace);
        }

        if (result.length > maxDepth) {
            return limiter.trim(result);
        }
        return result;
    }
}
