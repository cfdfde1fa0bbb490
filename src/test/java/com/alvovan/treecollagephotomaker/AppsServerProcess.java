/*
 * Starts a test server for promoted apps as a separate Java process that runs a single-file source
 * program. First it writes the apps to serve into a tab-separated file in the given folder. The
 * constructor blocks until the process prints its first line, and fails unless that line is
 * "ready"; stop ends the process and waits for it to exit.
 */
package com.alvovan.treecollagephotomaker;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * Runs stubs/AppsServer.java in its own process as apps.example, serving the apps given.
 */
class AppsServerProcess {
    private final Process process;

    /** Each app is "package\tname"; all share one icon, a 48 px PNG. */
    AppsServerProcess(File folder, String... apps) throws Exception {
        File appsFile = new File(folder, "apps.tsv");
        StringBuilder lines = new StringBuilder();
        for (String app : apps) {
            // Each line gains a third column naming the shared icon, so "com.example.one\tOne"
            // becomes "com.example.one\tOne\ticon.png".
            lines.append(app).append("\ticon.png\n");
        }
        Files.write(appsFile.toPath(), lines.toString().getBytes(StandardCharsets.UTF_8));
        Files.copy(Paths.get("src/main/res/drawable/gift.png"), new File(folder, "icon.png").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        // Error output is merged into standard output, so if the start fails its message becomes
        // the first line read and appears in the exception.
        process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "stubs/AppsServer.java", "target/apps-server.p12", "changeit", appsFile.getPath())
                .redirectErrorStream(true).start();
        // readLine blocks until the server writes a line; if the process exits without output,
        // line is null and the check below fails.
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        if (!"ready".equals(line)) {
            process.destroy();
            throw new IllegalStateException("apps server did not start: " + line);
        }
    }

    void stop() throws InterruptedException {
        process.destroy();
        process.waitFor();
    }
}
