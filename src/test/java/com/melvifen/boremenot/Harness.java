package com.melvifen.boremenot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.FirebaseApp;
import com.melvifen.boremenot.RetroFitClasses.RetroFitForBanners;
import com.melvifen.boremenot.RetroFitClasses.RetroFitForGames;
import com.melvifen.boremenot.RetroFitClasses.RetroFitForShopFlag;
import com.melvifen.boremenot.RetroFitClasses.RetroFitForShops;
import com.google.firebase.provider.FirebaseInitProvider;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * What Android does at process start and Robolectric doesn't, plus the game server's stand-in:
 * shared by the tests and the start command.
 */
public final class Harness {
    /**
     * The process this JVM started, or null.
     */
    private static Process server;

    private Harness() {
    }

    /** Starts the game server stand-in once per JVM (settings in the pom point the app at it). */
    public static synchronized void startServer() throws Exception {
        // A server already listening, e.g. one started by another JVM, is used as it is.
        if (server != null || reachable()) {
            return;
        }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        String dir = System.getProperty("gameapi.dir");
        // Runs GameServer.java as a source file, with the keystore, the data folder and port 443
        // as arguments.
        server = new ProcessBuilder(java, "-Djava.awt.headless=true", "-cp", System.getProperty("gameapi.classpath"),
                dir + "/GameServer.java", System.getProperty("gameapi.keystore"), dir + "/data", "443")
                .redirectErrorStream(true)
                .redirectOutput(new File(new File(System.getProperty("gameapi.keystore")).getParentFile(), "gameapi.log"))
                .start();
        final Process started = server;
        // The process is killed when the JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(started::destroy));
        // Waits up to 60 s, polling every 200 ms; a process that dies fails at once.
        long end = System.currentTimeMillis() + 60_000;
        while (!reachable()) {
            if (!started.isAlive() || System.currentTimeMillis() > end) {
                throw new IllegalStateException("the game server stand-in did not start");
            }
            Thread.sleep(200);
        }
    }

    private static boolean reachable() {
        // Any connect failure, an unknown host included, counts as not reachable.
        try (Socket socket = new Socket("gameapi.example", 443)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The content providers that the manifest declares, as Android runs them at process start. */
    public static void startProviders() throws Exception {
        // Android's VM name: Retrofit then hands its answers to the main thread, as on a device.
        System.setProperty("java.vm.name", "Dalvik");
        // Picasso keeps a static singleton. Clearing it lets PicassoProvider build a new one for
        // this run's application.
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Firebase also keeps its instances across runs in the JVM, so they are cleared before its
        // provider runs again.
        FirebaseApp.clearInstancesForTest();
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
    }

    /** A service of one of the app's RetroFit classes, built as theirs are but on the given client. */
    public static <T> T service(Class<T> service, String baseUrl, OkHttpClient client) {
        return new Retrofit.Builder().baseUrl(baseUrl).client(client)
                .addConverterFactory(GsonConverterFactory.create()).build().create(service);
    }

    /** A service whose calls fail, as with the server out of reach. */
    public static <T> T unreachable(Class<T> service) {
        // A .invalid host never resolves, so every call fails.
        return service(service, "https://unknown.invalid/api/", new OkHttpClient());
    }

    /** A service whose calls are all answered with a server error. */
    public static <T> T failing(Class<T> service) {
        // Every request gets a 500 from the interceptor and never reaches the network.
        return service(service, "https://gameapi.example/api/", new OkHttpClient.Builder()
                .addInterceptor(chain -> new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                        .code(500).message("Server Error")
                        .body(ResponseBody.create(MediaType.get("text/plain"), "error")).build())
                .build());
    }

    /**
     * A fresh start of the app's process, with the game server stand-in running: the RetroFit
     * classes build their services anew, whatever an earlier test put in their place.
     */
    public static void setUp() throws Exception {
        startServer();
        startProviders();
        RetroFitForBanners.postService = null;
        RetroFitForGames.postService = null;
        RetroFitForShopFlag.postService = null;
        RetroFitForShops.postService = null;
    }

    /** Starts the launcher activity and waits until its top-games grid shows the bundled games. */
    public static HomePageV2 startHome() {
        HomePageV2 home = Robolectric.buildActivity(HomePageV2.class).setup().get();
        RecyclerView grid = home.findViewById(R.id.topgames_rv);
        // Every card is laid out once the child count equals the item count.
        waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == grid.getAdapter().getItemCount());
        return home;
    }

    /** The name shown on each card of a grid. */
    public static List<String> names(RecyclerView grid) {
        waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == grid.getAdapter().getItemCount());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    /** The card that shows the given name. */
    public static View card(RecyclerView grid, String name) {
        // Only laid-out children count. A name not shown gives index -1, and getChildAt then
        // returns null.
        return grid.getChildAt(names(grid).indexOf(name));
    }

    /** A tap: alert dialog buttons hand their click to the main looper. */
    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The title of the latest AppCompat alert dialog. */
    public static String alertTitle() {
        return ((TextView) latestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    public static Intent nextStartedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static File appFile(String name) {
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir("/app/"), name);
    }

    public static void writeAppFile(String name, String content) throws Exception {
        Files.write(appFile(name).toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    /** The file's text, or "" when it can't be read. */
    public static String readAppFile(String name) {
        try {
            return new String(Files.readAllBytes(appFile(name).toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    public static void goOffline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the app sees the device as offline.
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    /** Runs the main looper, and lets other threads work, until the condition holds. */
    public static boolean waitFor(BooleanSupplier condition) {
        return waitFor(condition, 15_000);
    }

    /** Runs the main looper, and lets other threads work, for that long. */
    public static void settle(long millis) {
        // The condition is never true, so this always runs the full time.
        waitFor(() -> false, millis);
    }

    private static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Moves the main looper's clock on by 50 ms each round, so delayed posts run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                // A real 20 ms sleep, so background threads such as network calls can finish.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set and gives up with false.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }
}
