package com.baidu.veloce.veloceapp.model;

/**
 * An activity of a plugin's manifest: its name and process.
 */
public class ActivityInfo2 {
    public String name;
    public String processName;
}
