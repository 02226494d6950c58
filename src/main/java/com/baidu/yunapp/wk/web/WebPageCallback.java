package com.baidu.yunapp.wk.web;

/**
 * What a web page may ask of the screen that shows it.
 */
public interface WebPageCallback {
    void closePage();

    void setPageTitle(String title);
}
