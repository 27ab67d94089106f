package com.selbero.azimov;

import com.selbero.azimov.model.XomoAPI;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Starts the stand-in server of stubs/server once per test JVM, on the port given as -Dstub.port
 * (used as it is when a server already listens there) or else on a free one, and points the app at it.
 */
public final class TestServer {
    private static int sPort;

    /**
     * Starts the server at most once per JVM; once sPort is set, later calls only point the app at
     * it again.
     */
    public static synchronized void ensure() throws Exception {
        if (sPort == 0) {
            int port = Integer.getInteger("stub.port", 0);
            // A given port that already has a listener is reused as it is; a given port with
            // nothing listening gets a new server on that same port.
            if (port == 0 || !isUp(port)) {
                if (port == 0) {
                    // Port 0 lets the system pick a free port, which the new server process is
                    // then told to bind.
                    try (ServerSocket free = new ServerSocket(0)) {
                        port = free.getLocalPort();
                    }
                }
                File dir = new File("stubs/server").getAbsoluteFile();
                String java = System.getProperty("java.home") + "/bin/java";
                Process process = new ProcessBuilder(java, new File(dir, "StubServer.java").getPath(),
                        String.valueOf(port), dir.getPath()).redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.DISCARD).start();
                // Ends the server process when the test JVM exits.
                Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
                // Waits up to 300 × 100 ms, about 30 seconds, for the port to accept connections.
                for (int i = 0; i < 300 && !isUp(port); i++) Thread.sleep(100);
                if (!isUp(port)) throw new IllegalStateException("stand-in server did not start");
            }
            sPort = port;
        }
        // Runs on every call, not only the first.
        XomoAPI.DEBUG_API_ROOT = root();
    }

    public static String root() {
        return "http://127.0.0.1:" + sPort + "/";
    }

    private static boolean isUp(int port) {
        try (Socket s = new Socket("127.0.0.1", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
