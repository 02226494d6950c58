package com.baidu.veloce.veloceapp.model;

/**
 * An activity of a plugin app that opens one app link (IntentData), in its process.
 */
public class ComponentInfo {
    public String processName;
    public String name;
    public IntentData intentData;
}
