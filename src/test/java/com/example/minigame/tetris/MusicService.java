package com.example.minigame.tetris;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * The tetris plugin's MusicService as the test sees it (the APK's dex does not load on the JVM):
 * it records the calls its stub service passes on.
 */
public class MusicService extends Service {
    public static final List<String> calls = new ArrayList<>();
    public static MusicService last;

    @Override
    public void onCreate() {
        last = this;
        calls.add("create " + getPackageName());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        calls.add("start " + startId + " " + intent.getStringExtra("song"));
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        calls.add("destroy");
    }
}
