/*
 * Constants for report event names; only the purchase event is defined.
 */
package unnamed;

/**
 * 上报的事件名,拼在上报地址之后
 */
public final class ReportEvents {
    public static final String PAY = "pay";
}
