package com.seldarex.unrar3;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/** Writes RAR 5 archives with stored entries for the tests. */
final class Rar5Writer {
  /**
   * Stored as the exponent, so 15 means 1 << 15 = 32768 PBKDF2 iterations.
   */
  private static final int KDF_COUNT = 15;
  private final ByteArrayOutputStream out = new ByteArrayOutputStream();
  private byte[] headerKey;

  /** With a header password, every header after the archive encryption header is encrypted. */
  Rar5Writer(String headerPassword) throws Exception {
    // The 8-byte RAR 5 signature, which is never encrypted.
    out.writeBytes(new byte[] {'R', 'a', 'r', '!', 0x1a, 0x07, 0x01, 0x00});
    if (headerPassword != null) {
      // Version 0, flags 0, the KDF count and a salt of zeros.
      byte[] fields = new byte[19];
      fields[2] = KDF_COUNT;
      // Written before headerKey is set, so this header stays plain.
      header(4, fields, new byte[0], new byte[0]);
      headerKey = key(headerPassword);
    }
    // The main archive header with flags 0, encrypted when a header password was given.
    header(1, new byte[] {0}, new byte[0], new byte[0]);
  }

  /** PBKDF2-HMAC-SHA256 with the salt of zeros. */
  private static byte[] key(String password) throws Exception {
    return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(
        new PBEKeySpec(password.toCharArray(), new byte[16], 1 << KDF_COUNT, 256)).getEncoded();
  }

  private static void vint(ByteArrayOutputStream to, long value) {
    // 7 bits per byte, low bits first, with the high bit marking that more bytes follow. 300
    // becomes 0xAC 0x02.
    for (; value >= 0x80; value >>>= 7) {
      to.write((int) (value & 0x7f) | 0x80);
    }
    to.write((int) value);
  }

  /** A header with its CRC and size, its extra area, then its data. */
  private Rar5Writer header(int type, byte[] fields, byte[] extra, byte[] data) throws Exception {
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    vint(body, type);
    // 0x01 marks an extra area and 0x02 marks a data area. Each size follows only when its area is
    // present.
    vint(body, (extra.length > 0 ? 0x01 : 0) | (data.length > 0 ? 0x02 : 0));
    if (extra.length > 0) vint(body, extra.length);
    if (data.length > 0) vint(body, data.length);
    body.writeBytes(fields);
    body.writeBytes(extra);
    ByteArrayOutputStream head = new ByteArrayOutputStream();
    // The size counts the body only, and the CRC covers both the size and the body.
    vint(head, body.size());
    head.writeBytes(body.toByteArray());
    ByteArrayOutputStream whole = new ByteArrayOutputStream();
    RarWriter.le(whole, RarWriter.crc(head.toByteArray(), 0), 4);
    whole.writeBytes(head.toByteArray());
    if (headerKey != null) {
      // An IV of zeros, then the header encrypted.
      out.writeBytes(new byte[16]);
      out.writeBytes(RarWriter.aes(headerKey, new byte[16], whole.toByteArray()));
    } else {
      out.writeBytes(whole.toByteArray());
    }
    // The data area follows the header and is never under the header key.
    out.writeBytes(data);
    return this;
  }

  /** A file (2) or service (3) header, stored, for Unix; a password encrypts it with AES-256. */
  private Rar5Writer entry(int type, String name, String content, String password)
      throws Exception {
    byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
    byte[] data = content.getBytes(StandardCharsets.UTF_8);
    ByteArrayOutputStream fields = new ByteArrayOutputStream();
    // Sets the flag for a CRC32 field; no time field is written.
    vint(fields, 0x04); // a CRC, no time
    vint(fields, data.length);
    // Octal 0644 is written as the Unix attributes.
    vint(fields, 0644);
    RarWriter.le(fields, RarWriter.crc(data, 0), 4);
    vint(fields, 0); // stored
    vint(fields, 1); // Unix
    vint(fields, nameBytes.length);
    fields.writeBytes(nameBytes);
    if (password == null) return header(type, fields.toByteArray(), new byte[0], data);
    // Record size 36, type 0x01: version 0, flags 0, the KDF count, a salt and an IV of zeros.
    byte[] record = new byte[37];
    record[0] = 36;
    record[1] = 0x01;
    record[4] = KDF_COUNT;
    return header(type, fields.toByteArray(), record, RarWriter.aes(key(password), new byte[16], data));
  }

  Rar5Writer comment(String text) throws Exception {
    // The archive comment is a service header named CMT.
    return entry(3, "CMT", text, null);
  }

  Rar5Writer file(String name, String content, String password) throws Exception {
    return entry(2, name, content, password);
  }

  File writeTo(File file) throws Exception {
    // The end-of-archive header, type 5. It has to come last, so call this only once.
    header(5, new byte[] {0}, new byte[0], new byte[0]);
    file.getParentFile().mkdirs();
    try (FileOutputStream stream = new FileOutputStream(file)) {
      out.writeTo(stream);
    }
    return file;
  }
}
