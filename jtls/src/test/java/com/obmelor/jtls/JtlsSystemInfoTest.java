/*
 * Checks what JtlsSystemInfo reports about the environment: the version strings, the database
 * name, and whether that name resolves. The resolution check is driven by rewriting the names file
 * under TNS_ADMIN between calls. The last part runs a one-class source file in a child JVM with
 * the same class path, so that it can see a changed environment.
 */
package com.obmelor.jtls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Runs with JVERSION=6.1.0.0, TWO_TASK=devdb and stubs/ on the PATH.
 */
public class JtlsSystemInfoTest {

    @Test
    public void versionsAndDatabaseReachability() throws Exception {
        assertEquals("6.1.0.0", JtlsSystemInfo.getVersion());
        assertEquals("6.1", JtlsSystemInfo.getDatabaseVersion());
        assertEquals("devdb", JtlsSystemInfo.getDatabaseSID());

        // TNS_ADMIN must be set for the run, and mkdirs creates its folder when it is missing.
        File tnsnames = new File(System.getenv("TNS_ADMIN"), "tnsnames.ora");
        tnsnames.getParentFile().mkdirs();
        // The file lists only another name, so the lookup of devdb is expected to fail, and the
        // failing command is expected as the error message.
        Files.write(tnsnames.toPath(), "proddb = (DESCRIPTION = (ADDRESS = (HOST = localhost)))\n".getBytes());
        assertFalse(JtlsSystemInfo.isDatabaseReachable());
        assertEquals("The following command failed:\ntnsping devdb ", JtlsSystemInfo.getErrorMessage());

        // An entry for devdb that spans two lines is expected to resolve, and the error message is
        // then empty.
        Files.write(tnsnames.toPath(), "devdb =\n  (DESCRIPTION = (ADDRESS = (HOST = localhost)))\n".getBytes());
        assertTrue(JtlsSystemInfo.isDatabaseReachable());
        assertEquals("", JtlsSystemInfo.getErrorMessage());

        // with TWO_TASK unset the database is not reachable
        File reach = new File(tnsnames.getParentFile(), "Reach.java");
        Files.write(reach.toPath(), ("public class Reach { public static void main(String[] a) {"
                + " System.out.print(com.obmelor.jtls.JtlsSystemInfo.isDatabaseReachable()); } }").getBytes());
        ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"), reach.getPath());
        pb.environment().remove("TWO_TASK");
        Process p = pb.start();
        // The child prints the boolean with no newline, so its whole output must be exactly false.
        assertEquals("false", new String(p.getInputStream().readAllBytes()));
        assertEquals(0, p.waitFor());
    }
}
