/*
 * Captures System.out while Test.main runs, restores it in finally even if main throws, and
 * compares the whole output, with no trailing newline, to the expected JSON.
 */
package com.baidu.yunapp.wk.module.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/**
 * The development command Test.main prints its tab mapping as JSON.
 */
public class TestMainTest {
    @Test
    public void printsTheMappingAsJson() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush and UTF-8, so the captured bytes are complete and decode with the same
        // charset.
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            com.baidu.yunapp.wk.module.game.Test.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertEquals("{\"mapping\":{\"0\":14,\"1\":15}}", printed.toString(StandardCharsets.UTF_8));
    }
}
