package com.rallanix.art.common;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * This is a replacement for java.io.BufferedReader which as the added functionality of file seeks and file length determination.
 */

public class KEG_RandomAccessReader {
    //**************************************************************************
    // IDENTIFICATION
    //**************************************************************************
    public static String ID = "@(#) $Header: /aimcvs/root/keg/com/rallanix/art/common/KEG_RandomAccessReader.java,v 1.3 2005/05/17 07:24:53 qinwei Exp $";
    public static String MAINT = "@(#) 1-36256113,1-54954674";

    // COMPONENTS
    //-------------------------------------------------------------------------
    private final static int DEFAULT_BUFFER_SIZE = 8192;
    private int bufferSize;
    private byte[] buffer = null;
    private byte[] line = null;
    private String filename;
    private RandomAccessFile randomfile;
    private long filePointer = 0; // the file position of the start of the buffer
    private long currentPointer = 0;
    private int iBuffer = 0; // the current position within the memory bufffer
    private int cbBuffer = 0; // how much valid data the buffer actually contains.
    private boolean eof = false;
    private boolean filled = false;
    private KEG_Parent parent;
    //**************************************************************************
    // CONSTRUCTORS
    //**************************************************************************

    public KEG_RandomAccessReader(String name) throws IOException {
        this(name, DEFAULT_BUFFER_SIZE);
    }

    public KEG_RandomAccessReader(String name, int inpBufferSize) throws IOException {
        bufferSize = inpBufferSize;
        line = new byte[bufferSize];
        buffer = new byte[bufferSize];
        randomfile = new RandomAccessFile(name, "r");
        parent = KEG_InstanceManager.getContext();
    }

    //**************************************************************************
    // METHODS
    //**************************************************************************

    public void close() throws IOException {
        randomfile.close();
    }

    //** fill()
    //*****************************************************************
    private void fill() throws IOException {
        int n = 0;
        filePointer = randomfile.getFilePointer();
        do {
            n = randomfile.read(buffer);
        } while (n == 0);
        cbBuffer = n;
        iBuffer = 0;
    }

    public long getFilePointer() throws IOException {
        return currentPointer;
    }

    public long length() throws IOException {
        return randomfile.length();
    }


    //** readLine()
    //*****************************************************************
    public String readLine() throws IOException, UnsupportedEncodingException {

        try {
            int idx = 0;
            boolean cr = false;
            boolean lf = false;

            search:
            while (true) {
                // if no more data, then see if we can fill it
                if (iBuffer >= cbBuffer) fill();
                // if no more data, they we have hit end of file.
                if (iBuffer >= cbBuffer) break;


                // Found what appears to be a line, so let's search for
                // the terminators.
                while (true) {
                    // if no data, then go back and see if we can fill it.
                    if (iBuffer >= cbBuffer) continue search;

                    if (buffer[iBuffer] == 13) {
                        cr = true; // flag that a CR has been found.
                        iBuffer++; // swallow the character.
                    }// if ( buffer[iBuffer] = 13)
                    else if (buffer[iBuffer] == 10) {
                        lf = true; // flag that a LF has been found
                        cr = false;
                        iBuffer++; // swallow the character
                        // we only look for a line when we have crlf, or lf, so
                        // rip out of this inner loop.
                        break;
                    }// else if (buffer[iBuffer] = 10)
                    else // Otherwise, keep eating data
                    {
                        // a line longer than the line buffer: double the line buffer
                        if (idx + 2 > line.length) line = Arrays.copyOf(line, line.length * 2);
                        if (cr)   // if we previously swallowed a CR, put it back into the stream.
                        {
                            line[idx++] = 13;
                            cr = false;
                        }// if (cr)
                        line[idx++] = buffer[iBuffer++]; // copy the byte into the line
                    }
                } // while (true)

                // a line terminator has been found
                break;
            } // while(true)

            String nextLine = null;

            // it's possible to get an lf by itself which will result in a null line by convention.
            // Without an lf, end of file was reached and nothing is returned.
            if ((idx != 0) && lf) {
                nextLine = new String(line, 0, idx);

                // We want to determine that we have successfully read an entire line.
                currentPointer = filePointer + iBuffer;
            }
            return nextLine;

        }

        catch (Exception ie) {
            parent.putStackTrace(ie);
        }
        return null;
    }// readLine()


    //** ready()
    //*****************************************************************

    /*
     * Returns true when buffered data is available, refilling the
     * buffer from the file first if it has been consumed.
     */
    public boolean ready() throws IOException {

        if (iBuffer < cbBuffer) return true;

        // try to fill the thing...
        fill();

        // any data available? then definitely we are ready.
        if (iBuffer < cbBuffer) return true;

        return false;

    }

    public void seek(long pos) throws IOException {
        randomfile.seek(pos);
        currentPointer = pos;
        fill();
    }
}
