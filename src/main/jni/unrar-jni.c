/*
 * unrar-jni: the native side of RarFile. The archive's main and end headers are read here, for the
 * flags, the comment and the volume chain; listing and extraction hand on to libarchive, which
 * reads RAR 4 and RAR 5, solid and multi-volume. libarchive decrypts no RAR: encrypted entries, and
 * every entry of an archive whose headers are encrypted, go to the Java class RarDecrypter
 * (7-Zip-JBinding) with the password asked for. libarchive marks no RAR 5 entry as encrypted, so
 * those are found here in the file headers.
 */
#include <jni.h>
#include <archive.h>
#include <archive_entry.h>
#include <ctype.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <time.h>
#include <unistd.h>

/* Error codes and stages that RarFile.getErrorMessage maps. */
#define ERR_BAD_DATA 12
#define ERR_NOT_ARCHIVE 13
#define ERR_OPEN 15
#define ERR_CREATE 16
#define ERR_WRITE 19
#define STAGE_OPEN 2
#define STAGE_EXTRACT 3

/* RarFileInfo flag bits. */
#define INFO_LOCK 0x04
#define INFO_SOLID 0x08
#define INFO_AUTHENTICITY 0x20
#define INFO_RECOVERY 0x40
#define INFO_HEADERS_ENCRYPTED 0x80

/* FileInfo flag bits that RarFile reads. */
#define ENTRY_ENCRYPTED 0x04
#define ENTRY_FOLDER 0x20

#define MAX_VOLUMES 1000

typedef struct {
  char **names;
  int count;
} name_list;

typedef struct {
  int flags;     /* RarFileInfo bits */
  int volume;    /* part of a multi-volume set */
  int continues; /* the end header says another volume follows */
  char *comment; /* the "CMT" service header's text, stored uncompressed, or NULL */
  name_list *encrypted; /* when set, RAR 5 entries with an encryption record are added here */
} header_info;

static void add_name(name_list *list, char *name) {
  list->names = realloc(list->names, (size_t) (list->count + 1) * sizeof(char *));
  list->names[list->count++] = name;
}

static int has_name(const name_list *list, const char *name) {
  for (int i = 0; i < list->count; i++) {
    if (strcmp(list->names[i], name) == 0) return 1;
  }
  return 0;
}

static void free_names(name_list *list) {
  for (int i = 0; i < list->count; i++) free(list->names[i]);
  free(list->names);
}

/* ---- Java strings, as UTF-8 both ways ---- */

static jstring to_jstring(JNIEnv *env, const char *text) {
  if (text == NULL) return NULL;
  jsize length = (jsize) strlen(text);
  jbyteArray bytes = (*env)->NewByteArray(env, length);
  (*env)->SetByteArrayRegion(env, bytes, 0, length, (const jbyte *) text);
  jclass string_class = (*env)->FindClass(env, "java/lang/String");
  jmethodID init = (*env)->GetMethodID(env, string_class, "<init>", "([BLjava/lang/String;)V");
  jstring charset = (*env)->NewStringUTF(env, "UTF-8");
  jstring result = (jstring) (*env)->NewObject(env, string_class, init, bytes, charset);
  (*env)->DeleteLocalRef(env, bytes);
  (*env)->DeleteLocalRef(env, charset);
  (*env)->DeleteLocalRef(env, string_class);
  return result;
}

static char *from_jstring(JNIEnv *env, jstring text) {
  if (text == NULL) return NULL;
  jclass string_class = (*env)->GetObjectClass(env, text);
  jmethodID get_bytes = (*env)->GetMethodID(env, string_class, "getBytes", "(Ljava/lang/String;)[B");
  jstring charset = (*env)->NewStringUTF(env, "UTF-8");
  jbyteArray bytes = (jbyteArray) (*env)->CallObjectMethod(env, text, get_bytes, charset);
  jsize length = (*env)->GetArrayLength(env, bytes);
  char *result = malloc((size_t) length + 1);
  (*env)->GetByteArrayRegion(env, bytes, 0, length, (jbyte *) result);
  result[length] = '\0';
  (*env)->DeleteLocalRef(env, bytes);
  (*env)->DeleteLocalRef(env, charset);
  (*env)->DeleteLocalRef(env, string_class);
  return result;
}

static jmethodID method_of(JNIEnv *env, jobject object, const char *name, const char *signature) {
  jclass cls = (*env)->GetObjectClass(env, object);
  jmethodID method = (*env)->GetMethodID(env, cls, name, signature);
  (*env)->DeleteLocalRef(env, cls);
  return method;
}

static const char *base_name(const char *path) {
  const char *slash = strrchr(path, '/');
  return slash ? slash + 1 : path;
}

/* ---- The archive's own headers ---- */

static unsigned int le16(const unsigned char *p) { return p[0] | p[1] << 8; }
static unsigned int le32(const unsigned char *p) {
  return p[0] | p[1] << 8 | p[2] << 16 | (unsigned int) p[3] << 24;
}

static int read_at(FILE *file, long position, void *buffer, size_t size) {
  return fseek(file, position, SEEK_SET) == 0 && fread(buffer, 1, size, file) == size;
}

/* A stored comment's text, or NULL when it can't be read. */
static char *read_text(FILE *file, long position, unsigned long long size) {
  if (size >= 65536) return NULL;
  char *text = calloc(1, (size_t) size + 1);
  if (read_at(file, position, text, (size_t) size)) return text;
  free(text);
  return NULL;
}

/* RAR 4: walks the blocks after the marker up to the end-of-archive block. */
static void read_rar4(FILE *file, header_info *info) {
  unsigned char head[7];
  long position = 7;
  for (int count = 0; count < 1000000 && read_at(file, position, head, 7); count++) {
    int type = head[2];
    unsigned int flags = le16(head + 3), size = le16(head + 5);
    unsigned long long data = 0;
    if (size < 7) return;
    if (type == 0x73) {
      info->flags = flags & (INFO_LOCK | INFO_SOLID | INFO_AUTHENTICITY | INFO_RECOVERY
          | INFO_HEADERS_ENCRYPTED);
      info->volume = flags & 0x0001;
      if (flags & 0x0080) return; /* the other headers are encrypted */
    } else if (type == 0x74 || type == 0x7a) {
      unsigned char *block = malloc(size);
      if (size < 32 || !read_at(file, position, block, size)) {
        free(block);
        return;
      }
      data = le32(block + 7);
      unsigned int name_size = le16(block + 26), name_at = 32;
      if (flags & 0x0100) {
        data |= (unsigned long long) le32(block + 32) << 32;
        name_at += 8;
      }
      /* The archive comment: a "CMT" service block, stored (method 0x30). */
      if (type == 0x7a && info->comment == NULL && name_at + name_size <= size && name_size == 3
          && memcmp(block + name_at, "CMT", 3) == 0 && block[25] == 0x30) {
        info->comment = read_text(file, position + size, data);
      }
      free(block);
    } else if (flags & 0x8000) {
      unsigned char add[4];
      if (!read_at(file, position + 7, add, 4)) return;
      data = le32(add);
    }
    if (type == 0x7b) {
      info->continues = flags & 0x0001;
      return;
    }
    position += (long) (size + data);
  }
}

static int read_vint(FILE *file, unsigned long long *value) {
  *value = 0;
  for (int shift = 0; shift < 64; shift += 7) {
    int c = fgetc(file);
    if (c == EOF) return 0;
    *value |= (unsigned long long) (c & 0x7f) << shift;
    if (!(c & 0x80)) return 1;
  }
  return 0;
}

/* A RAR 5 file or service header's name and compression method, read after its common fields. */
static char *read_rar5_name(FILE *file, unsigned long long *method) {
  unsigned long long file_flags, value, compression, name_size;
  unsigned char skip[8];
  if (!read_vint(file, &file_flags) || !read_vint(file, &value) || !read_vint(file, &value)) {
    return NULL;
  }
  size_t times_and_crc = (file_flags & 0x02 ? 4 : 0) + (file_flags & 0x04 ? 4 : 0);
  if (fread(skip, 1, times_and_crc, file) != times_and_crc || !read_vint(file, &compression)
      || !read_vint(file, &value) || !read_vint(file, &name_size) || name_size >= 65536) {
    return NULL;
  }
  char *name = calloc(1, (size_t) name_size + 1);
  if (fread(name, 1, (size_t) name_size, file) != name_size) {
    free(name);
    return NULL;
  }
  *method = (compression >> 7) & 0x07;
  return name;
}

/* Whether the RAR 5 extra area from begin to end holds a record of this type. */
static int has_record(FILE *file, long begin, long end, unsigned long long wanted) {
  unsigned long long size, type;
  while (begin < end && fseek(file, begin, SEEK_SET) == 0 && read_vint(file, &size)) {
    long at = ftell(file);
    if (!read_vint(file, &type)) return 0;
    if (type == wanted) return 1;
    begin = at + (long) size;
  }
  return 0;
}

/* RAR 5: walks the headers after the signature up to the end-of-archive header. */
static void read_rar5(FILE *file, header_info *info) {
  long position = 8;
  for (int count = 0; count < 1000000; count++) {
    unsigned long long size, type, flags, extra = 0, data = 0, value;
    if (fseek(file, position + 4, SEEK_SET) != 0 || !read_vint(file, &size)) return;
    long start = ftell(file);
    if (!read_vint(file, &type) || !read_vint(file, &flags)) return;
    if ((flags & 0x01) && !read_vint(file, &extra)) return;
    if ((flags & 0x02) && !read_vint(file, &data)) return;
    if (type == 4) { /* archive encryption header: the rest is encrypted */
      info->flags |= INFO_HEADERS_ENCRYPTED;
      return;
    }
    if (type == 1 && read_vint(file, &value)) {
      info->volume = value & 0x01;
      if (value & 0x04) info->flags |= INFO_SOLID;
      if (value & 0x08) info->flags |= INFO_RECOVERY;
      if (value & 0x10) info->flags |= INFO_LOCK;
    }
    if (type == 5) {
      info->continues = read_vint(file, &value) && (value & 0x01);
      return;
    }
    long end = start + (long) size;
    unsigned long long method;
    char *name = type == 2 || type == 3 ? read_rar5_name(file, &method) : NULL;
    /* The archive comment: the "CMT" service header, stored (method 0). */
    if (name != NULL && type == 3 && info->comment == NULL && strcmp(name, "CMT") == 0
        && method == 0) {
      info->comment = read_text(file, end, data);
    }
    /* A file header whose extra area holds the file encryption record (0x01). */
    if (name != NULL && type == 2 && info->encrypted != NULL && (flags & 0x01)
        && has_record(file, end - (long) extra, end, 0x01)) {
      add_name(info->encrypted, name);
      name = NULL;
    }
    free(name);
    position = end + (long) data;
  }
}

/* 0 when read, -1 when the file can't be opened, -2 when it is no RAR archive. */
static int read_headers(const char *path, header_info *info, name_list *encrypted) {
  static const unsigned char rar4[] = {'R', 'a', 'r', '!', 0x1a, 0x07, 0x00};
  static const unsigned char rar5[] = {'R', 'a', 'r', '!', 0x1a, 0x07, 0x01, 0x00};
  unsigned char signature[8];
  memset(info, 0, sizeof(*info));
  info->encrypted = encrypted;
  FILE *file = fopen(path, "rb");
  if (file == NULL) return -1;
  size_t got = fread(signature, 1, 8, file);
  int result = 0;
  if (got >= 7 && memcmp(signature, rar4, 7) == 0) {
    read_rar4(file, info);
  } else if (got == 8 && memcmp(signature, rar5, 8) == 0) {
    read_rar5(file, info);
  } else {
    result = -2;
  }
  fclose(file);
  return result;
}

/* ---- Volumes ---- */

/* The name of the volume after this one: x.part1.rar -> x.part2.rar, x.rar -> x.r00 -> x.r01. */
static char *next_volume_name(const char *path) {
  size_t length = strlen(path);
  char *next = malloc(length + 16);
  if (length > 4 && strcmp(path + length - 4, ".rar") == 0) {
    size_t end = length - 4, digits = end;
    while (digits > 0 && isdigit((unsigned char) path[digits - 1])) digits--;
    if (digits < end && digits >= 5 && strncmp(path + digits - 5, ".part", 5) == 0) {
      long number = strtol(path + digits, NULL, 10) + 1;
      snprintf(next, length + 16, "%.*s%0*ld.rar", (int) digits, path, (int) (end - digits), number);
    } else {
      snprintf(next, length + 16, "%.*s.r00", (int) end, path);
    }
    return next;
  }
  if (length > 4 && path[length - 4] == '.' && isdigit((unsigned char) path[length - 2])
      && isdigit((unsigned char) path[length - 1])) {
    int number = atoi(path + length - 2) + 1;
    char letter = path[length - 3];
    if (number > 99) {
      number = 0;
      letter++;
    }
    snprintf(next, length + 16, "%.*s%c%02d", (int) (length - 3), path, letter, number);
    return next;
  }
  free(next);
  return NULL;
}

static void free_list(char **list) {
  if (list == NULL) return;
  for (char **item = list; *item != NULL; item++) free(*item);
  free(list);
}

/*
 * The volumes from this one on, as far as the end headers say another follows; info holds the
 * headers of the first, read already. A volume that is not beside the last is asked for through
 * showNativeNextVolume when ask is set; NULL when that answer is null (stop). The RAR 5 encrypted
 * entries of each further volume are added to info's list.
 */
static char **collect_volumes(JNIEnv *env, jobject thiz, const char *first, header_info info,
    int ask) {
  char **list = calloc(MAX_VOLUMES + 1, sizeof(char *));
  int count = 0;
  list[count++] = strdup(first);
  while (count < MAX_VOLUMES && info.volume && info.continues) {
    char *next = next_volume_name(list[count - 1]);
    if (next == NULL) break;
    if (access(next, R_OK) != 0) {
      if (!ask) {
        free(next);
        break;
      }
      jmethodID method = method_of(env, thiz, "showNativeNextVolume",
          "(Ljava/lang/String;)Ljava/lang/String;");
      jstring expected = to_jstring(env, next);
      jstring answer = (jstring) (*env)->CallObjectMethod(env, thiz, method, expected);
      free(next);
      next = from_jstring(env, answer);
      (*env)->DeleteLocalRef(env, expected);
      if (answer != NULL) (*env)->DeleteLocalRef(env, answer);
      if (next == NULL || (*env)->ExceptionCheck(env)) {
        free(next);
        free_list(list);
        return NULL;
      }
    }
    list[count++] = next;
    int read = read_headers(next, &info, info.encrypted);
    free(info.comment);
    if (read != 0) break;
  }
  return list;
}

static long long volumes_size(char **volumes) {
  long long total = 0;
  struct stat st;
  for (char **volume = volumes; *volume != NULL; volume++) {
    if (stat(*volume, &st) == 0) total += st.st_size;
  }
  return total;
}

static struct archive *open_archive(char **volumes) {
  struct archive *archive = archive_read_new();
  archive_read_support_format_rar(archive);
  archive_read_support_format_rar5(archive);
  if (archive_read_open_filenames(archive, (const char **) volumes, 65536) != ARCHIVE_OK) {
    archive_read_free(archive);
    return NULL;
  }
  return archive;
}

/* The entry's name with '/' between folders and no trailing '/'. */
static char *entry_name(struct archive_entry *entry) {
  const char *name = archive_entry_pathname_utf8(entry);
  if (name == NULL) name = archive_entry_pathname(entry);
  char *copy = strdup(name ? name : "");
  size_t length = strlen(copy);
  while (length > 0 && copy[length - 1] == '/') copy[--length] = '\0';
  return copy;
}

/* The prompt names the entry, or the archive itself when name is NULL (encrypted headers). */
static char *ask_password(JNIEnv *env, jobject thiz, const char *name) {
  jmethodID method = method_of(env, thiz, "getPassword", "(Ljava/lang/String;)Ljava/lang/String;");
  jstring jname = to_jstring(env, name);
  jstring answer = (jstring) (*env)->CallObjectMethod(env, thiz, method, jname);
  char *password = from_jstring(env, answer);
  if (jname != NULL) (*env)->DeleteLocalRef(env, jname);
  if (answer != NULL) (*env)->DeleteLocalRef(env, answer);
  return password;
}

/* ---- RarDecrypter: what libarchive can't read, through 7-Zip-JBinding ---- */

/* RarDecrypter.open on the volumes, or NULL when they can't be read. */
static jobject open_decrypter(JNIEnv *env, char **volumes, const char *password) {
  int count = 0;
  while (volumes[count] != NULL) count++;
  jclass string_class = (*env)->FindClass(env, "java/lang/String");
  jobjectArray array = (*env)->NewObjectArray(env, count, string_class, NULL);
  for (int i = 0; i < count; i++) {
    jstring volume = to_jstring(env, volumes[i]);
    (*env)->SetObjectArrayElement(env, array, i, volume);
    (*env)->DeleteLocalRef(env, volume);
  }
  jclass cls = (*env)->FindClass(env, "com/seldarex/unrar3/RarDecrypter");
  jmethodID open = (*env)->GetStaticMethodID(env, cls, "open",
      "([Ljava/lang/String;Ljava/lang/String;)Lcom/seldarex/unrar3/RarDecrypter;");
  jstring jpassword = to_jstring(env, password);
  jobject decrypter = (*env)->CallStaticObjectMethod(env, cls, open, array, jpassword);
  if (jpassword != NULL) (*env)->DeleteLocalRef(env, jpassword);
  (*env)->DeleteLocalRef(env, cls);
  (*env)->DeleteLocalRef(env, array);
  (*env)->DeleteLocalRef(env, string_class);
  return decrypter;
}

/* Where the entries come from: libarchive, or RarDecrypter when the headers are encrypted. */
typedef struct {
  JNIEnv *env;
  struct archive *archive;
  jobject decrypter; /* with libarchive, opened at the first encrypted entry that is written */
  int index, count;  /* RarDecrypter's next entry and their number, when it reads the headers */
  name_list *encrypted;
} reader;

typedef struct {
  char *name;
  int folder, encrypted;
  long long size;
  time_t mtime;
} entry_info;

/* Whether the volumes could be read; with encrypted headers, the password opens them. */
static int open_reader(JNIEnv *env, reader *r, char **volumes, const char *password,
    int headers_encrypted, name_list *encrypted) {
  memset(r, 0, sizeof(*r));
  r->env = env;
  r->encrypted = encrypted;
  if (!headers_encrypted) {
    r->archive = open_archive(volumes);
    return r->archive != NULL;
  }
  r->decrypter = open_decrypter(env, volumes, password);
  if (r->decrypter == NULL) return 0;
  r->count = (*env)->CallIntMethod(env, r->decrypter, method_of(env, r->decrypter, "count", "()I"));
  return 1;
}

/* 1 with the next entry, 0 at the end, -1 when it can't be read. */
static int next_entry(reader *r, entry_info *entry) {
  if (r->archive == NULL) {
    if (r->index >= r->count) return 0;
    JNIEnv *env = r->env;
    jlong facts[4];
    jlongArray jfacts = (*env)->NewLongArray(env, 4);
    jstring name = (jstring) (*env)->CallObjectMethod(env, r->decrypter,
        method_of(env, r->decrypter, "entry", "(I[J)Ljava/lang/String;"), r->index++, jfacts);
    (*env)->GetLongArrayRegion(env, jfacts, 0, 4, facts);
    entry->name = from_jstring(env, name);
    entry->folder = facts[0] != 0;
    entry->encrypted = facts[1] != 0;
    entry->size = facts[2];
    entry->mtime = (time_t) facts[3];
    (*env)->DeleteLocalRef(env, jfacts);
    if (name != NULL) (*env)->DeleteLocalRef(env, name);
    return entry->name != NULL ? 1 : -1;
  }
  struct archive_entry *e;
  int status = archive_read_next_header(r->archive, &e);
  if (status != ARCHIVE_OK && status != ARCHIVE_WARN) return status == ARCHIVE_EOF ? 0 : -1;
  entry->name = entry_name(e);
  entry->folder = archive_entry_filetype(e) == AE_IFDIR;
  entry->encrypted = archive_entry_is_encrypted(e) || has_name(r->encrypted, entry->name);
  entry->size = entry->folder ? 0 : archive_entry_size(e);
  entry->mtime = archive_entry_mtime(e);
  return 1;
}

/* How much of the archive has been read, in percent. */
static int read_percent(reader *r, long long archive_size) {
  if (r->archive == NULL) return r->count > 0 ? r->index * 100 / r->count : 100;
  long long consumed = archive_filter_bytes(r->archive, -1);
  return archive_size > 0 && consumed < archive_size ? (int) (consumed * 100 / archive_size) : 100;
}

static void close_reader(reader *r) {
  if (r->archive != NULL) archive_read_free(r->archive);
  if (r->decrypter != NULL) {
    (*r->env)->CallVoidMethod(r->env, r->decrypter, method_of(r->env, r->decrypter, "close", "()V"));
  }
}

/* ---- RarFile's native methods ---- */

JNIEXPORT jobject JNICALL Java_com_seldarex_unrar3_RarFile_nativeGetRarInfo(JNIEnv *env,
    jclass cls, jstring jpath) {
  char *path = from_jstring(env, jpath);
  header_info info;
  jobject result = NULL;
  if (path != NULL && read_headers(path, &info, NULL) == 0) {
    jclass info_class = (*env)->FindClass(env, "com/seldarex/unrar3/RarFileInfo");
    jmethodID init = (*env)->GetMethodID(env, info_class, "<init>",
        "(Ljava/lang/String;Ljava/lang/String;I)V");
    jstring name = to_jstring(env, base_name(path));
    jstring comment = to_jstring(env, info.comment);
    result = (*env)->NewObject(env, info_class, init, name, comment, info.flags);
    free(info.comment);
  }
  free(path);
  return result;
}

/* MS-DOS date and time, as RAR stores them. */
static jint dos_date(time_t when) {
  struct tm tm;
  if (localtime_r(&when, &tm) == NULL || tm.tm_year < 80) return 0;
  return (jint) (((unsigned) (tm.tm_year - 80) << 25) | ((unsigned) (tm.tm_mon + 1) << 21)
      | ((unsigned) tm.tm_mday << 16) | ((unsigned) tm.tm_hour << 11)
      | ((unsigned) tm.tm_min << 5) | ((unsigned) tm.tm_sec / 2));
}

JNIEXPORT jobject JNICALL Java_com_seldarex_unrar3_RarFile_nativeGetEntries(JNIEnv *env,
    jobject thiz, jstring jpath) {
  char *path = from_jstring(env, jpath);
  if (path == NULL) return NULL;
  header_info info;
  name_list encrypted = {NULL, 0};
  if (read_headers(path, &info, &encrypted) != 0) {
    free(path);
    return NULL;
  }
  free(info.comment);
  char *password = NULL;
  if (info.flags & INFO_HEADERS_ENCRYPTED) {
    password = ask_password(env, thiz, NULL);
    if (password == NULL) {
      free_names(&encrypted);
      free(path);
      return NULL;
    }
  }
  char **volumes = collect_volumes(env, thiz, path, info, 0);
  reader r;
  int opened = open_reader(env, &r, volumes, password, info.flags & INFO_HEADERS_ENCRYPTED,
      &encrypted);
  free(password);
  if (!opened) {
    free_names(&encrypted);
    free_list(volumes);
    free(path);
    return NULL;
  }

  jclass list_class = (*env)->FindClass(env, "java/util/ArrayList");
  jobject list = (*env)->NewObject(env, list_class,
      (*env)->GetMethodID(env, list_class, "<init>", "()V"));
  jmethodID add = (*env)->GetMethodID(env, list_class, "add", "(Ljava/lang/Object;)Z");
  jclass info_class = (*env)->FindClass(env, "com/seldarex/unrar3/FileInfo");
  jmethodID init = (*env)->GetMethodID(env, info_class, "<init>", "(Ljava/lang/String;IIJ)V");

  long long unpacked = 0, files = 0, folders = 0;
  entry_info entry;
  int status;
  while ((status = next_entry(&r, &entry)) == 1) {
    int flags = (entry.folder ? ENTRY_FOLDER : 0) | (entry.encrypted ? ENTRY_ENCRYPTED : 0);
    jstring jname = to_jstring(env, entry.name);
    jobject item = (*env)->NewObject(env, info_class, init, jname, dos_date(entry.mtime), flags,
        (jlong) entry.size);
    (*env)->CallBooleanMethod(env, list, add, item);
    (*env)->DeleteLocalRef(env, item);
    (*env)->DeleteLocalRef(env, jname);
    free(entry.name);
    if (entry.folder) {
      folders++;
    } else {
      files++;
      unpacked += entry.size;
    }
  }
  close_reader(&r);

  if (status != 0 && files + folders == 0) {
    list = NULL;
  } else {
    long long packed = volumes_size(volumes);
    jmethodID totals = method_of(env, thiz, "setArchiveAditionalInfo", "(IIJJI)V");
    int ratio = unpacked > 0 ? (int) (packed * 100 / unpacked) : 0;
    (*env)->CallVoidMethod(env, thiz, totals, (jint) packed, (jint) unpacked, (jlong) files,
        (jlong) folders, ratio);
  }
  free_names(&encrypted);
  free_list(volumes);
  free(path);
  return list;
}

typedef struct {
  JNIEnv *env;
  jobject thiz;
  jmethodID exists, progress, total, error;
} callbacks;

static void report_error(callbacks *cb, int code, int stage, const char *name) {
  jstring jname = to_jstring(cb->env, name);
  (*cb->env)->CallVoidMethod(cb->env, cb->thiz, cb->error, code, stage, jname);
  (*cb->env)->DeleteLocalRef(cb->env, jname);
}

/* extractCB: 1 asks to stop. */
static int report_progress(callbacks *cb, const char *name, int percent) {
  jstring jname = to_jstring(cb->env, name);
  jint stop = (*cb->env)->CallIntMethod(cb->env, cb->thiz, cb->progress, jname, percent);
  (*cb->env)->DeleteLocalRef(cb->env, jname);
  return stop == 1 || (*cb->env)->ExceptionCheck(cb->env);
}

static void report_total(callbacks *cb, int percent) {
  char text[16];
  snprintf(text, sizeof(text), "%d", percent);
  jstring jtext = to_jstring(cb->env, text);
  (*cb->env)->CallVoidMethod(cb->env, cb->thiz, cb->total, jtext);
  (*cb->env)->DeleteLocalRef(cb->env, jtext);
}

static int ask_exists(callbacks *cb, const char *name) {
  jstring jname = to_jstring(cb->env, name);
  jint answer = (*cb->env)->CallIntMethod(cb->env, cb->thiz, cb->exists, jname);
  (*cb->env)->DeleteLocalRef(cb->env, jname);
  return (*cb->env)->ExceptionCheck(cb->env) ? 7 : answer;
}

static void make_dirs(const char *path) {
  char *copy = strdup(path);
  for (char *p = copy + 1; *p; p++) {
    if (*p == '/') {
      *p = '\0';
      mkdir(copy, 0755);
      *p = '/';
    }
  }
  mkdir(copy, 0755);
  free(copy);
}

/* Whether a name is chosen: "/name" at the root, "folder/name" below, "folder/" a whole folder. */
static int is_selected(char **selected, const char *name) {
  if (selected == NULL) return 1;
  for (char **item = selected; *item != NULL; item++) {
    const char *choice = *item;
    while (*choice == '/') choice++;
    size_t length = strlen(choice);
    if (length > 0 && choice[length - 1] == '/') {
      if (strncmp(name, choice, length - 1) == 0
          && (name[length - 1] == '\0' || name[length - 1] == '/')) return 1;
    } else if (strcmp(name, choice) == 0) {
      return 1;
    }
  }
  return 0;
}

enum { WRITTEN, FAILED, STOPPED };

/* Writes one file entry; reports its progress and failures. */
static int write_entry(callbacks *cb, struct archive *archive, const char *name,
    const char *target, long long size) {
  FILE *out = fopen(target, "wb");
  if (out == NULL) {
    report_error(cb, ERR_CREATE, STAGE_EXTRACT, name);
    return FAILED;
  }
  char buffer[65536];
  long long written = 0;
  int percent = -1, result = WRITTEN;
  if (size <= 0 && report_progress(cb, name, 100)) result = STOPPED;
  while (result == WRITTEN) {
    la_ssize_t got = archive_read_data(archive, buffer, sizeof(buffer));
    if (got == 0) break;
    if (got < 0) {
      report_error(cb, ERR_BAD_DATA, STAGE_EXTRACT, name);
      result = FAILED;
    } else if (fwrite(buffer, 1, (size_t) got, out) != (size_t) got) {
      report_error(cb, ERR_WRITE, STAGE_EXTRACT, name);
      result = FAILED;
    } else {
      written += got;
      int now = size > 0 ? (int) (written * 100 / size) : 100;
      if (now != percent) {
        percent = now;
        if (report_progress(cb, name, percent)) result = STOPPED;
      }
    }
  }
  if (fclose(out) != 0 && result == WRITTEN) {
    report_error(cb, ERR_WRITE, STAGE_EXTRACT, name);
    result = FAILED;
  }
  return result;
}

/*
 * Writes an entry through RarDecrypter: the one just read when it reads the headers, else the one of
 * that name, opened now when it isn't yet.
 */
static int write_decrypted(callbacks *cb, reader *r, char **volumes, const char *password,
    const char *name, const char *target) {
  JNIEnv *env = cb->env;
  if (r->decrypter == NULL) r->decrypter = open_decrypter(env, volumes, password);
  jint result = ERR_BAD_DATA;
  if (r->decrypter != NULL) {
    jstring jname = to_jstring(env, name), jtarget = to_jstring(env, target);
    result = (*env)->CallIntMethod(env, r->decrypter, method_of(env, r->decrypter, "write",
        "(ILjava/lang/String;Ljava/lang/String;Lcom/seldarex/unrar3/RarFile;)I"),
        r->archive != NULL ? -1 : r->index - 1, jname, jtarget, cb->thiz);
    (*env)->DeleteLocalRef(env, jname);
    (*env)->DeleteLocalRef(env, jtarget);
  }
  if (result > 0) report_error(cb, result, STAGE_EXTRACT, name);
  return result == 0 ? WRITTEN : result < 0 ? STOPPED : FAILED;
}

JNIEXPORT void JNICALL Java_com_seldarex_unrar3_RarFile_nativeExtractAll(JNIEnv *env,
    jobject thiz, jstring jpath, jstring jdest, jobjectArray jselected, jboolean keep_broken) {
  jclass cls = (*env)->GetObjectClass(env, thiz);
  callbacks cb = {env, thiz,
      (*env)->GetMethodID(env, cls, "existsCallback", "(Ljava/lang/String;)I"),
      (*env)->GetMethodID(env, cls, "extractCB", "(Ljava/lang/String;I)I"),
      (*env)->GetMethodID(env, cls, "updateTotalProgress", "(Ljava/lang/String;)V"),
      (*env)->GetMethodID(env, cls, "showErrorDialog", "(IILjava/lang/String;)V")};
  char *path = from_jstring(env, jpath);
  char *dest = from_jstring(env, jdest);
  char **selected = NULL;
  if (jselected != NULL) {
    jsize count = (*env)->GetArrayLength(env, jselected);
    selected = calloc((size_t) count + 1, sizeof(char *));
    for (jsize i = 0; i < count; i++) {
      jstring item = (jstring) (*env)->GetObjectArrayElement(env, jselected, i);
      selected[i] = item != NULL ? from_jstring(env, item) : strdup("");
      if (item != NULL) (*env)->DeleteLocalRef(env, item);
    }
  }

  header_info info;
  name_list encrypted = {NULL, 0};
  char *password = NULL;
  char **volumes = NULL;
  reader r = {env, NULL, NULL, 0, 0, NULL};
  int opened = read_headers(path, &info, &encrypted);
  free(info.comment);
  if (opened == -1) {
    report_error(&cb, ERR_OPEN, STAGE_OPEN, base_name(path));
    goto done;
  }
  if (opened == -2) {
    report_error(&cb, ERR_NOT_ARCHIVE, STAGE_OPEN, base_name(path));
    goto done;
  }
  if (info.flags & INFO_HEADERS_ENCRYPTED) {
    password = ask_password(env, thiz, NULL);
    if (password == NULL) goto done;
  }
  volumes = collect_volumes(env, thiz, path, info, 1);
  if (volumes == NULL) goto done;
  if (!open_reader(env, &r, volumes, password, info.flags & INFO_HEADERS_ENCRYPTED, &encrypted)) {
    report_error(&cb, password ? ERR_BAD_DATA : ERR_NOT_ARCHIVE, STAGE_OPEN, base_name(path));
    goto done;
  }

  long long archive_size = volumes_size(volumes);
  int overwrite_all = 0, skip_all = 0, entries = 0, status;
  entry_info entry;
  while ((status = next_entry(&r, &entry)) == 1) {
    entries++;
    char *name = entry.name;
    char *target = malloc(strlen(dest) + strlen(name) + 2);
    sprintf(target, "%s/%s", dest, name);
    int stop = 0;
    if (!is_selected(selected, name) || name[0] == '\0') {
      /* not chosen */
    } else if (entry.folder) {
      make_dirs(target);
    } else {
      if (entry.encrypted && password == NULL) {
        /* No password (Cancel) stops the run. */
        password = ask_password(env, thiz, name);
        stop = password == NULL;
      }
      int write = !stop;
      if (write && access(target, F_OK) == 0 && !overwrite_all) {
        int answer = skip_all ? 2 : ask_exists(&cb, name);
        if (answer == 3) overwrite_all = 1;
        if (answer == 4) skip_all = 1;
        write = answer == 1 || answer == 3;
        stop = answer == 7;
      }
      if (write && !stop) {
        char *slash = strrchr(target, '/');
        *slash = '\0';
        make_dirs(target);
        *slash = '/';
        int result = entry.encrypted || r.archive == NULL
            ? write_decrypted(&cb, &r, volumes, password, name, target)
            : write_entry(&cb, r.archive, name, target, entry.size);
        if (result == STOPPED || (result == FAILED && !keep_broken)) remove(target);
        stop = result == STOPPED;
      }
    }
    free(target);
    free(name);
    if (stop || (*env)->ExceptionCheck(env)) goto done;
    report_total(&cb, read_percent(&r, archive_size));
  }
  if (status != 0) {
    if (entries == 0) {
      report_error(&cb, password ? ERR_BAD_DATA : ERR_NOT_ARCHIVE, STAGE_OPEN, base_name(path));
    } else {
      report_error(&cb, ERR_BAD_DATA, STAGE_EXTRACT, base_name(path));
    }
  } else {
    report_total(&cb, 100);
  }

done:
  close_reader(&r);
  free_names(&encrypted);
  free_list(volumes);
  free_list(selected);
  free(password);
  free(path);
  free(dest);
}
