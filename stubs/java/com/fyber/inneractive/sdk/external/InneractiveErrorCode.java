// Stand-in for Fyber Marketplace's InneractiveErrorCode: why a request failed.
package com.fyber.inneractive.sdk.external;

/**
 * Only three codes exist here, while Fyber's enum has more, such as NO_FILL.
 */
public enum InneractiveErrorCode {
    SDK_NOT_INITIALIZED(Metricable.INCLUDED_IN_FAILED_METRICS),
    INVALID_INPUT(Metricable.INCLUDED_IN_FAILED_METRICS),
    UNSPECIFIED(Metricable.INCLUDED_IN_FAILED_METRICS);

    public enum Metricable { INCLUDED_IN_FAILED_METRICS, EXCLUDED_IN_FAILED_METRICS }

    private final Metricable metricable;

    InneractiveErrorCode(Metricable metricable) {
        this.metricable = metricable;
    }

    public Metricable getMetricable() {
        return metricable;
    }
}
