/*
 * Holds the package name and the component entries produced from a parsed manifest; the fields are
 * final, but the array is stored as passed, without a copy.
 */
package com.baidu.veloce.veloceapp.manifest;

import com.baidu.veloce.veloceapp.model.ComponentInfo;

/**
 * manifest解析出的数据
 */
public class ManifestInfo {

    public final String packageName;
    public final ComponentInfo[] components;

    public ManifestInfo(String packageName, ComponentInfo[] components) {
        this.packageName = packageName;
        this.components = components;
    }

    public String getPackageName() {
        return packageName;
    }
}
