/*
 * Provides the stream cipher for the encrypted file format, plus hex conversion helpers. A 12-byte
 * header holds a little-endian starting key in bytes 0-3 and SIGNATURE_TEXT encrypted in bytes
 * 4-7; encrypt_start also writes its final key to bytes 8-11. The keystream takes one crc step
 * over GENERATE_TEXT per data byte, and each byte is XORed with bits 16-23 of the new key, so
 * encryption and decryption are the same operation. Each cipher routine returns the key for the
 * next byte, which lets a file be processed in chunks; the instance fields hold that state for
 * subclasses such as DecryptStream.
 */
package com.rallanix.art.encryption;

import java.util.Date;

public class Encrypt {
		public static String ID =
			"@(#) $Header: /aimcvs/root/keg/com/rallanix/art/encryption/Encrypt.java,v 1.1.1.1 2004/09/03 16:36:45 devuser Exp $";
		public static String MAINT = "@(#) KEG200,1-504Q9";
		/**
		 * The platform's line separator, which DecryptStream uses as its line terminator.
		 */
		static final String CRLF = System.getProperty("line.separator");
		/**
		 * Fed to crc by crc_random to step the seed.
		 */
		public final static byte [] ZERO_BYTES = new byte [] {0x00, 0x00, 0x00, 0x00};
		public final static byte [] GENERATE_TEXT = new byte [] {'C', 'A', 'N', 'D'};
		public final static byte [] SIGNATURE_TEXT = new byte [] {'G', 'O', 'O', 'D'};
// members
	int file_continue_key;
	/**
	 * continue_key is the keystream state for the next data byte; file_continue_key receives
	 * header bytes 8-11.
	 */
	int continue_key;

//methods
		static int crc (byte[] buffer, int count, int init_value) {
			// Table-driven byte-wise update starting from init_value, with no final inversion:
			// each step indexes crc32tab by the low byte of value XOR the data byte and XORs in
			// value shifted right 8 bits. The & 0xFF discards sign extension from negative bytes,
			// so the index is always 0-255; only the first count bytes are read.
			int i, j;
			i = 0;
			int value = init_value;
			for (i = 0; i < count; i++) {
				j = (value ^ buffer[i]) & 0xFF;
				value = crc32tab[j]
					^ (value >>> 8 & 0x00FFFFFF);
				}
			return value;
			}

		/**
		 * Generator state shared by all callers; 0 means not yet seeded.
		 */
		private static int crc_seed = 0;
		static int crc_random () {
			if (crc_seed == 0) {
				// Seeding from the CRC of the current date and time text happens on the first call
				// or whenever the state is 0; each call then steps the state over four zero bytes
				// and returns the next value.
				String dateString = new Date().toString();
				crc_seed = crc(dateString.getBytes(), dateString.length(),
					0xFFFFFFFF);
				}
			crc_seed = crc(ZERO_BYTES, ZERO_BYTES.length, crc_seed);
			return crc_seed;
			}

		public static int decrypt_continue (
			byte[] buffer, int buffer_length,
			int continue_key) {
			return decrypt_continue(buffer, buffer_length, continue_key, 0);
			}

		/**
		 * Processes buffer_length bytes from offset, stepping the key once per byte. Since the key
		 * sequence depends only on the starting key and byte count, decrypting 5 bytes and then 3
		 * from the returned key matches one 8-byte call.
		 */
		public static int decrypt_continue (
			byte[] buffer, int buffer_length,
			int continue_key, int offset) {
			for (int i = offset, end = buffer_length + offset; i < end; i++) {
				continue_key =
					Encrypt.crc(GENERATE_TEXT, GENERATE_TEXT.length,
					continue_key);
				buffer[i] ^= (0xFF & (continue_key >>> 16));
				}
			return continue_key;
			}

		/**
		 * Verifies the header at the front of buffer and decrypts any bytes after it, returning
		 * the key for the next byte; throws if buffer_length is under 12 or the signature does not
		 * match.
		 */
		public static int decrypt_start (byte[] buffer, int buffer_length)
			throws DecryptionInvalidException {
			if (buffer_length < 12) {
				throw new DecryptionInvalidException(
					"Buffer too short for valid decryption");
				}
			int continue_key = 0;

			continue_key = 
				((int) buffer[0] & 0xFF)
				+ (((int) buffer[1] << 8) & 0xFF00)
				+ (((int) buffer[2] << 16) & 0xFF0000)
				+ (((int) buffer[3] << 24) & 0xFF000000);
			// Bytes 4-7, decrypted with the first four key steps, must equal SIGNATURE_TEXT; the
			// wrong file or a damaged start fails here.
			for (int i = 4; i < 8; i++) {
				continue_key =
					crc(GENERATE_TEXT, GENERATE_TEXT.length,
					continue_key);
				if ((0xFF & ((int) buffer[i] ^ (continue_key >>> 16)))
					!= (0xFF & (int) SIGNATURE_TEXT[i - 4])) {
					throw new DecryptionInvalidException(
						"Buffer does not contain encrypted data");
					}
				}
			// The header is cleared in the caller's buffer. Bytes 8-11 take no key step, so the
			// data keystream follows directly from the fourth signature step.
			for (int i = 0; i < 12 && i < buffer_length; i++) {
				buffer[i] = 0;
				}
			for (int i = 12; i < buffer_length; i++) {
				continue_key =
					crc(GENERATE_TEXT, GENERATE_TEXT.length,
					continue_key);
				buffer[i] ^= (0xFF & (continue_key >>> 16));
				}
			return continue_key;
			}

		public static int encrypt_continue (
			byte[] buffer, int buffer_length,
			int continue_key) {
			return encrypt_continue(buffer, buffer_length, continue_key, 0);
			}

		/**
		 * XOR is its own inverse, so encryption delegates to decryption.
		 */
		public static int encrypt_continue (
			byte[] buffer, int buffer_length,
			int continue_key, int offset) {
			return decrypt_continue(buffer, buffer_length, continue_key,
				offset);
			}

		/**
		 * For appending: buffer must be exactly a 12-byte header. The signature is checked as in
		 * decrypt_start, without changing the buffer, and the key in bytes 8-11 is returned so new
		 * data continues the keystream.
		 */
		public static int encrypt_resume (byte[] buffer, int buffer_length)
			throws EncryptionInvalidException {
			if (buffer_length != 12) {
				throw new EncryptionInvalidException(
					"Buffer length invalid for resumption of encryption");
				}
			int continue_key = 
				((int) buffer[0] & 0xFF)
				+ (((int) buffer[1] << 8) & 0xFF00)
				+ (((int) buffer[2] << 16) & 0xFF0000)
				+ (((int) buffer[3] << 24) & 0xFF000000);

			for (int i = 4; i < 8; i++) {
				continue_key =
					crc(GENERATE_TEXT, GENERATE_TEXT.length,
					continue_key);
				if ((0xFF & ((int) buffer[i] ^ (continue_key >>> 16)))
					!= (0xFF & (int) SIGNATURE_TEXT[i - 4])) {
					throw new EncryptionInvalidException(
						"Buffer does not contain encrypted data");
					}
				}
			continue_key = 
				((int) buffer[8] & 0xFF)
				+ (((int) buffer[9] << 8) & 0xFF00)
				+ (((int) buffer[10] << 16) & 0xFF0000)
				+ (((int) buffer[11] << 24) & 0xFF000000);
			return continue_key;
			}

		/**
		 * Builds a header in place and encrypts any bytes after byte 12 in the same buffer,
		 * returning the key for the next byte; buffer_length under 12 throws.
		 */
		public static int encrypt_start (byte[] buffer, int buffer_length)
			throws EncryptionInvalidException {
			if (buffer_length < 12) {
				throw new EncryptionInvalidException(
					"Buffer too short for valid encryption");
				}
			// The random starting key is written little-endian, e.g. 0x11223344 becomes bytes 44
			// 33 22 11.
			int continue_key = crc_random();
			for (int i = 0; i < 4; i++) {
				buffer[i] = (byte)
					(0xFF & (continue_key >>> i * 8));
				}
			// The signature is encrypted with the first four key steps, matching the check in
			// decrypt_start.
			for (int i = 0; i < 4; i++) {
				continue_key =
					crc(GENERATE_TEXT, GENERATE_TEXT.length,
					continue_key);
				buffer[4 + i] = (byte)
					(0xFF & ((SIGNATURE_TEXT[i]) ^ (continue_key >>> 16)));
				}
			for (int i = 12; i < buffer_length; i++) {
				continue_key =
					crc(GENERATE_TEXT, GENERATE_TEXT.length,
					continue_key);
				buffer[i] ^= (0xFF & (continue_key >>> 16));
				}
			// Written after the data loop, so bytes 8-11 hold the key after the last encrypted
			// byte, which encrypt_resume returns.
			for (int i = 0; i < 4; i++) {
				buffer[8 + i] = (byte)
					(0xFF & (continue_key >>> i * 8));
				}
			return continue_key;
			}

		/**
		 * Decodes pairs of hex digits, either case, into characters via the platform default
		 * charset; e.g. 4A gives J. An odd length or a non-hex digit throws NumberFormatException.
		 */
		public static String fromHexString (String hexS)
			throws java.lang.NumberFormatException {
			String s = new String(hexS);
			if (s.length() % 2 != 0) {
				throw new java.lang.NumberFormatException(
					"Hex string with uneven length \""
					+ hexS
					+ "\" passed to fromHexString()");
				}
			byte[] b = s.toUpperCase().getBytes();
			for (int i = 0; i < b.length; i++) {
				if (b[i] >= '0' && b[i] <= '9') {
					b[i] -= '0';
					} else {
					if (b[i] >= 'A' && b[i] <= 'F') {
						b[i] += (10 - 'A');
						} else {
						throw new java.lang.
							NumberFormatException(
							"Invalid hex string \""
							+ hexS
							+ "\" passed to fromHexString()");
						}
					}
				}
			int h = 0;
			// Digit pairs pack into the front half of the same array; the write index h is half
			// the read index n, so it never overwrites unread digits.
			for (int n = 0; n < b.length; n += 2) {
				b[h++] = (byte) (b[n] * 16 + b[n + 1]);
				}
			s = new String(b, 0, b.length / 2);
			return s;
			}

		/**
		 * Returns the raw bytes of a hex string, either case; e.g. ff01 traces 15*16+15 = 255 and
		 * 0*16+1, giving (byte) 0xFF and 0x01.
		 */
		public static byte[] fromString2Hex (String hexS)
			throws java.lang.NumberFormatException {
			String s = new String(hexS);
			int hexs_len = s.length();
			byte[] h = new byte[hexS.length()];
			byte[] b = new byte[h.length / 2];
			if (s.length() % 2 != 0) {
				throw new java.lang.NumberFormatException(
					"Hex string with uneven length \""
					+ hexS
					+ "\" passed to fromString2Hex()");
				}
			for (int i = 0; i < hexs_len; i++) {
				h[i] = (byte) (s.charAt(i));
				if (h[i] >= '0' && h[i] <= '9') {
					h[i] -= '0';
					} else {
					if (h[i] >= 'A' && h[i] <= 'F') {
						h[i] += (10 - 'A');
						} else {
						if ((h[i] >= 'a') && (h[i] <= 'f')) {
							h[i] += (10 - 'a');
							} else {
							throw new java.lang.
								NumberFormatException(
								"Invalid hex string \""
								+ hexS
								+ "\" passed to fromString2Hex()");
							}
						}
					}
				}
			int k = 0;
			for (int n = 0; n < h.length; n += 2) {
				b[k++] = (byte) (h[n] * 16 + h[n + 1]);
				}
			return b;
			}

		/**
		 * Two uppercase hex digits for the low byte of b; e.g. 10 gives 0A and -1 gives FF.
		 */
		static String toHexString (int b) {
			String s = Integer.toHexString(0xFF & b).toUpperCase();
			if (s.length() == 1) {
				s = "0" + s;
				}
			return s;
			}

		/**
		 * Two hex digits per byte of the string in the platform default charset; an empty string
		 * gives an empty result.
		 */
		public static String toHexString (String s) {
			byte[] b = s.getBytes();
			s = "";
			for (int i = 0; i < b.length; i++) {
				s += toHexString(b[i]);
				}
			return s;
			}

		/**
		 * Concatenates two uppercase hex digits for each byte in order.
		 */
		public static String toHexString (byte[] b) {
			String s = "";
			for (int i = 0; i < b.length; i++) {
				s += toHexString(b[i]);
				}
			return s;
			}

	/**
	 * Lookup table for crc, indexed by values 0-255.
	 */
	public final static int [] crc32tab =
		{ 0x00000000, 0x77073096, 0xee0e612c, 0x990951ba, 0x076dc419, 0x706af48f
		, 0xe963a535, 0x9e6495a3, 0x0edb8832, 0x79dcb8a4, 0xe0d5e91e, 0x97d2d988
		, 0x09b64c2b, 0x7eb17cbd, 0xe7b82d07, 0x90bf1d91, 0x1db71064, 0x6ab020f2
		, 0xf3b97148, 0x84be41de, 0x1adad47d, 0x6ddde4eb, 0xf4d4b551, 0x83d385c7
		, 0x136c9856, 0x646ba8c0, 0xfd62f97a, 0x8a65c9ec, 0x14015c4f, 0x63066cd9
		, 0xfa0f3d63, 0x8d080df5, 0x3b6e20c8, 0x4c69105e, 0xd56041e4, 0xa2677172
		, 0x3c03e4d1, 0x4b04d447, 0xd20d85fd, 0xa50ab56b, 0x35b5a8fa, 0x42b2986c
		, 0xdbbbc9d6, 0xacbcf940, 0x32d86ce3, 0x45df5c75, 0xdcd60dcf, 0xabd13d59
		, 0x26d930ac, 0x51de003a, 0xc8d75180, 0xbfd06116, 0x21b4f4b5, 0x56b3c423
		, 0xcfba9599, 0xb8bda50f, 0x2802b89e, 0x5f058808, 0xc60cd9b2, 0xb10be924
		, 0x2f6f7c87, 0x58684c11, 0xc1611dab, 0xb6662d3d, 0x76dc4190, 0x01db7106
		, 0x98d220bc, 0xefd5102a, 0x71b18589, 0x06b6b51f, 0x9fbfe4a5, 0xe8b8d433
		, 0x7807c9a2, 0x0f00f934, 0x9609a88e, 0xe10e9818, 0x7f6a0dbb, 0x086d3d2d
		, 0x91646c97, 0xe6635c01, 0x6b6b51f4, 0x1c6c6162, 0x856530d8, 0xf262004e
		, 0x6c0695ed, 0x1b01a57b, 0x8208f4c1, 0xf50fc457, 0x65b0d9c6, 0x12b7e950
		, 0x8bbeb8ea, 0xfcb9887c, 0x62dd1ddf, 0x15da2d49, 0x8cd37cf3, 0xfbd44c65
		, 0x4db26158, 0x3ab551ce, 0xa3bc0074, 0xd4bb30e2, 0x4adfa541, 0x3dd895d7
		, 0xa4d1c46d, 0xd3d6f4fb, 0x4369e96a, 0x346ed9fc, 0xad678846, 0xda60b8d0
		, 0x44042d73, 0x33031de5, 0xaa0a4c5f, 0xdd0d7cc9, 0x5005713c, 0x270241aa
		, 0xbe0b1010, 0xc90c2086, 0x5768b525, 0x206f85b3, 0xb966d409, 0xce61e49f
		, 0x5edef90e, 0x29d9c998, 0xb0d09822, 0xc7d7a8b4, 0x59b33d17, 0x2eb40d81
		, 0xb7bd5c3b, 0xc0ba6cad, 0xedb88320, 0x9abfb3b6, 0x03b6e20c, 0x74b1d29a
		, 0xead54739, 0x9dd277af, 0x04db2615, 0x73dc1683, 0xe3630b12, 0x94643b84
		, 0x0d6d6a3e, 0x7a6a5aa8, 0xe40ecf0b, 0x9309ff9d, 0x0a00ae27, 0x7d079eb1
		, 0xf00f9344, 0x8708a3d2, 0x1e01f268, 0x6906c2fe, 0xf762575d, 0x806567cb
		, 0x196c3671, 0x6e6b06e7, 0xfed41b76, 0x89d32be0, 0x10da7a5a, 0x67dd4acc
		, 0xf9b9df6f, 0x8ebeeff9, 0x17b7be43, 0x60b08ed5, 0xd6d6a3e8, 0xa1d1937e
		, 0x38d8c2c4, 0x4fdff252, 0xd1bb67f1, 0xa6bc5767, 0x3fb506dd, 0x48b2364b
		, 0xd80d2bda, 0xaf0a1b4c, 0x36034af6, 0x41047a60, 0xdf60efc3, 0xa867df55
		, 0x316e8eef, 0x4669be79, 0xcb61b38c, 0xbc66831a, 0x256fd2a0, 0x5268e236
		, 0xcc0c7795, 0xbb0b4703, 0x220216b9, 0x5505262f, 0xc5ba3bbe, 0xb2bd0b28
		, 0x2bb45a92, 0x5cb36a04, 0xc2d7ffa7, 0xb5d0cf31, 0x2cd99e8b, 0x5bdeae1d
		, 0x9b64c2b0, 0xec63f226, 0x756aa39c, 0x026d930a, 0x9c0906a9, 0xeb0e363f
		, 0x72076785, 0x05005713, 0x95bf4a82, 0xe2b87a14, 0x7bb12bae, 0x0cb61b38
		, 0x92d28e9b, 0xe5d5be0d, 0x7cdcefb7, 0x0bdbdf21, 0x86d3d2d4, 0xf1d4e242
		, 0x68ddb3f8, 0x1fda836e, 0x81be16cd, 0xf6b9265b, 0x6fb077e1, 0x18b74777
		, 0x88085ae6, 0xff0f6a70, 0x66063bca, 0x11010b5c, 0x8f659eff, 0xf862ae69
		, 0x616bffd3, 0x166ccf45, 0xa00ae278, 0xd70dd2ee, 0x4e048354, 0x3903b3c2
		, 0xa7672661, 0xd06016f7, 0x4969474d, 0x3e6e77db, 0xaed16a4a, 0xd9d65adc
		, 0x40df0b66, 0x37d83bf0, 0xa9bcae53, 0xdebb9ec5, 0x47b2cf7f, 0x30b5ffe9
		, 0xbdbdf21c, 0xcabac28a, 0x53b39330, 0x24b4a3a6, 0xbad03605, 0xcdd70693
		, 0x54de5729, 0x23d967bf, 0xb3667a2e, 0xc4614ab8, 0x5d681b02, 0x2a6f2b94
		, 0xb40bbe37, 0xc30c8ea1, 0x5a05df1b, 0x2d02ef8d
		};
	}
