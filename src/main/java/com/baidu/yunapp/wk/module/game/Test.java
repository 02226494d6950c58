/*
 * Prints the Gson JSON for a TabMapping built from the map 0→14, 1→15 to standard output, with no
 * trailing newline.
 */
package com.baidu.yunapp.wk.module.game;

import com.baidu.yunapp.wk.module.game.model.TabMapping;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public final class Test {
    public static final Test INSTANCE = new Test();

    public static final void main(String[] args){
        Map<Integer, Integer> map = new HashMap<Integer, Integer>();
        map.put(0, 14);
        map.put(1, 15);
        String json = new Gson().toJson(new TabMapping(map));
        System.out.print(json);
    }

}
