package com.obmelor.jtls;

import java.io.IOException;
import java.util.List;

/**
 * Provides some information about the JTLS system that is based on environment
 * variables, e.g.:
 * <ul>
 * <li>The version of the JTLS system (JVERSION=11.2.0.0)
 * <li>The name of the database SID (TWO_TASK=devdb)
 * <li>The network reachability of the database
 * </ul>
 */
public class JtlsSystemInfo {

    /**
     * Read once at class load. If JVERSION is unset this is null, and getDatabaseVersion then
     * throws NullPointerException.
     */
    private static final String jVersion = System.getenv("JVERSION");
    /**
     * Filled in by getDatabaseVersion on its first call and reused after that.
     */
    private static String       jDatabaseVersion = null;
    
    /**
     * Stays empty until isDatabaseReachable fails, and is reset to empty when it succeeds.
     */
    private static String       errorMessage     = "";

    /**
     * The full version of the JTLS system that is pronounced the way it is
     * spelled.
     * 
     * @return the jtls version, e.g., 11.2.0.0
     */
    public static String getVersion() {
        return jVersion;
    }

    /**
     * The truncated version of the JTLS system that is only the first two
     * version numbers pronounced the way they are spelled, e.g., 11.2
     * 
     * @return the database spelled version
     */
    public static String getDatabaseVersion() {
        if(jDatabaseVersion == null) {
            int pos = jVersion.indexOf('.');
            pos = jVersion.indexOf('.', pos + 1);
            jDatabaseVersion = jVersion.substring(0, pos);
        }
        return jDatabaseVersion;
    }

    /**
     * The database SID is located in the environment variable TWO_TASK.
     * 
     * @return the database SID.
     */
    public static String getDatabaseSID() {
        return System.getenv("TWO_TASK");
    }

    /**
     * Check the reachability of the database by the name of the SID using
     * tnsping. If the check fails, the error message is set to the command
     * string.
     * 
     * @return true if SID found on network.
     * 
     */
    public static boolean isDatabaseReachable() {
        boolean reachable = false;
        String sid = getDatabaseSID();
        ProcessBuilder pb = new ProcessBuilder();
        pb.command("tnsping", sid);
        try {
            Process tnspingProcess = pb.start();
            // Blocks until tnsping exits. Only exit status 0 counts as reachable.
            int exitValue = tnspingProcess.waitFor();
            if(exitValue == 0) {
                reachable = true;
            }
        } catch(IOException | NullPointerException e) {
        } catch(InterruptedException e) {
            Thread.currentThread().interrupt();
        }

        // A failed start (also with TWO_TASK unset, when start meets the null SID) or an
        // interruption also leaves reachable false and ends up here.
        if(!reachable) {
            List<String> commandList = pb.command();
            StringBuffer commandBuffer = new StringBuffer();
            for(String token : commandList) {
                // The message lists the command as run, e.g. "tnsping devdb " with a trailing
                // space.
                commandBuffer.append(token + " ");
            }
            errorMessage = "The following command failed:\n" + commandBuffer.toString();
        } else {
            errorMessage = "";
        }
        
        return reachable;
    }

    /**
     * Retrieves the message generated on the last failure of the
     * <code>isDatabaseReachable</code> method.
     * 
     * @return a string represeting the last failure of isDatabaseReachable.
     */
    public static String getErrorMessage() {
        return errorMessage;
    }
}
