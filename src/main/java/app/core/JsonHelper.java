package app.core;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.Reader;
import java.lang.reflect.Type;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The app's shared Gson and its threads: a pool for background work, one for disk and storage
 * scans, and the main looper for results. Also known to some callers as JsonHelper.
 */
public final class JsonHelper implements Executor {
    private static volatile JsonHelper instance;

    private final Gson gson = new Gson();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService background = Executors.newCachedThreadPool();
    private final ExecutorService io = Executors.newSingleThreadExecutor();

    private JsonHelper() {
    }

    public static JsonHelper getInstance() {
        if (instance == null) {
            synchronized (JsonHelper.class) {
                if (instance == null) {
                    instance = new JsonHelper();
                }
            }
        }
        return instance;
    }

    public static JsonHelper get() {
        return getInstance();
    }

    public static JsonHelper getExecutor() {
        return getInstance();
    }

    public static Gson getGson() {
        return getInstance().gson;
    }

    public static Gson gson() {
        return getGson();
    }

    public static ExecutorService getBackgroundExecutor() {
        return getInstance().background;
    }

    public static ExecutorService getIoExecutor() {
        return getInstance().io;
    }

    public ExecutorService background() {
        return background;
    }

    /**
     * Runs the command on the background pool.
     */
    @Override
    public void execute(Runnable command) {
        background.execute(command);
    }

    public Future<?> submit(Runnable command) {
        return background.submit(command);
    }

    public void runOnBackground(Runnable command) {
        background.execute(command);
    }

    /**
     * Runs work on the background pool, then onDone on the main thread, also when work threw.
     */
    public void runAsync(Runnable work, Runnable onDone) {
        background.execute(() -> {
            try {
                work.run();
            } finally {
                mainHandler.post(onDone);
            }
        });
    }

    public boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Queues the command on the main looper, even when called from the main thread.
     */
    public void post(Runnable command) {
        mainHandler.post(command);
    }

    public void postToMain(Runnable command) {
        mainHandler.post(command);
    }

    public void postDelayed(Runnable command, long delayMillis) {
        mainHandler.postDelayed(command, delayMillis);
    }

    public void runDelayed(Runnable command, long delayMillis) {
        mainHandler.postDelayed(command, delayMillis);
    }

    /**
     * Runs the command at once when already on the main thread, otherwise queues it there.
     */
    public void runOnMain(Runnable command) {
        if (isMainThread()) {
            command.run();
        } else {
            mainHandler.post(command);
        }
    }

    public void runOnMainThread(Runnable command) {
        runOnMain(command);
    }

    public String toJson(Object object) {
        return gson.toJson(object);
    }

    public <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    public <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }

    public <T> T fromJsonList(String json, Type type) {
        return gson.fromJson(json, type);
    }

    public <T> T fromJsonReader(Reader reader, Type type) {
        return gson.fromJson(reader, type);
    }
}
