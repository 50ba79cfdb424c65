/* Stand-in for the jndcrash native crash reporter: the outcome of starting it. */
package ru.ivanarh.jndcrash;

public enum NDCrashError {
    ok
}
