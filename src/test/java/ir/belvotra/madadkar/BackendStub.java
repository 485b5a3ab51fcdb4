/*
 * Keeps a single server process in a static field, so at most one runs at a time. start stops any
 * earlier process and then launches the server source file with the JVM that runs the tests. It
 * blocks until the process has printed its ready line and a socket connection to the port
 * succeeds. It fails if the process exits or 20 seconds pass. A shutdown hook ends the process
 * when the test JVM exits.
 */
package ir.belvotra.madadkar;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Runs the backend stand-in (stubs/server/BackendServer.java) as its own process on
 * stubs/server/data.json and port 18443, the port the string resource url names. Each start gives
 * a fresh server, so every test begins on the file's data.
 */
public class BackendStub {

    static final int PORT = 18443;
    private static Process process;

    static {
        Runtime.getRuntime().addShutdownHook(new Thread(BackendStub::stop));
    }

    public static synchronized void start() {
        // The old server is stopped first, so it releases the port before the new one binds to it.
        stop();
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        // C1 only: the source launch compiles the server on each start, about twice as fast this way.
        ProcessBuilder builder = new ProcessBuilder(java, "-XX:TieredStopAtLevel=1", "-cp", "target/server-lib/json.jar",
                "stubs/server/BackendServer.java", "stubs/server/data.json", String.valueOf(PORT));
        builder.directory(new File(System.getProperty("user.dir")));
        builder.redirectErrorStream(true);
        final CountDownLatch ready = new CountDownLatch(1);
        try {
            process = builder.start();
            // The pump holds this local reference, because stop can set process to null while the
            // pump is still reading.
            final Process started = process;
            // Each line of the server's merged output is echoed with a prefix; the ready line
            // counts the latch down, and the thread ends when the output closes.
            Thread pump = new Thread(() -> {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(started.getInputStream(), StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = in.readLine()) != null) {
                        System.out.println("[backend] " + line);
                        if (line.startsWith("BackendServer listening on")) ready.countDown();
                    }
                } catch (IOException ignored) {
                }
            });
            pump.setDaemon(true);
            pump.start();
            long end = System.currentTimeMillis() + 20000;
            // The ready line alone is not enough: the loop polls every 100 ms until the port also
            // accepts a connection.
            while (!ready.await(100, TimeUnit.MILLISECONDS) || !accepts()) {
                if (!started.isAlive() || System.currentTimeMillis() > end) {
                    throw new IllegalStateException("backend stand-in did not start on port " + PORT);
                }
            }
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("backend stand-in did not start", e);
        }
    }

    public static synchronized void stop() {
        if (process == null) return;
        process.destroy();
        try {
            // destroy only asks the process to end; if it is still running after 5 seconds, it is
            // killed and waited for.
            if (!process.waitFor(5, TimeUnit.SECONDS)) process.destroyForcibly().waitFor();
        } catch (InterruptedException ignored) {
        }
        process = null;
    }

    /**
     * accepts opens a connection and closes it at once; a refused connection returns false.
     */
    private static boolean accepts() {
        try (Socket socket = new Socket("localhost", PORT)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
