package com.baidu.yunapp.wk.module.search.model;

/**
 * Something the search can find, by the text it is matched on.
 */
public interface Searchable {
    String searchKey();
}
