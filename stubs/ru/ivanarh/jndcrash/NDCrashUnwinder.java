/* Stand-in for the jndcrash native crash reporter: the stack unwinder the crash daemon uses. */
package ru.ivanarh.jndcrash;

public enum NDCrashUnwinder {
    libunwind
}
