/*
 * Reads the JTLS address list from the data_site directory under the JGAME environment variable
 * and returns the first token of each line. A missing file is reported on stderr and read as empty
 * input, so the result is then an empty array.
 */
package com.obmelor.jtls.scenario;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class JtlsEmails {

    public String[] getEmailAddresses() {
        ArrayList<String> emailAddresses = new ArrayList<String>();    
        InputStream in = getJtlsAddressesFile();
        if(in != null) {
            try(BufferedReader br = new BufferedReader(new InputStreamReader(in))) {
                String line = br.readLine();
                while(line != null) {
                    String l = line.trim();
                    // Blank lines and lines starting with # are skipped.
                    if(l.length() != 0 && !l.startsWith("#")) {
                        StringTokenizer st = new StringTokenizer(l);
                        // Only the first whitespace-separated token is kept; the rest of the line
                        // is dropped.
                        String name = st.nextToken();
                        emailAddresses.add(name);
                    }
                    line = br.readLine();
                }
            } catch(IOException e) {
                e.printStackTrace();
            }
        }
        return emailAddresses.toArray(new String[0]);
    }

    public InputStream getJtlsAddressesFile() {
        String fileName = System.getenv("JGAME") + "/data_site/jtls_addresses";
        try {
            return new FileInputStream(fileName);
        } catch(FileNotFoundException e) {
            System.err.println("Could not open " + fileName);
        }
        // An empty stream lets the caller read normally and get no addresses.
        return new ByteArrayInputStream(new byte[] {});
    }
}
