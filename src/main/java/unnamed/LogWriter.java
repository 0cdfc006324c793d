/*
 * Declares fourteen logging methods in four groups, each taking a message string and variable
 * arguments.
 */
package unnamed;

public interface LogWriter {
    void logVerbose(String s, Object... args);
    void logDebug(String s, Object... args);
    void logInfo(String s, Object... args);
    void logWarn(String s, Object... args);
    void logError(String s, Object... args);

    void logFine(String s, Object... args);
    void logFiner(String s, Object... args);
    void logFinest(String s, Object... args);
    void logNotice(String s, Object... args);

    void logAlert(String s, Object... args);
    void logCritical(String s, Object... args);
    void logEmergency(String s, Object... args);

    void logTrace(String s, Object... args);
    void logSevere(String s, Object... args);
}
