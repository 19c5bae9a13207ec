/*
 * Builds RAR 4 archives in memory for the tests, block by block, with every entry stored
 * uncompressed. The constructor writes the signature and main header. The comment, folder and file
 * calls each append a header followed by its data and return the writer for chaining. writeTo
 * appends the closing block and saves everything, so it must come last and be called once.
 */
package com.seldarex.unrar3;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.zip.CRC32;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Writes RAR 4 archives with stored entries for the tests. */
final class RarWriter {
  /**
   * Main-header flag bits, passed to the constructor.
   */
  static final int LOCK = 0x04, SOLID = 0x08, RECOVERY = 0x40;
  /**
   * Volume flag bits. They also go to the constructor and share the main header's flag word with
   * the line above.
   */
  static final int VOLUME = 0x0001, NEW_NAMING = 0x0010, FIRST_VOLUME = 0x0100;
  /**
   * Entry-header flag bits. SPLIT_BEFORE has the same value as VOLUME, but the two are written
   * into different headers.
   */
  static final int SPLIT_BEFORE = 0x0001, SPLIT_AFTER = 0x0002, ENCRYPTED = 0x0004;

  /**
   * Collects the whole archive until writeTo copies it to a file.
   */
  private final ByteArrayOutputStream out = new ByteArrayOutputStream();

  RarWriter(int mainFlags) {
    out.writeBytes(new byte[] {'R', 'a', 'r', '!', 0x1a, 0x07, 0x00});
    // The main header's body is six zero bytes, so its size field is 7 + 6 = 13.
    block(0x73, mainFlags, new byte[6]);
  }

  /**
   * Little-endian, lowest byte first: le(to, 0x1234, 2) writes 0x34 then 0x12. Bytes beyond the
   * value's width come out as zero.
   */
  static void le(ByteArrayOutputStream to, long value, int bytes) {
    for (int i = 0; i < bytes; i++) {
      to.write((int) (value >>> (8 * i)) & 0xff);
    }
  }

  static long crc(byte[] data, int from) {
    CRC32 crc = new CRC32();
    crc.update(data, from, data.length - from);
    return crc.getValue();
  }

  /**
   * Block layout: a 2-byte CRC, the type byte, 2-byte flags, a 2-byte total size (7 header bytes
   * plus rest), then rest.
   */
  private void block(int type, int flags, byte[] rest) {
    ByteArrayOutputStream head = new ByteArrayOutputStream();
    // Zero placeholder for the CRC, which can only be computed once the rest of the block is
    // known.
    le(head, 0, 2);
    head.write(type);
    le(head, flags, 2);
    le(head, 7 + rest.length, 2);
    head.writeBytes(rest);
    byte[] bytes = head.toByteArray();
    // The header CRC is the low 16 bits of CRC32 taken from the type byte onward, skipping the CRC
    // field itself.
    long crc = crc(bytes, 2) & 0xffff;
    bytes[0] = (byte) crc;
    bytes[1] = (byte) (crc >>> 8);
    out.writeBytes(bytes);
  }

  /** AES-CBC over the data padded with zeros to 16 bytes. */
  static byte[] aes(byte[] key, byte[] iv, byte[] data) throws Exception {
    Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
    cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
    // Zero-padding rounds up to whole blocks: 10 bytes become 16, 16 stay 16, 17 become 32.
    return cipher.doFinal(Arrays.copyOf(data, (data.length + 15) / 16 * 16));
  }

  private RarWriter entry(int type, int flags, String name, byte[] data, long size, int attr) {
    // Plain entries carry the CRC of their stored bytes and no salt.
    return entry(type, flags, name, data, size, attr, crc(data, 0), new byte[0]);
  }

  /** A file or service header, with its data stored after it; a salt follows the name. */
  private RarWriter entry(int type, int flags, String name, byte[] data, long size, int attr,
      long crc, byte[] salt) {
    byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
    ByteArrayOutputStream rest = new ByteArrayOutputStream();
    // Packed size is the stored length. The unpacked size that follows may differ, for a split
    // part or padded ciphertext.
    le(rest, data.length, 4);
    le(rest, size, 4);
    rest.write(3); // Unix
    le(rest, crc, 4);
    le(rest, (40L << 25) | (1 << 21) | (2 << 16) | (3 << 11) | (4 << 5) | 3, 4);
    rest.write(29);
    rest.write(0x30); // stored
    le(rest, nameBytes.length, 2);
    le(rest, attr, 4);
    rest.writeBytes(nameBytes);
    rest.writeBytes(salt);
    // Every entry sets bit 0x8000 on top of the caller's flags.
    block(type, 0x8000 | flags, rest.toByteArray());
    out.writeBytes(data);
    return this;
  }

  RarWriter comment(String text) {
    byte[] data = text.getBytes(StandardCharsets.UTF_8);
    // The comment is a service header named "CMT" whose stored data is the comment text.
    return entry(0x7a, 0, "CMT", data, data.length, 0);
  }

  RarWriter folder(String name) {
    // Directory entry with Unix mode 040755 and no data.
    return entry(0x74, 0x00e0, name, new byte[0], 0, 040755);
  }

  RarWriter file(String name, String content) {
    byte[] data = content.getBytes(StandardCharsets.UTF_8);
    // Regular file with Unix mode 0100644, packed and unpacked sizes both the content length.
    return entry(0x74, 0, name, data, data.length, 0100644);
  }

  /** One part of a file split across volumes. */
  RarWriter file(String name, String part, long size, int flags) {
    // size is the whole file's length across all parts, while only this part's bytes are stored
    // and checksummed.
    return entry(0x74, flags, name, part.getBytes(StandardCharsets.UTF_8), size, 0100644);
  }

  /** A file encrypted as RAR 3 does: AES-128, its key and IV from the password and a salt. */
  RarWriter file(String name, String content, String password) throws Exception {
    // A fixed salt keeps the output the same on every run. It is written after the name.
    byte[] salt = {1, 2, 3, 4, 5, 6, 7, 8};
    ByteArrayOutputStream seedBytes = new ByteArrayOutputStream();
    seedBytes.writeBytes(password.getBytes(StandardCharsets.UTF_16LE));
    seedBytes.writeBytes(salt);
    byte[] seed = seedBytes.toByteArray();
    MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
    byte[] iv = new byte[16];
    // 0x40000 rounds hash the seed plus a 3-byte little-endian round counter, all into one running
    // SHA-1.
    for (int i = 0; i < 0x40000; i++) {
      sha1.update(seed);
      sha1.update(new byte[] {(byte) i, (byte) (i >> 8), (byte) (i >> 16)});
      // At rounds 0, 0x4000, and so on up to 0x3C000, the last byte of a clone's digest fills IV
      // byte 0 to 15. Cloning leaves the running hash untouched.
      if (i % 0x4000 == 0) iv[i / 0x4000] = ((MessageDigest) sha1.clone()).digest()[19];
    }
    byte[] digest = sha1.digest(), key = new byte[16];
    for (int i = 0; i < 16; i++) {
      // i ^ 3 reverses byte order inside each 4-byte group: key bytes 0 to 3 take digest bytes 3,
      // 2, 1 and 0.
      key[i] = digest[i ^ 3];
    }
    byte[] plain = content.getBytes(StandardCharsets.UTF_8);
    // The CRC and unpacked size describe the plaintext, while the stored data is ciphertext padded
    // to 16 bytes ("top secret": 10 bytes stored as 16).
    return entry(0x74, ENCRYPTED | 0x0400, name, aes(key, iv, plain), plain.length, 0100644,
        crc(plain, 0), salt);
  }

  File writeTo(File file, int endFlags) throws IOException {
    // Closing block with the caller's flags. A second call would append another one.
    block(0x7b, endFlags, new byte[0]);
    file.getParentFile().mkdirs();
    try (FileOutputStream stream = new FileOutputStream(file)) {
      out.writeTo(stream);
    }
    return file;
  }
}
