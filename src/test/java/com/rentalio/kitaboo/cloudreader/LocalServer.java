package com.rentalio.kitaboo.cloudreader;

import org.junit.rules.ExternalResource;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/**
 * Runs the local server replacement (stubs/server/server.py) on the port that R.string.server_pointing
 * names (the build's server.port setting), for the tests (as a @ClassRule) and the start command.
 */
public class LocalServer extends ExternalResource {

    public static final String PORT = System.getProperty("server.port", "18080");
    public static final String ROOT = "http://127.0.0.1:" + PORT + "/";
    private Process mProcess;

    @Override
    public void before() throws Exception {
        mProcess = new ProcessBuilder("python3", "stubs/server/server.py", "--port", PORT, "--quiet")
                .directory(new File(System.getProperty("user.dir"))).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(mProcess.getInputStream(), StandardCharsets.UTF_8));
        for (String line = out.readLine(); line != null; line = out.readLine()) {
            if (line.startsWith("listening on"))
                return;
        }
        throw new IllegalStateException("the local server did not start");
    }

    @Override
    public void after() {
        mProcess.destroy();
    }

    /** Calls one of the server's test-control paths and returns its answer. */
    public static String call(String method, String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(ROOT + path).openConnection();
        connection.setRequestMethod(method);
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return in.hasNext() ? in.next() : "";
        }
    }
}
