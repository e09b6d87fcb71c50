/*
 * Stand-in for the SDK's native TLS socket library libphsslsocket.so, which can't be had.
 *
 * It implements the native methods of com.solrovia.playfi.sdk.controller.SSLSocketJNI over
 * plain TCP (no TLS, no encryption) in a line format: one message per line ending in '\n'
 * ("\r\n" accepted), fields separated by '|', and in a field the characters % | \r \n written
 * as %25 %7C %0D %0A. Every answer comes from the device over the socket; nothing is made up
 * here. The devices are played by the stand-in speakers (stubs/speakers).
 *
 * - Command channel: connectSSLSocket opens TCP <device ip>:<port> and registers the connection
 *   under the handle the SDK passes last (its zone thread id). Every send* writes one line
 *   "<GatewayCommandType ordinal>|<args...>" on that handle; ready/receiveParsedMessage read the
 *   device's lines, split into their fields. A send and a receive may run at the same time on
 *   one handle (the keep-alive thread sends while the zone thread receives).
 * - One-shot negotiations (the *Negotiation natives and the other natives without a handle):
 *   open TCP <device ip>:10109, write "N|<native name>|<args...>", read one answer line
 *   "R|1[|payload...]" (success) or "R|0", close.
 * - Announcement: createAnnounceMessage builds the UDP pulse payload "PFANNOUNCE|<tcp port>";
 *   decryptAndParseAnnounceResponseMessage splits the device's answer line into its fields.
 * - setTrafficClass is a no-op (the SDK passes it no handle).
 * Arguments go on the line in call order: a string as is (null as an empty field), an int in
 * decimal, a boolean as true/false; an array on the command channel as its elements, in a
 * negotiation as its length followed by its elements.
 */
#define _GNU_SOURCE

#include <jni.h>

#include <errno.h>
#include <fcntl.h>
#include <netdb.h>
#include <netinet/in.h>
#include <netinet/tcp.h>
#include <poll.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

#define JNI_FN(ret, name) JNIEXPORT ret JNICALL Java_com_solrovia_playfi_sdk_controller_SSLSocketJNI_##name

#define MAX_HANDLES 64
#define CONNECT_TIMEOUT_MS 2000
#define ONE_SHOT_PORT 10109
#define ONE_SHOT_TIMEOUT_MS 5000
#define POLL_SLICE_MS 200

/* ------------------------------------------------------------------ byte buffers */

typedef struct {
    char *data;
    size_t len;
    size_t cap;
} buf_t;

static int buf_add(buf_t *b, const char *p, size_t n)
{
    if (b->len + n + 1 > b->cap) {
        size_t cap = b->cap ? b->cap : 256;
        char *data;
        while (b->len + n + 1 > cap) {
            cap *= 2;
        }
        data = realloc(b->data, cap);
        if (data == NULL) {
            return -1;
        }
        b->data = data;
        b->cap = cap;
    }
    if (n > 0) {
        memcpy(b->data + b->len, p, n);
    }
    b->len += n;
    b->data[b->len] = '\0';
    return 0;
}

static void buf_free(buf_t *b)
{
    free(b->data);
    b->data = NULL;
    b->len = b->cap = 0;
}

/* ------------------------------------------------------------------ fields of a line */

typedef struct {
    int count;
    char **data;   /* decoded bytes of each field, NUL-terminated */
    size_t *lens;
} fields_t;

static void fields_free(fields_t *f)
{
    int i;
    for (i = 0; i < f->count; i++) {
        free(f->data[i]);
    }
    free(f->data);
    free(f->lens);
    f->count = 0;
    f->data = NULL;
    f->lens = NULL;
}

static int hex_value(char c)
{
    if (c >= '0' && c <= '9') return c - '0';
    if (c >= 'a' && c <= 'f') return c - 'a' + 10;
    if (c >= 'A' && c <= 'F') return c - 'A' + 10;
    return -1;
}

/* Splits a line (without its line end) at '|' and decodes %XX in each field. Empty fields are
 * kept, trailing ones too. */
static int fields_parse(const char *line, size_t len, fields_t *f)
{
    size_t i, start = 0;
    int n = 1;
    for (i = 0; i < len; i++) {
        if (line[i] == '|') n++;
    }
    f->count = 0;
    f->data = calloc((size_t) n, sizeof(char *));
    f->lens = calloc((size_t) n, sizeof(size_t));
    if (f->data == NULL || f->lens == NULL) {
        fields_free(f);
        return -1;
    }
    for (i = 0; i <= len; i++) {
        if (i == len || line[i] == '|') {
            size_t j, k = 0;
            char *out = malloc(i - start + 1);
            if (out == NULL) {
                fields_free(f);
                return -1;
            }
            for (j = start; j < i; j++) {
                int hi, lo;
                if (line[j] == '%' && j + 2 < i
                        && (hi = hex_value(line[j + 1])) >= 0 && (lo = hex_value(line[j + 2])) >= 0) {
                    out[k++] = (char) (hi * 16 + lo);
                    j += 2;
                } else {
                    out[k++] = line[j];
                }
            }
            out[k] = '\0';
            f->data[f->count] = out;
            f->lens[f->count] = k;
            f->count++;
            start = i + 1;
        }
    }
    return 0;
}

/* Appends '|' (unless the line is still empty) and the field, escaped. */
static void add_field(buf_t *line, const char *s, size_t n)
{
    size_t i;
    if (line->len > 0) {
        buf_add(line, "|", 1);
    }
    for (i = 0; i < n; i++) {
        char c = s[i];
        if (c == '%') buf_add(line, "%25", 3);
        else if (c == '|') buf_add(line, "%7C", 3);
        else if (c == '\r') buf_add(line, "%0D", 3);
        else if (c == '\n') buf_add(line, "%0A", 3);
        else buf_add(line, &c, 1);
    }
}

static void add_cfield(buf_t *line, const char *s)
{
    add_field(line, s, strlen(s));
}

static void add_int(buf_t *line, int value)
{
    char text[16];
    snprintf(text, sizeof(text), "%d", value);
    add_cfield(line, text);
}

/* ------------------------------------------------------------------ Java strings */

/* Bootstrap classes and members, looked up once when the library is loaded. */
static jclass string_class;
static jclass integer_class;
static jobject utf8;                 /* StandardCharsets.UTF_8 */
static jmethodID string_get_bytes;   /* String.getBytes(Charset) */
static jmethodID string_from_bytes;  /* new String(byte[], Charset) */
static jmethodID object_to_string;   /* Object.toString() */
static jmethodID integer_value_of;   /* Integer.valueOf(int) */

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    JNIEnv *env;
    jclass charsets, object_class;
    jfieldID utf8_field;
    (void) reserved;
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK) {
        return JNI_ERR;
    }
    string_class = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "java/lang/String"));
    integer_class = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "java/lang/Integer"));
    object_class = (*env)->FindClass(env, "java/lang/Object");
    charsets = (*env)->FindClass(env, "java/nio/charset/StandardCharsets");
    if (string_class == NULL || integer_class == NULL || object_class == NULL || charsets == NULL) {
        return JNI_ERR;
    }
    utf8_field = (*env)->GetStaticFieldID(env, charsets, "UTF_8", "Ljava/nio/charset/Charset;");
    utf8 = (*env)->NewGlobalRef(env, (*env)->GetStaticObjectField(env, charsets, utf8_field));
    string_get_bytes = (*env)->GetMethodID(env, string_class, "getBytes", "(Ljava/nio/charset/Charset;)[B");
    string_from_bytes = (*env)->GetMethodID(env, string_class, "<init>", "([BLjava/nio/charset/Charset;)V");
    object_to_string = (*env)->GetMethodID(env, object_class, "toString", "()Ljava/lang/String;");
    integer_value_of = (*env)->GetStaticMethodID(env, integer_class, "valueOf", "(I)Ljava/lang/Integer;");
    if (utf8 == NULL || string_get_bytes == NULL || string_from_bytes == NULL || object_to_string == NULL
            || integer_value_of == NULL) {
        return JNI_ERR;
    }
    return JNI_VERSION_1_6;
}

/* Appends the UTF-8 bytes of a Java object (a String as is, anything else by toString()) to
 * out, unescaped. Nothing is appended for null. */
static void append_utf8(JNIEnv *env, buf_t *out, jobject obj)
{
    jobject str;
    jbyteArray bytes;
    jsize n;
    jbyte *raw;

    if (obj == NULL) {
        return;
    }
    if ((*env)->IsInstanceOf(env, obj, string_class)) {
        str = (*env)->NewLocalRef(env, obj);
    } else {
        str = (*env)->CallObjectMethod(env, obj, object_to_string);
        if ((*env)->ExceptionCheck(env) || str == NULL) {
            (*env)->ExceptionClear(env);
            return;
        }
    }
    bytes = (jbyteArray) (*env)->CallObjectMethod(env, str, string_get_bytes, utf8);
    (*env)->DeleteLocalRef(env, str);
    if ((*env)->ExceptionCheck(env) || bytes == NULL) {
        (*env)->ExceptionClear(env);
        return;
    }
    n = (*env)->GetArrayLength(env, bytes);
    raw = (*env)->GetByteArrayElements(env, bytes, NULL);
    if (raw != NULL) {
        buf_add(out, (const char *) raw, (size_t) n);
        (*env)->ReleaseByteArrayElements(env, bytes, raw, JNI_ABORT);
    }
    (*env)->DeleteLocalRef(env, bytes);
}

/* Appends a Java object as one field, escaped; null is an empty field. */
static void add_object(JNIEnv *env, buf_t *line, jobject obj)
{
    buf_t text = {NULL, 0, 0};
    append_utf8(env, &text, obj);
    add_field(line, text.data != NULL ? text.data : "", text.len);
    buf_free(&text);
}

static void add_array(JNIEnv *env, buf_t *line, jobjectArray array, int withCount)
{
    jsize i, n = array != NULL ? (*env)->GetArrayLength(env, array) : 0;
    if (withCount) {
        add_int(line, (int) n);
    }
    for (i = 0; i < n; i++) {
        jobject element = (*env)->GetObjectArrayElement(env, array, i);
        add_object(env, line, element);
        if (element != NULL) {
            (*env)->DeleteLocalRef(env, element);
        }
    }
}

/* Appends the arguments described by fmt: s = String (jstring), i = int, b = boolean,
 * a = array as its elements, A = array as its length and its elements. */
static void add_args(JNIEnv *env, buf_t *line, const char *fmt, va_list ap)
{
    for (; *fmt; fmt++) {
        switch (*fmt) {
            case 's':
                add_object(env, line, va_arg(ap, jobject));
                break;
            case 'i':
                add_int(line, va_arg(ap, int));
                break;
            case 'b':
                add_cfield(line, va_arg(ap, int) ? "true" : "false");
                break;
            case 'a':
                add_array(env, line, va_arg(ap, jobjectArray), 0);
                break;
            case 'A':
                add_array(env, line, va_arg(ap, jobjectArray), 1);
                break;
            default:
                break;
        }
    }
}

static jstring new_jstring(JNIEnv *env, const char *data, size_t len)
{
    jbyteArray bytes = (*env)->NewByteArray(env, (jsize) len);
    jstring str;
    if (bytes == NULL) return NULL;
    (*env)->SetByteArrayRegion(env, bytes, 0, (jsize) len, (const jbyte *) data);
    str = (jstring) (*env)->NewObject(env, string_class, string_from_bytes, bytes, utf8);
    (*env)->DeleteLocalRef(env, bytes);
    return (*env)->ExceptionCheck(env) ? NULL : str;
}

/* Fields first..count-1 as a String[] without null elements. */
static jobjectArray fields_to_array(JNIEnv *env, const fields_t *f, int first)
{
    int i, n = f->count > first ? f->count - first : 0;
    jobjectArray array = (*env)->NewObjectArray(env, n, string_class, NULL);
    if (array == NULL) return NULL;
    for (i = 0; i < n; i++) {
        jstring s = new_jstring(env, f->data[first + i], f->lens[first + i]);
        if (s == NULL) return NULL;
        (*env)->SetObjectArrayElement(env, array, i, s);
        (*env)->DeleteLocalRef(env, s);
    }
    return array;
}

/* ------------------------------------------------------------------ sockets */

static int tcp_connect(const char *host, int port, int timeout_ms)
{
    struct addrinfo hints, *res = NULL, *ai;
    char service[16];
    int fd = -1;

    memset(&hints, 0, sizeof(hints));
    hints.ai_family = AF_UNSPEC;
    hints.ai_socktype = SOCK_STREAM;
    hints.ai_flags = AI_NUMERICSERV;
    snprintf(service, sizeof(service), "%d", port);
    if (getaddrinfo(host, service, &hints, &res) != 0) {
        return -1;
    }
    for (ai = res; ai != NULL; ai = ai->ai_next) {
        int flags, rc, err = 0;
        socklen_t errlen = sizeof(err);
        fd = socket(ai->ai_family, ai->ai_socktype | SOCK_CLOEXEC, ai->ai_protocol);
        if (fd < 0) continue;
        flags = fcntl(fd, F_GETFL, 0);
        fcntl(fd, F_SETFL, flags | O_NONBLOCK);
        rc = connect(fd, ai->ai_addr, ai->ai_addrlen);
        if (rc < 0 && errno == EINPROGRESS) {
            struct pollfd pfd;
            pfd.fd = fd;
            pfd.events = POLLOUT;
            rc = poll(&pfd, 1, timeout_ms);
            if (rc == 1 && getsockopt(fd, SOL_SOCKET, SO_ERROR, &err, &errlen) == 0 && err == 0) {
                rc = 0;
            } else {
                rc = -1;
            }
        }
        if (rc == 0) {
            int one = 1;
            fcntl(fd, F_SETFL, flags);
            setsockopt(fd, IPPROTO_TCP, TCP_NODELAY, &one, sizeof(one));
            break;
        }
        close(fd);
        fd = -1;
    }
    freeaddrinfo(res);
    return fd;
}

static int send_all(int fd, const char *data, size_t len)
{
    size_t done = 0;
    while (done < len) {
        ssize_t n = send(fd, data + done, len - done, MSG_NOSIGNAL);
        if (n < 0) {
            if (errno == EINTR) continue;
            return -1;
        }
        done += (size_t) n;
    }
    return (int) done;
}

/* Reads what is there into in; blocks up to wait_ms (0 = don't block). Returns 1 if data came,
 * 0 if none, -1 on end of stream or error. */
static int fill(int fd, buf_t *in, int wait_ms)
{
    char chunk[4096];
    ssize_t n;
    if (wait_ms > 0) {
        struct pollfd pfd;
        pfd.fd = fd;
        pfd.events = POLLIN;
        if (poll(&pfd, 1, wait_ms) <= 0) {
            return 0;
        }
    }
    n = recv(fd, chunk, sizeof(chunk), MSG_DONTWAIT);
    if (n > 0) {
        return buf_add(in, chunk, (size_t) n) == 0 ? 1 : -1;
    }
    if (n == 0) {
        return -1;
    }
    return (errno == EAGAIN || errno == EWOULDBLOCK || errno == EINTR) ? 0 : -1;
}

/* Takes the first complete line out of in (without its line end) and parses it. */
static int pop_line(buf_t *in, fields_t *f)
{
    char *nl = in->len > 0 ? memchr(in->data, '\n', in->len) : NULL;
    size_t len, rest;
    int rc;
    if (nl == NULL) {
        return -1;
    }
    len = (size_t) (nl - in->data);
    rest = in->len - len - 1;
    if (len > 0 && in->data[len - 1] == '\r') {
        rc = fields_parse(in->data, len - 1, f);
    } else {
        rc = fields_parse(in->data, len, f);
    }
    memmove(in->data, nl + 1, rest);
    in->len = rest;
    in->data[in->len] = '\0';
    return rc;
}

static int has_line(const buf_t *in)
{
    return in->len > 0 && memchr(in->data, '\n', in->len) != NULL;
}

/* A Java string as a malloc'ed C string, or NULL. */
static char *jstring_to_cstr(JNIEnv *env, jstring s)
{
    buf_t b = {NULL, 0, 0};
    append_utf8(env, &b, s);
    return b.data;
}

/* ------------------------------------------------------------------ command connections */

typedef struct {
    int fd;
    int closed;     /* read with __atomic: end of stream seen or closed by the SDK */
    int refs;       /* guarded by table_lock */
    pthread_mutex_t wlock;
    pthread_mutex_t rlock;
    buf_t in;       /* guarded by rlock */
} conn_t;

static conn_t *table[MAX_HANDLES];
static pthread_mutex_t table_lock = PTHREAD_MUTEX_INITIALIZER;

static conn_t *conn_get(int h)
{
    conn_t *c = NULL;
    if (h < 0 || h >= MAX_HANDLES) return NULL;
    pthread_mutex_lock(&table_lock);
    c = table[h];
    if (c != NULL) c->refs++;
    pthread_mutex_unlock(&table_lock);
    return c;
}

static void conn_put(conn_t *c)
{
    int last;
    pthread_mutex_lock(&table_lock);
    last = --c->refs == 0;
    pthread_mutex_unlock(&table_lock);
    if (last) {
        close(c->fd);
        buf_free(&c->in);
        pthread_mutex_destroy(&c->wlock);
        pthread_mutex_destroy(&c->rlock);
        free(c);
    }
}

/* Removes the handle's connection from the table and shuts it down; a reader blocked on it
 * wakes up. The socket is closed when the last user lets go. */
static void conn_drop(int h)
{
    conn_t *c;
    if (h < 0 || h >= MAX_HANDLES) return;
    pthread_mutex_lock(&table_lock);
    c = table[h];
    table[h] = NULL;
    pthread_mutex_unlock(&table_lock);
    if (c != NULL) {
        __atomic_store_n(&c->closed, 1, __ATOMIC_SEQ_CST);
        shutdown(c->fd, SHUT_RDWR);
        conn_put(c);
    }
}

static int conn_closed(conn_t *c)
{
    return __atomic_load_n(&c->closed, __ATOMIC_SEQ_CST);
}

/* Writes one line "<ordinal>|<args>" on handle h. Returns the bytes written or -1. */
static jint send_msg(JNIEnv *env, jint h, int ordinal, const char *fmt, ...)
{
    buf_t line = {NULL, 0, 0};
    conn_t *c;
    va_list ap;
    int sent = -1;

    add_int(&line, ordinal);
    va_start(ap, fmt);
    add_args(env, &line, fmt, ap);
    va_end(ap);
    buf_add(&line, "\n", 1);

    c = conn_get(h);
    if (c != NULL) {
        if (!conn_closed(c)) {
            pthread_mutex_lock(&c->wlock);
            sent = send_all(c->fd, line.data, line.len);
            pthread_mutex_unlock(&c->wlock);
            if (sent < 0) {
                __atomic_store_n(&c->closed, 1, __ATOMIC_SEQ_CST);
            }
        }
        conn_put(c);
    }
    buf_free(&line);
    return sent;
}

/* ------------------------------------------------------------------ one-shot negotiations */

#define NEG_FAILED (-1)
#define NEG_REFUSED 0
#define NEG_OK 1

/* Opens <ip>:10109, writes "N|name|<args>", reads one answer line into reply. Returns NEG_OK
 * for "R|1...", NEG_REFUSED for any other answer, NEG_FAILED without an answer. */
static int vnegotiate(JNIEnv *env, jstring ip, const char *name, fields_t *reply, const char *fmt, va_list ap)
{
    buf_t line = {NULL, 0, 0}, in = {NULL, 0, 0};
    char *host;
    int fd, rc = NEG_FAILED, waited = 0;

    reply->count = 0;
    reply->data = NULL;
    reply->lens = NULL;
    if (ip == NULL) {
        return NEG_FAILED;
    }
    host = jstring_to_cstr(env, ip);
    if (host == NULL) {
        return NEG_FAILED;
    }
    fd = tcp_connect(host, ONE_SHOT_PORT, CONNECT_TIMEOUT_MS);
    free(host);
    if (fd < 0) {
        return NEG_FAILED;
    }

    add_cfield(&line, "N");
    add_cfield(&line, name);
    add_args(env, &line, fmt, ap);
    buf_add(&line, "\n", 1);

    if (send_all(fd, line.data, line.len) > 0) {
        while (!has_line(&in) && waited < ONE_SHOT_TIMEOUT_MS) {
            int got = fill(fd, &in, POLL_SLICE_MS);
            if (got < 0) {
                /* the device closed: take what it wrote as the line */
                if (in.len > 0) buf_add(&in, "\n", 1);
                break;
            }
            if (got == 0) waited += POLL_SLICE_MS;
        }
        if (has_line(&in) && pop_line(&in, reply) == 0) {
            rc = (reply->count >= 2 && strcmp(reply->data[0], "R") == 0 && strcmp(reply->data[1], "1") == 0)
                    ? NEG_OK : NEG_REFUSED;
        }
    }
    close(fd);
    buf_free(&line);
    buf_free(&in);
    return rc;
}

static int negotiate(JNIEnv *env, jstring ip, const char *name, fields_t *reply, const char *fmt, ...)
{
    va_list ap;
    int rc;
    va_start(ap, fmt);
    rc = vnegotiate(env, ip, name, reply, fmt, ap);
    va_end(ap);
    return rc;
}

/* The boolean negotiations: true iff the device answered R|1. */
static jboolean negotiate_bool(JNIEnv *env, jstring ip, const char *name, const char *fmt, ...)
{
    fields_t reply;
    va_list ap;
    int rc;
    va_start(ap, fmt);
    rc = vnegotiate(env, ip, name, &reply, fmt, ap);
    va_end(ap);
    fields_free(&reply);
    return rc == NEG_OK ? JNI_TRUE : JNI_FALSE;
}

/* The payload field of a successful answer (field 2) as a String, or fallback. */
static jstring reply_string(JNIEnv *env, int rc, fields_t *reply, const char *fallback)
{
    jstring result = NULL;
    if (rc == NEG_OK && reply->count >= 3) {
        result = new_jstring(env, reply->data[2], reply->lens[2]);
    } else if (fallback != NULL) {
        result = (*env)->NewStringUTF(env, fallback);
    }
    fields_free(reply);
    return result;
}

/* ================================================================== session natives */

JNI_FN(jboolean, connectSSLSocket)(JNIEnv *env, jobject self, jstring hostip, jint port, jint timeout,
                                   jboolean blocktimeouts, jint bufflength, jint keepalive)
{
    /* The SDK passes the handle as the last argument; timeout is a buffer size in its calls,
     * so this uses its own connect timeout. */
    jint h = keepalive;
    char *host;
    int fd;
    conn_t *c, *old;
    (void) self; (void) timeout; (void) blocktimeouts; (void) bufflength;

    if (hostip == NULL || h < 0 || h >= MAX_HANDLES) {
        return JNI_FALSE;
    }
    host = jstring_to_cstr(env, hostip);
    if (host == NULL) {
        return JNI_FALSE;
    }
    fd = tcp_connect(host, port, CONNECT_TIMEOUT_MS);
    free(host);
    if (fd < 0) {
        return JNI_FALSE;
    }
    c = calloc(1, sizeof(conn_t));
    if (c == NULL) {
        close(fd);
        return JNI_FALSE;
    }
    c->fd = fd;
    c->refs = 1;
    pthread_mutex_init(&c->wlock, NULL);
    pthread_mutex_init(&c->rlock, NULL);

    pthread_mutex_lock(&table_lock);
    old = table[h];
    table[h] = c;
    pthread_mutex_unlock(&table_lock);
    if (old != NULL) {
        __atomic_store_n(&old->closed, 1, __ATOMIC_SEQ_CST);
        shutdown(old->fd, SHUT_RDWR);
        conn_put(old);
    }
    return JNI_TRUE;
}

JNI_FN(void, close)(JNIEnv *env, jobject self, jint sockethandle)
{
    (void) env; (void) self;
    conn_drop(sockethandle);
}

JNI_FN(jboolean, isClosed)(JNIEnv *env, jobject self, jint sockethandle)
{
    conn_t *c = conn_get(sockethandle);
    jboolean closed = JNI_TRUE;
    (void) env; (void) self;
    if (c != NULL) {
        closed = conn_closed(c) ? JNI_TRUE : JNI_FALSE;
        conn_put(c);
    }
    return closed;
}

/* Non-blocking: true iff a complete line is buffered. */
JNI_FN(jboolean, ready)(JNIEnv *env, jobject self, jint sockethandle)
{
    conn_t *c = conn_get(sockethandle);
    jboolean result = JNI_FALSE;
    (void) env; (void) self;
    if (c == NULL) {
        return JNI_FALSE;
    }
    pthread_mutex_lock(&c->rlock);
    while (!has_line(&c->in) && !conn_closed(c)) {
        int got = fill(c->fd, &c->in, 0);
        if (got < 0) {
            __atomic_store_n(&c->closed, 1, __ATOMIC_SEQ_CST);
        }
        if (got <= 0) {
            break;
        }
    }
    result = has_line(&c->in) ? JNI_TRUE : JNI_FALSE;
    pthread_mutex_unlock(&c->rlock);
    conn_put(c);
    return result;
}

/* Pops one line (waiting for it if none is buffered yet) and returns its fields; null once the
 * connection has ended. */
JNI_FN(jobjectArray, receiveParsedMessage)(JNIEnv *env, jobject self, jint sockethandle)
{
    conn_t *c = conn_get(sockethandle);
    jobjectArray result = NULL;
    fields_t f = {0, NULL, NULL};
    int parsed = -1;
    (void) self;
    if (c == NULL) {
        return NULL;
    }
    pthread_mutex_lock(&c->rlock);
    while (!has_line(&c->in) && !conn_closed(c)) {
        if (fill(c->fd, &c->in, POLL_SLICE_MS) < 0) {
            __atomic_store_n(&c->closed, 1, __ATOMIC_SEQ_CST);
        }
    }
    if (has_line(&c->in)) {
        parsed = pop_line(&c->in, &f);
    }
    pthread_mutex_unlock(&c->rlock);
    conn_put(c);
    if (parsed == 0) {
        result = fields_to_array(env, &f, 0);
        fields_free(&f);
    }
    return result;
}

JNI_FN(void, setTrafficClass)(JNIEnv *env, jobject self, jint sockethandle, jint trafficClass)
{
    /* The SDK passes (qosValue, handle) here; plain TCP on loopback has no traffic class to set. */
    (void) env; (void) self; (void) sockethandle; (void) trafficClass;
}

JNI_FN(jbyteArray, createAnnounceMessage)(JNIEnv *env, jobject self, jstring hexKey, jstring algorithm, jstring uid)
{
    buf_t line = {NULL, 0, 0};
    jbyteArray result;
    (void) self; (void) hexKey; (void) algorithm;
    add_cfield(&line, "PFANNOUNCE");
    add_object(env, &line, uid);
    result = (*env)->NewByteArray(env, (jsize) line.len);
    if (result != NULL) {
        (*env)->SetByteArrayRegion(env, result, 0, (jsize) line.len, (const jbyte *) line.data);
    }
    buf_free(&line);
    return result;
}

/* True iff the message is non-empty and has at least 4 fields. */
JNI_FN(jboolean, checkCompleteMessage)(JNIEnv *env, jobject self, jstring msg)
{
    const char *chars;
    jboolean result = JNI_FALSE;
    (void) self;
    if (msg == NULL) {
        return JNI_FALSE;
    }
    chars = (*env)->GetStringUTFChars(env, msg, NULL);
    if (chars != NULL) {
        int bars = 0;
        const char *p;
        for (p = chars; *p; p++) {
            if (*p == '|') bars++;
        }
        result = (chars[0] != '\0' && bars >= 3) ? JNI_TRUE : JNI_FALSE;
        (*env)->ReleaseStringUTFChars(env, msg, chars);
    }
    return result;
}

JNI_FN(jobjectArray, decryptAndParseAnnounceResponseMessage)(JNIEnv *env, jobject self, jstring rawResponseString)
{
    buf_t raw = {NULL, 0, 0};
    fields_t f = {0, NULL, NULL};
    jobjectArray result = NULL;
    (void) self;
    if (rawResponseString == NULL) {
        return NULL;
    }
    /* the line is split before its fields are unescaped, so an escaped '|' stays in its field */
    append_utf8(env, &raw, rawResponseString);
    while (raw.len > 0 && (raw.data[raw.len - 1] == '\n' || raw.data[raw.len - 1] == '\r')) {
        raw.len--;
    }
    if (fields_parse(raw.data != NULL ? raw.data : "", raw.len, &f) == 0) {
        result = fields_to_array(env, &f, 0);
        fields_free(&f);
    }
    buf_free(&raw);
    return result;
}

/* ================================================================== command channel: send* */
/* The handle is always the last int argument. Line layout: see the header of this file. */

JNI_FN(jint, send3PDADeviceConfigurationRequestMessage)(JNIEnv *env, jobject self, jstring a, jstring b, jstring c,
                                                        jstring d, jstring e, jstring f, jint h)
{
    (void) self;
    return send_msg(env, h, 74, "ssssss", a, b, c, d, e, f);
}

JNI_FN(jint, send3PDACertificateSigningRequestMessage)(JNIEnv *env, jobject self, jint h)
{
    (void) self;
    return send_msg(env, h, 72, "");
}

JNI_FN(jint, sendPairingRequestMessage)(JNIEnv *env, jobject self, jstring a, jstring b, jstring c, jstring d,
                                        jstring e, jstring f, jint h, jstring token)
{
    (void) self;
    return send_msg(env, h, 3, "sssssss", a, b, c, d, e, f, token);
}

JNI_FN(jint, sendUnpairRequestMessage)(JNIEnv *env, jobject self, jint h)
{
    (void) self;
    return send_msg(env, h, 5, "");
}

JNI_FN(jint, sendMultiChannelRequestMessage)(JNIEnv *env, jobject self, jstring a, jstring b, jint h)
{
    (void) self;
    return send_msg(env, h, 43, "ss", a, b);
}

JNI_FN(jint, sendUnMultiChannelRequestMessage)(JNIEnv *env, jobject self, jstring a, jstring b, jint h)
{
    (void) self;
    return send_msg(env, h, 45, "ss", a, b);
}

JNI_FN(jint, sendTrackChangedMessage)(JNIEnv *env, jobject self, jint h)
{
    (void) self;
    return send_msg(env, h, 15, "");
}

JNI_FN(jint, sendSwitchInputChannelMessage)(JNIEnv *env, jobject self, jstring a, jint h)
{
    (void) self;
    return send_msg(env, h, 57, "s", a);
}

JNI_FN(jint, sendSwitchToDirectStreamAudioMessage)(JNIEnv *env, jobject self, jint h)
{
    (void) self;
    return send_msg(env, h, 41, "");
}

JNI_FN(jint, sendSwitchToWifiAudioMessage)(JNIEnv *env, jobject self, jint h)
{
    (void) self;
    return send_msg(env, h, 40, "");
}

JNI_FN(jint, sendSwitchToBluetoothAudioMessage)(JNIEnv *env, jobject self, jint h)
{
    (void) self;
    return send_msg(env, h, 39, "");
}

JNI_FN(jint, sendStartAudioRedistributionMessage)(JNIEnv *env, jobject self, jstring a, jint h)
{
    (void) self;
    return send_msg(env, h, 59, "s", a);
}

/* The SDK passes (deviceId, level, handle). */
JNI_FN(jint, sendVolumeRequestMessage)(JNIEnv *env, jobject self, jstring deviceId, jstring level, jint h)
{
    (void) self;
    return send_msg(env, h, 19, "ss", deviceId, level);
}

/* The SDK passes (deviceIds, levels, handle); the line pairs them: 19|id1|level1|id2|level2... */
JNI_FN(jint, sendVolumeRequestMessageNative)(JNIEnv *env, jobject self, jobjectArray deviceIds, jobjectArray levels, jint h)
{
    jsize i, n = deviceIds != NULL ? (*env)->GetArrayLength(env, deviceIds) : 0;
    jsize m = levels != NULL ? (*env)->GetArrayLength(env, levels) : 0;
    jclass objectClass = (*env)->FindClass(env, "java/lang/Object");
    jobjectArray pairs = objectClass != NULL
            ? (*env)->NewObjectArray(env, 2 * (n < m ? n : m), objectClass, NULL) : NULL;
    jint sent;
    (void) self;
    if (pairs == NULL) {
        return -1;
    }
    for (i = 0; i < n && i < m; i++) {
        jobject id = (*env)->GetObjectArrayElement(env, deviceIds, i);
        jobject level = (*env)->GetObjectArrayElement(env, levels, i);
        (*env)->SetObjectArrayElement(env, pairs, 2 * i, id);
        (*env)->SetObjectArrayElement(env, pairs, 2 * i + 1, level);
        if (id != NULL) (*env)->DeleteLocalRef(env, id);
        if (level != NULL) (*env)->DeleteLocalRef(env, level);
    }
    sent = send_msg(env, h, 19, "a", pairs);
    (*env)->DeleteLocalRef(env, pairs);
    return sent;
}

JNI_FN(jint, sendTrackSeekMessage)(JNIEnv *env, jobject self, jstring a, jint h)
{
    (void) self;
    return send_msg(env, h, 18, "s", a);
}

JNI_FN(jint, sendLinkdeviceRequestMessage)(JNIEnv *env, jobject self, jstring a, jstring b, jint h)
{
    (void) self;
    return send_msg(env, h, 7, "ss", a, b);
}

JNI_FN(jint, sendUnlinkdeviceRequestMessage)(JNIEnv *env, jobject self, jstring a, jint h)
{
    (void) self;
    return send_msg(env, h, 9, "s", a);
}

JNI_FN(jint, sendRebootDeviceMessage)(JNIEnv *env, jobject self, jstring a, jint h)
{
    (void) self;
    return send_msg(env, h, 37, "s", a);
}

JNI_FN(jint, sendRebootDeviceMessageNative)(JNIEnv *env, jobject self, jobjectArray ids, jint h)
{
    (void) self;
    return send_msg(env, h, 37, "a", ids);
}

JNI_FN(jint, sendKeepAlivePulseToGatewayMessage)(JNIEnv *env, jobject self, jint h)
{
    (void) self;
    return send_msg(env, h, 2, "");
}

/* 30|source|deviceId, the same layout as the list form below. */
JNI_FN(jint, sendDeviceUpdateMessage)(JNIEnv *env, jobject self, jstring deviceId, jstring source, jint h)
{
    (void) self;
    return send_msg(env, h, 30, "ss", source, deviceId);
}

JNI_FN(jint, sendDeviceUpdateMessageNative)(JNIEnv *env, jobject self, jobjectArray ids, jstring source, jint h)
{
    (void) self;
    return send_msg(env, h, 30, "sa", source, ids);
}

JNI_FN(jint, sendDeviceUpdateRecoveryMessage)(JNIEnv *env, jobject self, jstring a, jstring b, jstring c, jint h)
{
    (void) self;
    return send_msg(env, h, 49, "sss", a, b, c);
}

/* The SDK passes (hex data, handle). */
JNI_FN(jint, sendMCUDataPassThroughMessage)(JNIEnv *env, jobject self, jstring data, jint h)
{
    (void) self;
    return send_msg(env, h, 53, "s", data);
}

JNI_FN(jint, sendMCUDataPassThroughQueryMessage)(JNIEnv *env, jobject self, jstring data, jint h)
{
    (void) self;
    return send_msg(env, h, 55, "s", data);
}

/* The SDK passes (deviceId, newName, handle). */
JNI_FN(jint, sendChangeDeviceNameMessage)(JNIEnv *env, jobject self, jstring deviceId, jstring name, jint h)
{
    (void) self;
    return send_msg(env, h, 11, "ss", deviceId, name);
}

JNI_FN(jint, sendDataAckRequestMessageNative)(JNIEnv *env, jobject self, jstring a, jstring b, jint h)
{
    (void) self;
    return send_msg(env, h, 17, "ss", a, b);
}

JNI_FN(jint, sendMetadataUpdateMessage)(JNIEnv *env, jobject self, jstring a, jstring b, jstring c, jstring d,
                                        jstring e, jstring f, jstring g, jstring i, jstring j, jstring k,
                                        jint duration, jstring state, jint h)
{
    (void) self;
    return send_msg(env, h, 67, "ssssssssssis", a, b, c, d, e, f, g, i, j, k, duration, state);
}

JNI_FN(jint, sendMetadataResponseMessageNative)(JNIEnv *env, jobject self, jstring a, jstring b, jstring c, jint h)
{
    (void) self;
    return send_msg(env, h, 14, "sss", a, b, c);
}

/* Used for both REPEAT (68) and SHUFFLE (69) reports; the native cannot tell which. */
JNI_FN(jint, sendReportTransportControlMessage)(JNIEnv *env, jobject self, jstring a, jint h)
{
    (void) self;
    return send_msg(env, h, 68, "s", a);
}

JNI_FN(jint, sendRearChannelDeleteRequestMessage)(JNIEnv *env, jobject self, jint h)
{
    (void) self;
    return send_msg(env, h, 63, "");
}

JNI_FN(jint, sendPauseRequestMessage)(JNIEnv *env, jobject self, jint h)
{
    (void) self;
    return send_msg(env, h, 23, "");
}

JNI_FN(jint, sendResumeRequestMessage)(JNIEnv *env, jobject self, jint h)
{
    (void) self;
    return send_msg(env, h, 25, "");
}

JNI_FN(jint, sendAudioCueMessage)(JNIEnv *env, jobject self, jstring a, jint h)
{
    (void) self;
    return send_msg(env, h, 28, "s", a);
}

JNI_FN(jint, sendServiceLoginRequestMessage)(JNIEnv *env, jobject self, jstring a, jstring b, jstring c, jstring d, jint h)
{
    (void) self;
    return send_msg(env, h, 70, "ssss", a, b, c, d);
}

JNI_FN(jint, sendRearChannelConnectRequestMessage)(JNIEnv *env, jobject self, jstring a, jstring b, jint c, jstring d,
                                                   jstring e, jint f, jstring g, jstring i, jint j, jint h)
{
    (void) self;
    return send_msg(env, h, 61, "ssississi", a, b, c, d, e, f, g, i, j);
}

/* ================================================================== one-shot negotiations */
/* The device's address is the first String argument (the second for remoteLinking). */

JNI_FN(jboolean, stopAudioRedistributionNegotiation)(JNIEnv *env, jobject self, jstring a, jboolean b)
{
    (void) self;
    return negotiate_bool(env, a, "stopAudioRedistributionNegotiation", "sb", a, b);
}

JNI_FN(jboolean, sendServiceLoginRequestNegotiation)(JNIEnv *env, jobject self, jstring a, jstring b, jstring c,
                                                     jstring d, jboolean e, jint f)
{
    (void) self;
    return negotiate_bool(env, a, "sendServiceLoginRequestNegotiation", "ssssbi", a, b, c, d, e, f);
}

JNI_FN(jboolean, setRearChannelLevelNegotiation)(JNIEnv *env, jobject self, jstring a, jstring b, jstring c,
                                                 jstring d, jboolean e, jint f)
{
    (void) self;
    return negotiate_bool(env, a, "setRearChannelLevelNegotiation", "ssssbi", a, b, c, d, e, f);
}

JNI_FN(jboolean, setRearChannelDistanceNegotiation)(JNIEnv *env, jobject self, jstring a, jstring b, jstring c,
                                                    jstring d, jboolean e, jint f)
{
    (void) self;
    return negotiate_bool(env, a, "setRearChannelDistanceNegotiation", "ssssbi", a, b, c, d, e, f);
}

JNI_FN(jboolean, updateCancelRequestNegotiation)(JNIEnv *env, jobject self, jstring a, jstring b, jboolean c, jint d)
{
    (void) self;
    return negotiate_bool(env, a, "updateCancelRequestNegotiation", "ssbi", a, b, c, d);
}

JNI_FN(jboolean, setDeviceNameNegotiation)(JNIEnv *env, jobject self, jstring a, jstring b, jint c, jboolean d)
{
    (void) self;
    return negotiate_bool(env, a, "setDeviceNameNegotiation", "ssib", a, b, c, d);
}

JNI_FN(jboolean, negotiateCancel)(JNIEnv *env, jobject self, jstring a, jstring b, jstring c, jstring d, jstring e,
                                  jstring f, jboolean g, jint i)
{
    (void) self;
    return negotiate_bool(env, a, "negotiateCancel", "ssssssbi", a, b, c, d, e, f, g, i);
}

JNI_FN(jboolean, serviceGroupNegotiationAdd)(JNIEnv *env, jobject self, jstring a, jboolean b, jstring c, jstring d,
                                             jstring e, jstring f, jint g, jobjectArray i, jint j)
{
    (void) self;
    return negotiate_bool(env, a, "serviceGroupNegotiationAdd", "sbssssiAi", a, b, c, d, e, f, g, i, j);
}

/* SUCCESS for R|1, FAIL_CONNECTED for another answer, FAIL_NOT_CONNECTED without one. */
JNI_FN(jobject, serviceGroupNegotiationRemove)(JNIEnv *env, jobject self, jstring a, jboolean b, jstring c, jstring d,
                                               jstring e, jstring f, jint g, jobjectArray i, jint j)
{
    fields_t reply;
    int rc = negotiate(env, a, "serviceGroupNegotiationRemove", &reply, "sbssssiAi", a, b, c, d, e, f, g, i, j);
    const char *name = rc == NEG_OK ? "SUCCESS" : rc == NEG_REFUSED ? "FAIL_CONNECTED" : "FAIL_NOT_CONNECTED";
    jclass cls = (*env)->FindClass(env, "com/solrovia/playfi/sdk/controller/ConnectResult");
    jfieldID fid;
    (void) self;
    fields_free(&reply);
    if (cls == NULL) {
        return NULL;
    }
    fid = (*env)->GetStaticFieldID(env, cls, name, "Lcom/solrovia/playfi/sdk/controller/ConnectResult;");
    return fid != NULL ? (*env)->GetStaticObjectField(env, cls, fid) : NULL;
}

JNI_FN(jboolean, serviceGroupNegotiationEdit)(JNIEnv *env, jobject self, jstring a, jboolean b, jstring c, jstring d,
                                              jstring e, jstring f, jint g, jobjectArray i, jint j)
{
    (void) self;
    return negotiate_bool(env, a, "serviceGroupNegotiationEdit", "sbssssiAi", a, b, c, d, e, f, g, i, j);
}

JNI_FN(jboolean, serviceGroupNegotiationRename)(JNIEnv *env, jobject self, jstring a, jboolean b, jstring c, jstring d,
                                                jstring e, jstring f, jint g, jobjectArray i, jint j)
{
    (void) self;
    return negotiate_bool(env, a, "serviceGroupNegotiationRename", "sbssssiAi", a, b, c, d, e, f, g, i, j);
}

JNI_FN(jboolean, multichannelAdd)(JNIEnv *env, jobject self, jstring a, jboolean b, jstring c, jstring d)
{
    (void) self;
    return negotiate_bool(env, a, "multichannelAdd", "sbss", a, b, c, d);
}

JNI_FN(jboolean, multichannelRemove)(JNIEnv *env, jobject self, jstring a, jboolean b, jstring c, jstring d)
{
    (void) self;
    return negotiate_bool(env, a, "multichannelRemove", "sbss", a, b, c, d);
}

JNI_FN(jboolean, multichannelRename)(JNIEnv *env, jobject self, jstring a, jboolean b, jstring c, jstring d)
{
    (void) self;
    return negotiate_bool(env, a, "multichannelRename", "sbss", a, b, c, d);
}

JNI_FN(jboolean, multichannelSwitch)(JNIEnv *env, jobject self, jstring a, jboolean b)
{
    (void) self;
    return negotiate_bool(env, a, "multichannelSwitch", "sb", a, b);
}

JNI_FN(jboolean, groupAddDevice)(JNIEnv *env, jobject self, jstring a, jboolean b, jstring c, jstring d, jstring e)
{
    (void) self;
    return negotiate_bool(env, a, "groupAddDevice", "sbsss", a, b, c, d, e);
}

JNI_FN(jboolean, groupRemoveDevice)(JNIEnv *env, jobject self, jstring a, jboolean b, jstring c, jstring d, jstring e)
{
    (void) self;
    return negotiate_bool(env, a, "groupRemoveDevice", "sbsss", a, b, c, d, e);
}

JNI_FN(jboolean, groupDelete)(JNIEnv *env, jobject self, jstring a, jboolean b, jstring c, jstring d)
{
    (void) self;
    return negotiate_bool(env, a, "groupDelete", "sbss", a, b, c, d);
}

JNI_FN(jboolean, groupRename)(JNIEnv *env, jobject self, jstring a, jboolean b, jstring c, jstring d, jstring e)
{
    (void) self;
    return negotiate_bool(env, a, "groupRename", "sbsss", a, b, c, d, e);
}

JNI_FN(jboolean, playbackCommandNegotiation)(JNIEnv *env, jobject self, jstring a, jint b, jint c, jboolean d, jint e)
{
    (void) self;
    return negotiate_bool(env, a, "playbackCommandNegotiation", "siibi", a, b, c, d, e);
}

/* The last two arrays are out-parameters: successCode[0] and message[0] come from the answer
 * R|1|<code>|<message>. */
JNI_FN(jboolean, slingPlaybackNegotiation)(JNIEnv *env, jobject self, jstring a, jboolean b, jint c, jstring d,
                                           jstring e, jstring f, jstring g, jstring i, jstring j, jstring k, jint l,
                                           jint m, jint n, jint o, jstring p, jstring q, jstring r, jstring s,
                                           jobjectArray actions, jobjectArray successCode, jobjectArray message)
{
    fields_t reply;
    int rc = negotiate(env, a, "slingPlaybackNegotiation", &reply, "sbisssssssiiiissssA",
                       a, b, c, d, e, f, g, i, j, k, l, m, n, o, p, q, r, s, actions);
    (void) self;
    if (rc == NEG_OK) {
        if (successCode != NULL && (*env)->GetArrayLength(env, successCode) > 0) {
            int code = reply.count >= 3 ? atoi(reply.data[2]) : 0;
            jobject boxed = (*env)->CallStaticObjectMethod(env, integer_class, integer_value_of, (jint) code);
            if (!(*env)->ExceptionCheck(env)) {
                (*env)->SetObjectArrayElement(env, successCode, 0, boxed);
            }
        }
        if (message != NULL && (*env)->GetArrayLength(env, message) > 0) {
            jstring text = reply.count >= 4 ? new_jstring(env, reply.data[3], reply.lens[3])
                                            : (*env)->NewStringUTF(env, "");
            (*env)->SetObjectArrayElement(env, message, 0, text);
        }
    }
    fields_free(&reply);
    return rc == NEG_OK ? JNI_TRUE : JNI_FALSE;
}

JNI_FN(jboolean, batchRemoteVolumeNegotiation)(JNIEnv *env, jobject self, jstring a, jobjectArray b, jobjectArray c,
                                               jboolean d, jint e)
{
    (void) self;
    return negotiate_bool(env, a, "batchRemoteVolumeNegotiation", "sAAbi", a, b, c, d, e);
}

JNI_FN(jboolean, remoteVolumeNegotiation)(JNIEnv *env, jobject self, jstring a, jint b, jboolean c)
{
    (void) self;
    return negotiate_bool(env, a, "remoteVolumeNegotiation", "sib", a, b, c);
}

JNI_FN(jboolean, remoteLinkingNegotiation)(JNIEnv *env, jobject self, jboolean a, jstring b, jstring c, jint d,
                                           jboolean e, jint f)
{
    (void) self;
    return negotiate_bool(env, b, "remoteLinkingNegotiation", "bssibi", a, b, c, d, e, f);
}

JNI_FN(jboolean, transportControlRequestNegotiation)(JNIEnv *env, jobject self, jstring a, jint b, jboolean c, jint d)
{
    (void) self;
    return negotiate_bool(env, a, "transportControlRequestNegotiation", "sibi", a, b, c, d);
}

JNI_FN(jboolean, requestAlexaServiceLogoutNegotiation)(JNIEnv *env, jobject self, jstring a, jboolean b, jint c)
{
    (void) self;
    return negotiate_bool(env, a, "requestAlexaServiceLogoutNegotiation", "sbi", a, b, c);
}

JNI_FN(jboolean, requestAlexaServiceSetNotificationSoundsEnabledNegotiation)(JNIEnv *env, jobject self, jstring a,
                                                                             jboolean b, jboolean c, jint d)
{
    (void) self;
    return negotiate_bool(env, a, "requestAlexaServiceSetNotificationSoundsEnabledNegotiation", "sbbi", a, b, c, d);
}

JNI_FN(jboolean, headFiConnectRequestNegotiation)(JNIEnv *env, jobject self, jstring a, jstring b, jstring c,
                                                  jboolean d, jint e)
{
    (void) self;
    return negotiate_bool(env, a, "headFiConnectRequestNegotiation", "sssbi", a, b, c, d, e);
}

JNI_FN(jboolean, headFiDisconnectRequestNegotiation)(JNIEnv *env, jobject self, jstring a, jstring b, jboolean c, jint d)
{
    (void) self;
    return negotiate_bool(env, a, "headFiDisconnectRequestNegotiation", "ssbi", a, b, c, d);
}

JNI_FN(jboolean, headFiInputSourceChangeRequestNegotiation)(JNIEnv *env, jobject self, jstring a, jstring b,
                                                            jstring c, jboolean d, jint e)
{
    (void) self;
    return negotiate_bool(env, a, "headFiInputSourceChangeRequestNegotiation", "sssbi", a, b, c, d, e);
}

/* The comma-delimited input sources; "NULL" when there is no result (the SDK's convention). */
JNI_FN(jstring, headFiInputSourceRequestNegotiation)(JNIEnv *env, jobject self, jstring a, jboolean b, jint c)
{
    fields_t reply;
    int rc = negotiate(env, a, "headFiInputSourceRequestNegotiation", &reply, "sbi", a, b, c);
    (void) self;
    return reply_string(env, rc, &reply, "NULL");
}

/* The answer's payload fields as an array; null on failure. */
JNI_FN(jobjectArray, requestAlexaServiceProductMetadataNegotiation)(JNIEnv *env, jobject self, jstring a, jboolean b, jint c)
{
    fields_t reply;
    jobjectArray result = NULL;
    int rc = negotiate(env, a, "requestAlexaServiceProductMetadataNegotiation", &reply, "sbi", a, b, c);
    (void) self;
    if (rc == NEG_OK) {
        result = fields_to_array(env, &reply, 2);
    }
    fields_free(&reply);
    return result;
}

JNI_FN(jstring, requestAlexaServiceGetLocaleNegotiation)(JNIEnv *env, jobject self, jstring a, jboolean b, jint c)
{
    fields_t reply;
    int rc = negotiate(env, a, "requestAlexaServiceGetLocaleNegotiation", &reply, "sbi", a, b, c);
    (void) self;
    return reply_string(env, rc, &reply, NULL);
}

JNI_FN(jboolean, requestAlexaServiceSetupSkipNegotiation)(JNIEnv *env, jobject self, jstring a, jboolean b, jint c)
{
    (void) self;
    return negotiate_bool(env, a, "requestAlexaServiceSetupSkipNegotiation", "sbi", a, b, c);
}

JNI_FN(jboolean, requestAlexaServiceSetLocaleNegotiation)(JNIEnv *env, jobject self, jstring a, jstring b,
                                                          jboolean c, jint d)
{
    (void) self;
    return negotiate_bool(env, a, "requestAlexaServiceSetLocaleNegotiation", "ssbi", a, b, c, d);
}

JNI_FN(jboolean, authorizeAlexaServiceProductNegotiation)(JNIEnv *env, jobject self, jstring a, jstring b, jstring c,
                                                          jstring d, jboolean e, jint f)
{
    (void) self;
    return negotiate_bool(env, a, "authorizeAlexaServiceProductNegotiation", "ssssbi", a, b, c, d, e, f);
}

JNI_FN(jstring, requestAlexa3PDAServiceGetInfoNegotiation)(JNIEnv *env, jobject self, jstring a, jboolean b, jint c)
{
    fields_t reply;
    int rc = negotiate(env, a, "requestAlexa3PDAServiceGetInfoNegotiation", &reply, "sbi", a, b, c);
    (void) self;
    return reply_string(env, rc, &reply, NULL);
}

JNI_FN(jboolean, requestAlexa3PDAServiceLogoutNegotiation)(JNIEnv *env, jobject self, jstring a, jboolean b, jint c)
{
    (void) self;
    return negotiate_bool(env, a, "requestAlexa3PDAServiceLogoutNegotiation", "sbi", a, b, c);
}

JNI_FN(jboolean, requestAlexaServiceSetRequestSoundStartEnabledNegotiation)(JNIEnv *env, jobject self, jstring a,
                                                                            jboolean b, jboolean c, jint d)
{
    (void) self;
    return negotiate_bool(env, a, "requestAlexaServiceSetRequestSoundStartEnabledNegotiation", "sbbi", a, b, c, d);
}

JNI_FN(jboolean, requestAlexaServiceSetRequestSoundEndEnabledNegotiation)(JNIEnv *env, jobject self, jstring a,
                                                                          jboolean b, jboolean c, jint d)
{
    (void) self;
    return negotiate_bool(env, a, "requestAlexaServiceSetRequestSoundEndEnabledNegotiation", "sbbi", a, b, c, d);
}

JNI_FN(jboolean, requestAlexa3PDAServiceSetMasterDeviceNegotiation)(JNIEnv *env, jobject self, jstring a, jboolean b,
                                                                    jboolean c, jint d)
{
    (void) self;
    return negotiate_bool(env, a, "requestAlexa3PDAServiceSetMasterDeviceNegotiation", "sbbi", a, b, c, d);
}

JNI_FN(jboolean, audioCueNegotiation)(JNIEnv *env, jobject self, jstring a, jint b, jboolean c, jstring d)
{
    (void) self;
    return negotiate_bool(env, a, "audioCueNegotiation", "sibs", a, b, c, d);
}

JNI_FN(jboolean, setSleepModeNegotiation)(JNIEnv *env, jobject self, jstring a, jboolean b, jboolean c, jint d)
{
    (void) self;
    return negotiate_bool(env, a, "setSleepModeNegotiation", "sbbi", a, b, c, d);
}
