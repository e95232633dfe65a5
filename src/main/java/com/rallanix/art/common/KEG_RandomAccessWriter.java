package com.rallanix.art.common;

import java.io.IOException;

/**
 * This is interface similar to java.io.BufferedWriter which provides an an interface to a concrete implementation of a random
 * access file.<p>
 * <p/>
 */

public interface KEG_RandomAccessWriter {

    public void close() throws IOException;

    public void flush() throws IOException;

    public void newLine() throws IOException;

    public void write(String s) throws IOException;

}
