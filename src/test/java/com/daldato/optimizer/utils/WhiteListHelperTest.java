package com.daldato.optimizer.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
public class WhiteListHelperTest {

    private static final String LIST = "  com.example.game \n\ncom.example.tools.*\ncom.example.game\n";

    @Test
    public void listsReadFromPlainAndGzipFilesAndMatchExactlyOrOneLevelWildcards() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try (OutputStream out = context.openFileOutput("white.txt", Context.MODE_PRIVATE)) {
            out.write(LIST.getBytes(StandardCharsets.UTF_8));
        }
        try (OutputStream out = new GZIPOutputStream(context.openFileOutput("white.gz", Context.MODE_PRIVATE))) {
            out.write(LIST.getBytes(StandardCharsets.UTF_8));
        }
        HashSet<String> list = WhiteListHelper.getWhiteListFromFile(context, "white.txt");
        assertEquals(2, list.size());
        assertEquals(list, WhiteListHelper.getWhiteListFromGZipFile(context, "white.gz"));

        assertTrue(WhiteListHelper.isInWhiteList("com.example.game", list));
        assertTrue(WhiteListHelper.isInWhiteList("com.example.tools.cleaner", list));
        assertFalse("one level only", WhiteListHelper.isInWhiteList("com.example.tools.a.b", list));
        assertFalse(WhiteListHelper.isInWhiteList("com.example.other", list));
        assertFalse(WhiteListHelper.isInWhiteList("", list));
        assertFalse(WhiteListHelper.isInWhiteList("com.example.game", new HashSet<>()));
    }
}
