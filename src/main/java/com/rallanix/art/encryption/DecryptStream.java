/*
 * Reads an encrypted file line by line and decrypts it as it goes. The constructor checks the
 * 12-byte header and leaves continue_key at the keystream state for the first data byte. readLine
 * fills a growable buffer from the file, decrypts each new chunk in place and splits it on the
 * platform line separator. getPosition records where the last returned line started, and
 * setPosition seeks back there and replays the keystream to that offset, so reading resumes at
 * that line. After close, readLine and setPosition throw.
 */
package com.rallanix.art.encryption;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class DecryptStream extends Encrypt {
		public static String ID = "@(#) $Header: /aimcvs/root/keg/com/rallanix/art/encryption/DecryptStream.java,v 1.1.1.1 2004/09/03 16:36:44 devuser Exp $";
		public static String MAINT = "@(#) 862.006,1-504Q9,1-51352,862.008,1-5I7HT";
		/**
		 * Default starting buffer size; readLine doubles the buffer whenever a single line fills
		 * it.
		 */
		private final static int BUFSZ = 5 * 1024;
		private RandomAccessFile in = null;
		private String filename = null;
		/**
		 * Set once the header is verified and not cleared by close, so the counters stay readable
		 * after close; in_open is what close clears and what readLine and setPosition check.
		 */
		private boolean in_valid = false;
		private boolean in_open = false;
		/**
		 * Bytes read into the buffer, header excluded; getByteCount subtracts the bytes still
		 * unread in the buffer.
		 */
		private long byte_count = 0;
		private long line_count = 0;
		/**
		 * Decrypted data lives in buffer[bufcur, bufend): bufcur is the start of the next line to
		 * return and bufend the end of the bytes read so far; eof records that the last read hit
		 * end of file.
		 */
		private byte[] buffer;
		private boolean eof = false;
		private int bufcur = 0;
		private int bufend = 0;
		/**
		 * Offsets are counted from the first data byte after the header: next_line_offset is where
		 * the next line starts and current_line_offset where the line last returned started, which
		 * getPosition reports.
		 */
		private int next_line_offset = 0;
		private int current_line_offset = 0;
		/**
		 * Block offsets equal the header length, 12; current_block_key is the keystream state for
		 * the data byte at that offset, the point setPosition replays from.
		 */
		private long next_block_offset = 12;
		private long current_block_offset = 12;
		private int current_block_key = 0;

		public DecryptStream (String fileName)
			throws java.io.FileNotFoundException,
			java.io.IOException,
			DecryptionInvalidException {

			this(fileName, BUFSZ);
			}

		/**
		 * Opens fileName, verifies the header and positions the keystream at the first data byte;
		 * if a check fails after opening, the file is closed before the exception propagates.
		 */
		public DecryptStream (String fileName, int bufferSize)
			throws java.io.FileNotFoundException,
			java.io.IOException,
			DecryptionInvalidException {

			File file = new File(fileName);
			if (!file.exists()) {
				throw new java.io.FileNotFoundException(file.getName() + " " +
					"(The system cannot find the file specified)");
				}

			filename = new String(fileName);
			// The buffer must hold the 12-byte header, so smaller sizes are raised; e.g.
			// bufferSize 4 gives a 12-byte buffer.
			int bufsz = bufferSize > 12 ? bufferSize : 12;
			buffer = new byte[bufsz];

			in = new RandomAccessFile(fileName, "r");
			try {
				if (in.read(buffer, 0, 12) != 12) {
					try {
						in.close();
						} catch (Exception e) {}
					throw new DecryptionInvalidException(
						"Incomplete header for" + filename);
					}
				} catch (java.io.IOException e) {
				try {
					in.close();
					} catch (Exception e1) {}
				throw e;
				}
			// Bytes 8-11 form a little-endian key; each byte is masked after shifting so sign
			// extension of a negative byte cannot spill into other byte lanes.
			file_continue_key = (0xff & (int) buffer[8]
				| (0xff00 & (int) buffer[9] << 8)
				| (0xff0000 & (int) buffer[10] << 16)
				| (0xff000000 & (int) buffer[11] << 24));
			try {
				// decrypt_start checks the encrypted signature and returns the key for data byte
				// 12; it also zeroes the header bytes, and since bufend stays 0 the first readLine
				// fill overwrites them.
				continue_key = decrypt_start(buffer, 12);
				} catch (DecryptionInvalidException ex) {
				try {
					in.close();
					} catch (Exception e1) {}
				throw ex;
				}
			current_block_offset = 12;
			next_block_offset = 12;
			current_block_key = this.continue_key;
			in_valid = true;
			in_open = true;
			}

		public void close ()
			throws java.io.IOException {
			// Closing twice is harmless: the second call returns here.
			if (!in_open) {
				return;
				}
			in_open = false;
			in.close();
			}

		public long getByteCount ()
			throws DecryptionInvalidException {
			if (!in_valid) {
				throw new DecryptionInvalidException(
					"Attempt to use invalid file " + filename);
				}
			// Bytes handed out by readLine, separators included; e.g. 100 bytes read with bufcur
			// 40 and bufend 100 gives 100 - 60 = 40.
			return (byte_count - (bufend - bufcur));
			}

		public long getLineCount ()
			throws DecryptionInvalidException {
			if (!in_valid) {
				throw new DecryptionInvalidException(
					"Attempt to use invalid file " + filename);
				}
			return line_count;
			}

		/**
		 * Returns the form <blockOffset,lineOffset,key>, e.g. <12,40,K> after returning a line
		 * that starts 40 bytes into the data; setPosition parses this form.
		 */
		public String getPosition ()
			throws DecryptionInvalidException {
			if (!in_valid) {
				throw new DecryptionInvalidException(
					"Attempt to use invalid file " + filename);
				}
			return new String("<" + current_block_offset + ","
				+ current_line_offset + "," + this.current_block_key
				+ ">");
			}

		/**
		 * Returns the next line without its separator, decoded with the platform default charset,
		 * or throws EOFException once the file is exhausted and every buffered byte has been
		 * returned.
		 */
		public String readLine ()
			throws java.io.IOException,
			java.io.EOFException, DecryptionInvalidException {
			String rtnval = null;
			if (!in_open) {
				throw new DecryptionInvalidException(
					"Attempt to use invalid file " + filename);
				}

			while (true) {
				while ((bufcur < bufend)
					|| (!eof)) {
					// Fill the free tail until the buffer is full or the file ends; each chunk is
					// decrypted in place at its own offset with the running key, so the keystream
					// stays in file order whatever the chunk sizes.
					while (!eof && bufend < (buffer.length)) { // try to read
						int rtemp = in.read(buffer, bufend,
							(buffer.length) - bufend);
						if (rtemp == -1) {
							eof = true;
							} else {
							this.continue_key =
								Encrypt.decrypt_continue(buffer, rtemp,
								this.continue_key, bufend);
							bufend += rtemp;
							byte_count += rtemp;
							}
						}
					// For a two-character separator the scan stops one byte early so buffer[tcur +
					// 1] stays in valid data; e.g. with bufend 10, tcur runs to 8, and a first
					// separator byte in the last slot is rescanned after the next fill.
					int btemp = bufend + 1 - CRLF.length();
					for (int tcur = bufcur; tcur < btemp; tcur++) {
						// Only the exact platform separator ends a line; a lone LF does not when
						// the separator is CR LF.
						if (((buffer[tcur])
							== CRLF.charAt(0))
							&& ((CRLF.length() == 1)
								|| ((buffer[tcur + 1])
									== CRLF.charAt(1)))) {
							line_count++;
							rtnval = new String(
								buffer, bufcur,
								tcur - bufcur);
							// next_line_offset moves past the line and its separator, e.g. from 0
							// to 7 for a 5-byte line with a 2-byte separator.
							this.current_line_offset =
								this.next_line_offset;
							this.next_line_offset += 
								tcur
								+ CRLF.length()
								- bufcur;
							bufcur = tcur + CRLF.length();
							return rtnval;
							}
						}
					// Trailing bytes with no separator at end of file form the last line.
					if (eof && (bufcur < bufend)) {
						line_count++;
						rtnval = new String(
							buffer, bufcur,
							bufend - bufcur);
						this.current_line_offset =
							this.next_line_offset;
						this.next_line_offset += 
							bufend
							- bufcur;
						bufcur = bufend;
						return rtnval;
						}
					// A full buffer with no separator after its first byte holds one partial line,
					// so it doubles, e.g. 5120 bytes to 10240.
					if (bufcur == 0 && bufcur < bufend && !eof) {
						byte[] newbuffer =
							new byte[buffer.length * 2];
						System.arraycopy(
							buffer, 0, newbuffer, 0, buffer.length);
						buffer = newbuffer;
						}
					// Slide the unread tail to the front so the next fill can append after it.
					if (bufcur > 0) {
						System.arraycopy(
							buffer, bufcur, buffer, 0,
							bufend - bufcur);
						bufend -= bufcur;
						bufcur = 0;
						}
					}
				// eof is cleared so a later call tries the file again instead of relying on this
				// end of file.
				this.current_line_offset = this.next_line_offset;
				eof = false;
				throw new java.io.EOFException(
					"End of file for " + filename);
				}
			}

		/**
		 * True when unread decrypted bytes remain or the file pointer is short of the file length;
		 * it does not check that those bytes complete a line.
		 */
		public boolean ready ()
			throws java.io.IOException {
			int ret_val = 0;
			if (bufcur < bufend) {
				ret_val = 1;
				} else {
				long fileLength = in.length();
				ret_val = in.getFilePointer() < fileLength ? 1 : 0;
				}
			return (ret_val != 0) ? true : false;
			}

		/**
		 * A null or empty position rewinds to the first data byte; otherwise position must be in
		 * getPosition's form.
		 */
		public void setPosition (String position)
			throws java.io.IOException, DecryptionInvalidException {
			if (!in_open) {
				throw new DecryptionInvalidException(
					"Attempt to use invalid file " + filename);
				}

			if ((position == null) || (position.length() == 0))		{	// restart from beginning of file
				// Rewinding repeats the header check and resets the buffer and line offsets.
				in.seek(0);
				in.read(buffer,0,12);
				this.continue_key = Encrypt.decrypt_start(buffer, 12);
				eof = false;
				bufcur = 0;
				bufend = 0;
				next_line_offset=0;
				current_line_offset=0;
				current_block_offset = 12;
				next_block_offset = 12;
				current_block_key = this.continue_key;
				return;
				}

			int i, j = -1;
			long actual_block_offset=-1;
			int actual_line_offset=-1;
			int actual_current_block_key=-1;
			// j becomes -1 as soon as a ',' or the closing '>' cannot be found, which skips the
			// later steps and reaches the exception at the end; a non-numeric field throws
			// NumberFormatException from the parse call.
			if (((i = position.indexOf('<') + 1) != -1)
				&& ((j = position.indexOf(',', i)) != -1)) {
				actual_block_offset =
					Long.parseLong(position.substring(i, j));
				}
			if ((i != -1)
				&& (j != -1)) {
				i = j + 1;
				if ((j = position.indexOf(',', i + 1)) != -1) {
					actual_line_offset =
						Integer.parseInt(position.substring(i, j));
					}
				}
			if ((i != -1)
				&& (j != -1)) {
				i = j + 1;
				if ((j = position.indexOf('>', i + 1)) != -1) {
					actual_current_block_key =
						Integer.parseInt(position.substring(i, j));
					}
				}
			if ((i != -1)
				&& (j != -1)) {
				// The key sequence does not depend on the data, so throwaway bytes can replay one
				// key step per skipped byte; e.g. <12,40,K> seeks to byte 52 and advances K 40
				// times, so the next byte decrypts as on the first pass.
				in.seek(actual_block_offset + actual_line_offset);
				current_line_offset  = actual_line_offset;
				next_line_offset  = actual_line_offset;
				current_block_key = actual_current_block_key;
				continue_key               = actual_current_block_key;
				if (actual_line_offset > 0) {
					int skip_size = 8;
					byte empty_bytes[] = new byte[skip_size];
					// Advance in rounds of at most 8 bytes; e.g. offset 20 gives rounds of 8, 8
					// and 4.
					for (int k=0, round; k < actual_line_offset; k+=skip_size) {
						round = (skip_size < (actual_line_offset - k)
									? skip_size
									: (actual_line_offset -k));
						continue_key = Encrypt.decrypt_continue(empty_bytes,round, continue_key);
						}
					empty_bytes = null;
					}
				// Drop buffered data so the next readLine refills from the new file pointer.
				bufcur = 0;
				bufend = 0;
				eof                  = false;
				return;
				}
			throw new DecryptionInvalidException("Invalid " +
				position + " passed to setPosition for " +
				filename);
			}
	}
