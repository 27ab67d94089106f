package com.selbero.azimov;

import java.io.File;
import java.net.Socket;

/** Starts the stand-in server of stubs/server on port 8089 once per test JVM, unless one is already listening. */
public final class TestServer {
    public static final int PORT = 8089;
    private static Process sProcess;

    public static synchronized void ensure() throws Exception {
        if (isUp()) return;
        File dir = new File("stubs/server").getAbsoluteFile();
        String java = System.getProperty("java.home") + "/bin/java";
        sProcess = new ProcessBuilder(java, new File(dir, "StubServer.java").getPath(), String.valueOf(PORT), dir.getPath())
                .inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(sProcess::destroy));
        for (int i = 0; i < 300 && !isUp(); i++) Thread.sleep(100);
        if (!isUp()) throw new IllegalStateException("stand-in server did not start");
    }

    private static boolean isUp() {
        try (Socket s = new Socket("127.0.0.1", PORT)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
