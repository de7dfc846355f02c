/*
 * Stand-in for libquickkey_lib, the app's native ticket recogniser, which is absent.
 *
 * It exports processimage for each class that declares it:
 *   com.dorroza.quickkey.fragments.tutorial.tutorialscan
 *   com.dorroza.quickkey.scanning.activitycamera
 * with the Java signature
 *   native String processimage(int width, int height, byte[] yuv, int[] rgba, int ticketTypes)
 *
 * It reads one plain ticket layout from the luminance (Y) plane of an NV21 frame, that is the first
 * width*height bytes of yuv, one byte per pixel, row after row. rgba is not written. Everything it
 * returns is computed from the frame.
 *
 * THE LAYOUT. The frame, as the camera delivers it (width along x, height along y), is cut into a
 * grid of 48 columns and 27 rows of equal cells (square cells on a 16:9 frame). Column c spans x from
 * c*width/48 to (c+1)*width/48, row r spans y from r*height/27 to (r+1)*height/27. A cell is DARK
 * (a filled bubble, a printed mark) when the mean luminance of its central half (the middle half of
 * its width and of its height) is below 128, LIGHT otherwise.
 *
 *   row 0, columns 0-4    first ticket-type glyph
 *   row 0, columns 43-47  second ticket-type glyph
 *   row 1                 quiet row: all LIGHT (the paper); when it is not, there is no ticket
 *   rows 2-11, columns 1-4     student ID: digit d (0-3, most significant first) is column 1+d,
 *                              its bubble for the value k (0-9) is row 2+k
 *   rows 2-26, columns 7-47    answers: question q (0-based) lies in block b = q/25, row 2 + q%25;
 *                              its bubbles A, B, C, D, E are columns 7+6b .. 7+6b+4 (the sixth
 *                              column of each block is a gap); 7 blocks give 175 places
 *
 * A glyph is five cells in a row: an anchor (cell 0, DARK), three bits (cells 1-3, most
 * significant first, DARK = 1) and a stop (cell 4, LIGHT). Its code is the 3 bits read as a number;
 * its value is code - 1: 0 = new 10-question ticket, 1 = 30, 2 = 60, 3 = 100, 4 = gridded response
 * 5 questions; code 0, 6 or 7 gives -1 (unreadable). A glyph with its anchor LIGHT is not found.
 * Orientation: Up when the stop is LIGHT, Unknown when the stop is DARK too.
 *
 * ticketTypes is the ScanTicketType value, or several OR-ed together, of the tickets the caller
 * accepts (32 = 10 questions, 64 = 30, 128 = 60, 512 = 100, 256 = gridded 5); 0 accepts any. A
 * ticket whose glyphs give a type outside it is not read.
 *
 * THE RESULT. "000" when no ticket is found: the quiet row is not LIGHT, no glyph anchor is DARK,
 * the frame is shorter than width*height or smaller than the grid, or the ticket type is not
 * accepted. Otherwise lines separated by '\n':
 *   QK1 <width> <height>
 *   G <value> <orientation> <x1> <y1> <x2> <y2> <x3> <y3> <x4> <y4>   one line per glyph found,
 *                                        its outline clockwise from the top left, in frame pixels
 *   B <x1> <y1> <x2> <y2> <x3> <y3> <x4> <y4> <area>                   the ticket's bounding box
 *   ID <d1><d2><d3><d4>                  each digit, or ? when its column has no DARK bubble or more
 *                                        than one
 *   A <a1> <a2> ... <aN>                 one entry per question of the ticket type (10, 30, 60, 100
 *                                        or 5; none when the type is unreadable): the letters of the
 *                                        DARK bubbles in A-E order, or - when none is DARK
 * Build: gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux -o libquickkey_lib.so
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>

#define GRID_COLS 48
#define GRID_ROWS 27
#define DARK_LEVEL 128
#define ID_DIGITS 4
#define ID_FIRST_COL 1
#define ID_FIRST_ROW 2
#define ANSWER_FIRST_COL 7
#define ANSWER_FIRST_ROW 2
#define ANSWER_ROWS 25
#define ANSWER_BLOCK_COLS 6

static const int glyph_first_col[2] = { 0, 43 };
static const int type_questions[5] = { 10, 30, 60, 100, 5 };
static const int type_flags[5] = { 32, 64, 128, 512, 256 };

typedef struct {
    const unsigned char *y;
    int width;
    int height;
} frame_t;

static int cell_x(const frame_t *f, int col) { return (int) ((long) col * f->width / GRID_COLS); }
static int cell_y(const frame_t *f, int row) { return (int) ((long) row * f->height / GRID_ROWS); }

/* 1 when the central half of the cell is DARK */
static int cell_dark(const frame_t *f, int col, int row) {
    int x0 = cell_x(f, col), x1 = cell_x(f, col + 1);
    int y0 = cell_y(f, row), y1 = cell_y(f, row + 1);
    int qx = (x1 - x0) / 4, qy = (y1 - y0) / 4;
    long sum = 0, count = 0;
    int x, yy;
    x0 += qx; x1 -= qx; y0 += qy; y1 -= qy;
    if (x1 <= x0) x1 = x0 + 1;
    if (y1 <= y0) y1 = y0 + 1;
    for (yy = y0; yy < y1; yy++)
        for (x = x0; x < x1; x++) {
            sum += f->y[(long) yy * f->width + x];
            count++;
        }
    return sum < (long) DARK_LEVEL * count;
}

typedef struct {
    int found;
    int value;
    int up;
} glyph_t;

static glyph_t read_glyph(const frame_t *f, int first_col) {
    glyph_t g = { 0, -1, 0 };
    int code = 0, i;
    if (!cell_dark(f, first_col, 0))
        return g;
    g.found = 1;
    for (i = 1; i <= 3; i++)
        code = code * 2 + cell_dark(f, first_col + i, 0);
    g.value = (code >= 1 && code <= 5) ? code - 1 : -1;
    g.up = !cell_dark(f, first_col + 4, 0);
    return g;
}

/* appends to buf, never past its size */
static void append(char *buf, size_t size, size_t *len, const char *fmt, ...) {
    va_list args;
    int n;
    if (*len >= size)
        return;
    va_start(args, fmt);
    n = vsnprintf(buf + *len, size - *len, fmt, args);
    va_end(args);
    if (n > 0)
        *len += (size_t) n;
    if (*len >= size)
        *len = size - 1;
}

static jstring recognise(JNIEnv *env, jint width, jint height, jbyteArray yuv, jint ticketTypes) {
    frame_t f;
    glyph_t glyphs[2];
    jbyte *data;
    jsize length;
    char *out;
    size_t size = 4096, len = 0;
    int i, value = -1, questions = 0, digit, q, k;
    jstring result;

    if (yuv == NULL || width < GRID_COLS || height < GRID_ROWS)
        return (*env)->NewStringUTF(env, "000");
    length = (*env)->GetArrayLength(env, yuv);
    if ((long) length < (long) width * height)
        return (*env)->NewStringUTF(env, "000");
    data = (*env)->GetByteArrayElements(env, yuv, NULL);
    if (data == NULL)
        return (*env)->NewStringUTF(env, "000");
    f.y = (const unsigned char *) data;
    f.width = width;
    f.height = height;

    /* the paper: the quiet row must be light */
    for (i = 0; i < GRID_COLS; i++)
        if (cell_dark(&f, i, 1)) {
            (*env)->ReleaseByteArrayElements(env, yuv, data, JNI_ABORT);
            return (*env)->NewStringUTF(env, "000");
        }

    for (i = 0; i < 2; i++) {
        glyphs[i] = read_glyph(&f, glyph_first_col[i]);
        /* the first readable glyph gives the type */
        if (glyphs[i].found && glyphs[i].value != -1 && value == -1)
            value = glyphs[i].value;
    }
    if ((!glyphs[0].found && !glyphs[1].found)
        || (value != -1 && ticketTypes != 0 && (ticketTypes & type_flags[value]) == 0)) {
        (*env)->ReleaseByteArrayElements(env, yuv, data, JNI_ABORT);
        return (*env)->NewStringUTF(env, "000");
    }
    if (value != -1)
        questions = type_questions[value];

    out = (char *) malloc(size);
    if (out == NULL) {
        (*env)->ReleaseByteArrayElements(env, yuv, data, JNI_ABORT);
        return NULL;
    }
    out[0] = '\0';
    append(out, size, &len, "QK1 %d %d\n", width, height);
    for (i = 0; i < 2; i++) {
        int x0, x1, y0, y1;
        if (!glyphs[i].found)
            continue;
        x0 = cell_x(&f, glyph_first_col[i]);
        x1 = cell_x(&f, glyph_first_col[i] + 5);
        y0 = cell_y(&f, 0);
        y1 = cell_y(&f, 1);
        append(out, size, &len, glyphs[i].up ? "G %d Up %d %d %d %d %d %d %d %d\n"
                                              : "G %d Unknown %d %d %d %d %d %d %d %d\n",
               glyphs[i].value, x0, y0, x1, y0, x1, y1, x0, y1);
    }
    append(out, size, &len, "B %d %d %d %d %d %d %d %d %d\n",
           0, 0, width, 0, width, height, 0, height, width * height);

    append(out, size, &len, "ID ");
    for (i = 0; i < ID_DIGITS; i++) {
        int filled = 0;
        digit = -1;
        for (k = 0; k < 10; k++)
            if (cell_dark(&f, ID_FIRST_COL + i, ID_FIRST_ROW + k)) {
                filled++;
                digit = k;
            }
        if (filled == 1)
            append(out, size, &len, "%d", digit);
        else
            append(out, size, &len, "?");
    }

    append(out, size, &len, "\nA");
    for (q = 0; q < questions; q++) {
        int block = q / ANSWER_ROWS;
        int row = ANSWER_FIRST_ROW + q % ANSWER_ROWS;
        char letters[8];
        int n = 0;
        for (k = 0; k < 5; k++)
            if (cell_dark(&f, ANSWER_FIRST_COL + ANSWER_BLOCK_COLS * block + k, row))
                letters[n++] = (char) ('A' + k);
        if (n == 0)
            letters[n++] = '-';
        letters[n] = '\0';
        append(out, size, &len, " %s", letters);
    }

    (*env)->ReleaseByteArrayElements(env, yuv, data, JNI_ABORT);
    result = (*env)->NewStringUTF(env, out);
    free(out);
    return result;
}

JNIEXPORT jstring JNICALL
Java_com_dorroza_quickkey_fragments_tutorial_tutorialscan_processimage(JNIEnv *env, jobject self,
        jint width, jint height, jbyteArray yuv, jintArray rgba, jint ticketTypes) {
    (void) self;
    (void) rgba;
    return recognise(env, width, height, yuv, ticketTypes);
}

JNIEXPORT jstring JNICALL
Java_com_dorroza_quickkey_scanning_activitycamera_processimage(JNIEnv *env, jobject self,
        jint width, jint height, jbyteArray yuv, jintArray rgba, jint ticketTypes) {
    (void) self;
    (void) rgba;
    return recognise(env, width, height, yuv, ticketTypes);
}
