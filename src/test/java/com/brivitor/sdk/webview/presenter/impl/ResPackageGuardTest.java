package com.brivitor.sdk.webview.presenter.impl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The zip-slip guard of handleResFile (WebResPresenterImpl.isWithinDir): a resource package is
 * unpacked only when each of its entries stays in the target folder. (handleResFile's callers,
 * and its MD5 step, are hidden bodies: the guard is reached here directly.)
 */
public class ResPackageGuardTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File zip(String... entries) throws IOException {
        File file = tmp.newFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (String entry : entries) {
                out.putNextEntry(new ZipEntry(entry));
                out.write(1);
                out.closeEntry();
            }
        }
        return file;
    }

    private static boolean within(File zip, File dir) throws Exception {
        Method guard = WebResPresenterImpl.class.getDeclaredMethod("isWithinDir", File.class, String.class);
        guard.setAccessible(true);
        return (boolean) guard.invoke(null, zip, dir.getPath());
    }

    @Test
    public void entriesInsideTheFolderPassAndEscapesAreRefused() throws Exception {
        File dest = tmp.newFolder("res");
        assertTrue(within(zip("data_1.zip", "sign_1", "lib/a.so", "lib/../b"), dest));
        assertFalse(within(zip("data_1.zip", "../evil.so"), dest));
        assertFalse("a sibling folder sharing the prefix", within(zip("../res2/x"), dest));
    }
}
