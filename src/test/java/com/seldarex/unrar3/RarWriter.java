package com.seldarex.unrar3;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

/** Writes RAR 4 archives with stored entries for the tests. */
final class RarWriter {
  static final int LOCK = 0x04, SOLID = 0x08, RECOVERY = 0x40, HEADERS_ENCRYPTED = 0x80;
  static final int VOLUME = 0x0001, NEW_NAMING = 0x0010, FIRST_VOLUME = 0x0100;
  static final int SPLIT_BEFORE = 0x0001, SPLIT_AFTER = 0x0002, ENCRYPTED = 0x0004;

  private final ByteArrayOutputStream out = new ByteArrayOutputStream();

  RarWriter(int mainFlags) {
    out.writeBytes(new byte[] {'R', 'a', 'r', '!', 0x1a, 0x07, 0x00});
    block(0x73, mainFlags, new byte[6]);
  }

  private static void le(ByteArrayOutputStream to, long value, int bytes) {
    for (int i = 0; i < bytes; i++) {
      to.write((int) (value >>> (8 * i)) & 0xff);
    }
  }

  private static long crc(byte[] data, int from) {
    CRC32 crc = new CRC32();
    crc.update(data, from, data.length - from);
    return crc.getValue();
  }

  private void block(int type, int flags, byte[] rest) {
    ByteArrayOutputStream head = new ByteArrayOutputStream();
    le(head, 0, 2);
    head.write(type);
    le(head, flags, 2);
    le(head, 7 + rest.length, 2);
    head.writeBytes(rest);
    byte[] bytes = head.toByteArray();
    long crc = crc(bytes, 2) & 0xffff;
    bytes[0] = (byte) crc;
    bytes[1] = (byte) (crc >>> 8);
    out.writeBytes(bytes);
  }

  /** A file or service header, with its data stored after it. */
  private RarWriter entry(int type, int flags, String name, byte[] data, long size, int attr) {
    byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
    ByteArrayOutputStream rest = new ByteArrayOutputStream();
    le(rest, data.length, 4);
    le(rest, size, 4);
    rest.write(3); // Unix
    le(rest, crc(data, 0), 4);
    le(rest, (40L << 25) | (1 << 21) | (2 << 16) | (3 << 11) | (4 << 5) | 3, 4);
    rest.write(29);
    rest.write(0x30); // stored
    le(rest, nameBytes.length, 2);
    le(rest, attr, 4);
    rest.writeBytes(nameBytes);
    block(type, 0x8000 | flags, rest.toByteArray());
    out.writeBytes(data);
    return this;
  }

  RarWriter comment(String text) {
    byte[] data = text.getBytes(StandardCharsets.UTF_8);
    return entry(0x7a, 0, "CMT", data, data.length, 0);
  }

  RarWriter folder(String name) {
    return entry(0x74, 0x00e0, name, new byte[0], 0, 040755);
  }

  RarWriter file(String name, String content) {
    byte[] data = content.getBytes(StandardCharsets.UTF_8);
    return entry(0x74, 0, name, data, data.length, 0100644);
  }

  /** One part of a file split across volumes, or an encrypted file. */
  RarWriter file(String name, String part, long size, int flags) {
    return entry(0x74, flags, name, part.getBytes(StandardCharsets.UTF_8), size, 0100644);
  }

  File writeTo(File file, int endFlags) throws IOException {
    block(0x7b, endFlags, new byte[0]);
    file.getParentFile().mkdirs();
    try (FileOutputStream stream = new FileOutputStream(file)) {
      out.writeTo(stream);
    }
    return file;
  }
}
