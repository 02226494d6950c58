package com.baidu.yunapp.wk.module.search.model;

/**
 * One search hit: the matched key, its match score (0-100) and the item found.
 */
public class SearchResult {

    public String key;
    public int score;
    public Searchable item;

    public SearchResult(String key, int score, Searchable item) {
        this.key = key;
        this.score = score;
        this.item = item;
    }

    @Override
    public String toString() {
        return "SearchResult[ key = " + key + ", score = " + score + " ]";
    }
}
