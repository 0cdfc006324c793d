/*
 * Adds three more logging methods to the log writer contract, each taking a message string and
 * arguments.
 */
package unnamed;

public interface ExtendedLogWriter extends LogWriter {
    void logWtf(String s, Object... args);
    void logAudit(String s, Object... args);
    void logMetric(String s, Object... args);
}
