package com.obmelor.util;

import java.io.File;

/**
 * A file whose path is given as its segments.
 */
public class JFile extends File {
    private static final long serialVersionUID = 3487495895819393L;

    public JFile(String[] parts) {
        super(String.join(File.separator, parts));
    }

    public JFile(File parent, String[] parts) {
        super(parent, String.join(File.separator, parts));
    }
}
