package com.novell.application.tomcat.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs a program the way a user does: a child java with the build's classpath. The arguments are
 * JVM options, the main class and its arguments; the result is what it printed.
 */
class Programs
{
    static String run(String... command) throws Exception
    {
        List<String> line = new ArrayList<String>();
        line.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        line.add("-cp");
        line.add(String.join(File.pathSeparator, "target/classes", "target/lib/*", "target/test-classes"));
        line.addAll(Arrays.asList(command));
        File log = File.createTempFile("program", ".log");
        log.deleteOnExit();
        Process process = new ProcessBuilder(line).redirectErrorStream(true).redirectOutput(log).start();
        boolean ended = process.waitFor(60, TimeUnit.SECONDS);
        process.destroyForcibly();
        String output = Files.readString(log.toPath());
        assertTrue("still running after 60 s: " + output, ended);
        assertEquals(output, 0, process.exitValue());
        return output;
    }
}
