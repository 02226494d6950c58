/*
 * Holds one host and optional port of an app-link filter, with its accepted paths kept in three
 * lists (exact, prefix, pattern); the lists are final and start empty, so they are never null.
 */
package com.baidu.veloce.veloceapp.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One host/port of an app link filter with the paths it accepts.
 */
public class IntentData {
    public String host;
    public String port;
    public final List<String> paths = new ArrayList<>();
    public final List<String> pathPrefixes = new ArrayList<>();
    public final List<String> pathPatterns = new ArrayList<>();

    public void addPath(String path) {
        paths.add(path);
    }

    public void addPathPrefix(String prefix) {
        pathPrefixes.add(prefix);
    }

    public void addPathPattern(String pattern) {
        pathPatterns.add(pattern);
    }

    @Override
    public String toString() {
        // With host "a.b", no port and one path "/x", this gives "a.b [/x] [] []"; a null host
        // prints as "null".
        return host + (port != null ? ":" + port : "") + " " + paths + " " + pathPrefixes + " " + pathPatterns;
    }
}
