package com.seldarex.unrar3;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

/** Writes RAR 5 archives with stored entries for the tests. */
final class Rar5Writer {
  private final ByteArrayOutputStream out = new ByteArrayOutputStream();

  Rar5Writer() {
    out.writeBytes(new byte[] {'R', 'a', 'r', '!', 0x1a, 0x07, 0x01, 0x00});
    header(1, new byte[] {0}, new byte[0], new byte[0]);
  }

  private static void vint(ByteArrayOutputStream to, long value) {
    for (; value >= 0x80; value >>>= 7) {
      to.write((int) (value & 0x7f) | 0x80);
    }
    to.write((int) value);
  }

  /** A header with its CRC and size, its extra area, then its data. */
  private Rar5Writer header(int type, byte[] fields, byte[] extra, byte[] data) {
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    vint(body, type);
    vint(body, (extra.length > 0 ? 0x01 : 0) | (data.length > 0 ? 0x02 : 0));
    if (extra.length > 0) vint(body, extra.length);
    if (data.length > 0) vint(body, data.length);
    body.writeBytes(fields);
    body.writeBytes(extra);
    ByteArrayOutputStream head = new ByteArrayOutputStream();
    vint(head, body.size());
    head.writeBytes(body.toByteArray());
    CRC32 crc = new CRC32();
    crc.update(head.toByteArray());
    for (int i = 0; i < 4; i++) {
      out.write((int) (crc.getValue() >>> (8 * i)) & 0xff);
    }
    out.writeBytes(head.toByteArray());
    out.writeBytes(data);
    return this;
  }

  /** A file (2) or service (3) header, stored, for Unix; encrypted adds the encryption record. */
  private Rar5Writer entry(int type, String name, String content, boolean encrypted) {
    byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
    byte[] data = content.getBytes(StandardCharsets.UTF_8);
    ByteArrayOutputStream fields = new ByteArrayOutputStream();
    vint(fields, 0); // no time, no CRC
    vint(fields, data.length);
    vint(fields, 0644);
    vint(fields, 0); // stored
    vint(fields, 1); // Unix
    vint(fields, nameBytes.length);
    fields.writeBytes(nameBytes);
    // Record size 36, type 0x01: version 0, flags 0, KDF count 15, salt and IV.
    byte[] record = new byte[37];
    record[0] = 36;
    record[1] = 0x01;
    record[4] = 15;
    return header(type, fields.toByteArray(), encrypted ? record : new byte[0], data);
  }

  Rar5Writer comment(String text) {
    return entry(3, "CMT", text, false);
  }

  Rar5Writer file(String name, String content, boolean encrypted) {
    return entry(2, name, content, encrypted);
  }

  File writeTo(File file) throws IOException {
    header(5, new byte[] {0}, new byte[0], new byte[0]);
    file.getParentFile().mkdirs();
    try (FileOutputStream stream = new FileOutputStream(file)) {
      out.writeTo(stream);
    }
    return file;
  }
}
