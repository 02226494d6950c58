/*
 * Checks RootUtils on the machine running the tests, which has no root, so the permission checks
 * and a root command all return false. It also checks that findMountPoint resolves a file to the
 * mount of its nearest parent folder.
 */
package com.daldato.optimizer.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RootUtilsTest {

    @Test
    public void thisMachineHasNoRootSoRootCommandsFail() {
        assertFalse(RootUtils.hasRootPermission());
        assertFalse(RootUtils.hasSystemPermission());
        assertFalse(RootUtils.runCommand("true"));
    }

    @Test
    public void aFileFindsTheMountOfItsNearestParent() {
        RootUtils.MountInfo proc = RootUtils.findMountPoint("/proc/self/status");
        assertEquals("/proc", proc.mountPoint);
        // A path under a folder that does not exist yields null.
        assertNull(RootUtils.findMountPoint("/no-such-dir/file"));
    }
}
