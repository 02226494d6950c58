/*
 * Checks the real-name lookup against a temporary server. Each test signs a user in through
 * SapiAccountManager, calls YRequestRealName's requstRealName and waits for its boolean callback,
 * then reads from the server's RealNamePart which uids were asked. Setup writes realname.json so
 * that uid 1001 (authStatus 1) comes back certified and 1002 (authStatus 0) does not. After logout
 * the result is false.
 */
package com.baidu.yunapp.wk.module.swan.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.yunapp.wk.FreshProcess;
import com.baidu.yunapp.wk.devserver.AppServer;
import com.baidu.yunapp.wk.devserver.RealNamePart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The real-name check asks the app's server for the signed-in user's certificate.
 */
@RunWith(RobolectricTestRunner.class)
public class YRequestRealNameTest {

    private AppServer server;

    @Before
    public void startServer() throws Exception {
        // A fresh temp directory per run keeps the realname.json written below apart from the
        // shared resources and from other runs.
        Path data = Files.createTempDirectory("server-data");
        Files.copy(Path.of("src/test/resources/server-data/apps.json"), data.resolve("apps.json"));
        Files.writeString(data.resolve("realname.json"),
                "{\"1001\": {\"age\": 25, \"authStatus\": 1}, \"1002\": {\"age\": 15, \"authStatus\": 0}}");
        server = AppServer.start(data.toFile()).pointApp();
        FreshProcess.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void signIn(String uid) {
        SapiAccount account = new SapiAccount();
        account.uid = uid;
        SapiAccountManager.getInstance().setSession(account);
    }

    /**
     * Blocks until the callback answers. The queue holds one value, so a second callback before
     * polling would make add throw. A missing answer after 10 s fails the assert instead of
     * unboxing null on return.
     */
    private static boolean check() throws InterruptedException {
        BlockingQueue<Boolean> result = new ArrayBlockingQueue<>(1);
        YRequestRealName.Companion.getInstance().requstRealName(result::add);
        Boolean certified = result.poll(10, TimeUnit.SECONDS);
        assertTrue(certified != null);
        return certified;
    }

    @Test
    public void theSignedInUsersCertificateIsAskedAndRead() throws Exception {
        signIn("1001");
        assertEquals(true, check());
        signIn("1002");
        assertEquals(false, check());
        // The server keeps the uids in the order they were asked, so this list shows exactly one
        // request for each of the two signed-in checks.
        assertEquals(List.of("1001", "1002"), server.part(RealNamePart.class).asked());

        // Signed out, nobody is certified.
        SapiAccountManager.getInstance().logout();
        assertEquals(false, check());
    }
}
