/*
 * Four log severities, declared in rising order from DEBUG to ERROR.
 */
package app.support;

public enum LogLevel {
    DEBUG,
    INFO,
    WARNING,
    ERROR
}
