package com.baidu.yunapp.wk.module.game.model;

/**
 * A game package that the app downloaded: its file, its size in MB and its package.
 */
public class NativeGameCache {
    private String path;
    private float length;
    private String pkg;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public float getLength() {
        return length;
    }

    public void setLength(float length) {
        this.length = length;
    }

    public String getPkg() {
        return pkg;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }
}
