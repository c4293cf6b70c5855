/* Stand-in for the native engine library libwrapper.so (the Natives and MPG123Wrapper natives). */
/*
 * MP3: one decoder for the whole process, as MPG123Wrapper expects, decoding through libmpg123
 * into 44.1 kHz 16-bit stereo. Encrypted MP3s get no decoder.
 * Settings: the game server's base URL and the SID come from a setting (system property, else
 * environment); the platform id, key, secret and user agent are stand-in values.
 * Engine: a small play with no notes drawn. Notes fall on the song's beats; each new touch is
 * judged by its distance to the nearest beat, beats left untouched are misses, and when the song's
 * position reaches its length the result goes back through Natives.Listener.sendSettings.
 * NativesShowMenu pauses; in the menu a touch on the left half resumes, on the right half quits
 * (sendFlag).
 * Patterns: no pattern service stands in. The engine keeps the pattern of each play, as one that
 * fetched it for the play would: pattern/<piid> in the pattern storage's directory, a plain record
 * of what the play uses. The pattern instance is the one the song screens chose for the play
 * (GameConstants.playingSongNo), since no pattern index is downloaded here.
 */
#include <jni.h>
#include <mpg123.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

#define RATE 44100

/* ---- MPG123Wrapper ---- */

static mpg123_handle *decoder = NULL;
static pthread_mutex_t decoder_lock = PTHREAD_MUTEX_INITIALIZER;

static mpg123_handle *open_mp3(const char *path, int *result)
{
    int err = MPG123_OK;
    mpg123_handle *mh = mpg123_new(NULL, &err);
    if (mh == NULL) {
        *result = err;
        return NULL;
    }
    mpg123_param(mh, MPG123_FLAGS, MPG123_QUIET, 0);
    mpg123_format_none(mh);
    mpg123_format(mh, RATE, MPG123_STEREO, MPG123_ENC_SIGNED_16);
    *result = mpg123_open(mh, path);
    /* the first frame tells whether the file is an MP3 at all */
    if (*result == MPG123_OK)
        *result = mpg123_getformat(mh, NULL, NULL, NULL);
    if (*result != MPG123_OK) {
        mpg123_delete(mh);
        return NULL;
    }
    return mh;
}

static void close_decoder(void)
{
    if (decoder != NULL) {
        mpg123_close(decoder);
        mpg123_delete(decoder);
        decoder = NULL;
    }
}

JNIEXPORT jboolean JNICALL Java_co_kr_tortara_audioplayer_MPG123Wrapper_ninitLib(JNIEnv *env, jclass c)
{
    return mpg123_init() == MPG123_OK;
}

JNIEXPORT jint JNICALL Java_co_kr_tortara_audioplayer_MPG123Wrapper_ninitMP3(JNIEnv *env, jclass c, jstring file)
{
    int result;
    const char *path = (*env)->GetStringUTFChars(env, file, NULL);
    pthread_mutex_lock(&decoder_lock);
    close_decoder();
    decoder = open_mp3(path, &result);
    pthread_mutex_unlock(&decoder_lock);
    (*env)->ReleaseStringUTFChars(env, file, path);
    return result;
}

JNIEXPORT jint JNICALL Java_co_kr_tortara_audioplayer_MPG123Wrapper_ninitEncryptedMP3(JNIEnv *env, jclass c, jstring file)
{
    return MPG123_ERR;
}

JNIEXPORT jint JNICALL Java_co_kr_tortara_audioplayer_MPG123Wrapper_ninitMemoryMP3(JNIEnv *env, jclass c, jbyteArray data, jlong size)
{
    return MPG123_ERR;
}

/* nbytes is a byte count; the array holds at most twice its length in bytes. */
JNIEXPORT jint JNICALL Java_co_kr_tortara_audioplayer_MPG123Wrapper_ndecodeMP3(JNIEnv *env, jclass c, jint nbytes, jshortArray data)
{
    size_t room = 2 * (size_t) (*env)->GetArrayLength(env, data), done = 0;
    size_t want = nbytes < 0 ? 0 : (size_t) nbytes;
    int result = MPG123_ERR;
    jshort *pcm = (*env)->GetShortArrayElements(env, data, NULL);
    if (want > room)
        want = room;
    pthread_mutex_lock(&decoder_lock);
    if (decoder != NULL)
        result = mpg123_read(decoder, (unsigned char *) pcm, want, &done);
    pthread_mutex_unlock(&decoder_lock);
    memset((char *) pcm + done, 0, room - done);
    (*env)->ReleaseShortArrayElements(env, data, pcm, 0);
    return result;
}

JNIEXPORT void JNICALL Java_co_kr_tortara_audioplayer_MPG123Wrapper_nseekTo(JNIEnv *env, jclass c, jint begin)
{
    pthread_mutex_lock(&decoder_lock);
    if (decoder != NULL)
        mpg123_seek(decoder, begin, SEEK_SET);
    pthread_mutex_unlock(&decoder_lock);
}

JNIEXPORT void JNICALL Java_co_kr_tortara_audioplayer_MPG123Wrapper_ncleanupMP3(JNIEnv *env, jclass c)
{
    pthread_mutex_lock(&decoder_lock);
    close_decoder();
    pthread_mutex_unlock(&decoder_lock);
}

/* ---- settings ---- */

static jstring setting(JNIEnv *env, const char *property, const char *variable, const char *fallback)
{
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, property));
    const char *text;
    if (value != NULL)
        return value;
    text = getenv(variable);
    return (*env)->NewStringUTF(env, text != NULL && *text ? text : fallback);
}

JNIEXPORT jstring JNICALL Java_co_kr_tortara_ingame_Natives_NativeGetHostAdderss(JNIEnv *env, jclass c)
{
    return setting(env, "tapsonic.server.url", "TAPSONIC_SERVER_URL", "http://127.0.0.1:18080");
}

JNIEXPORT jstring JNICALL Java_co_kr_tortara_ingame_Natives_NativeGetSID(JNIEnv *env, jclass c)
{
    return setting(env, "tapsonic.sid", "TAPSONIC_SID", "0");
}

JNIEXPORT jstring JNICALL Java_co_kr_tortara_ingame_Natives_NativeGetPPID(JNIEnv *env, jclass c)
{
    return (*env)->NewStringUTF(env, "1");
}

JNIEXPORT jstring JNICALL Java_co_kr_tortara_ingame_Natives_NativeGetPPKey(JNIEnv *env, jclass c)
{
    return (*env)->NewStringUTF(env, "local-key");
}

JNIEXPORT jstring JNICALL Java_co_kr_tortara_ingame_Natives_NativeGetPPSecret(JNIEnv *env, jclass c)
{
    return (*env)->NewStringUTF(env, "local-secret");
}

JNIEXPORT jstring JNICALL Java_co_kr_tortara_ingame_Natives_GetUserAgent(JNIEnv *env, jclass c)
{
    return (*env)->NewStringUTF(env, "TapSonic 1.0 (Android; stand-in)");
}

/* ---- patterns: the stand-in engine plays without pattern files ---- */

/* The directory of the pattern storage's index file (GamePaths.appDataDir), "" before it is given. */
static char storage_dir[4096];

JNIEXPORT jstring JNICALL Java_co_kr_tortara_ingame_Natives_NativeGetBugsLastResultMemo(JNIEnv *env, jclass c)
{
    return (*env)->NewStringUTF(env, "");
}

/* No pattern service stands in: downloads, purchases and the pattern set-up are refused. */
JNIEXPORT jboolean JNICALL Java_co_kr_tortara_ingame_Natives_NativeDownloadCheck(JNIEnv *env, jclass c, jstring session, jint tiid, jint slid, jboolean flag)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_co_kr_tortara_ingame_Natives_NativeBuyPattern(JNIEnv *env, jclass c, jstring session, jint pattern, jint points)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_co_kr_tortara_ingame_Natives_NativeInitPattern(JNIEnv *env, jclass c, jobject app, jstring session)
{
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_co_kr_tortara_ingame_Natives_NativeInitializePatternStorage(JNIEnv *env, jclass c, jstring index, jstring content)
{
    const char *path, *slash;
    storage_dir[0] = 0;
    if (index == NULL || content == NULL)
        return;
    path = (*env)->GetStringUTFChars(env, index, NULL);
    slash = strrchr(path, '/');
    if (slash != NULL && slash - path + 1 < (long) sizeof storage_dir)
        snprintf(storage_dir, slash - path + 2, "%s", path);
    (*env)->ReleaseStringUTFChars(env, index, path);
}

/* A pattern is cached when its file, named by its pattern instance id, is in GamePaths.patternDir. */
JNIEXPORT jboolean JNICALL Java_co_kr_tortara_ingame_Natives_NativeIsCachedPattern(JNIEnv *env, jclass c, jint tiid)
{
    char path[4200];
    snprintf(path, sizeof path, "%spattern/%d", storage_dir, (int) tiid);
    return storage_dir[0] && access(path, F_OK) == 0;
}

/* ---- engine ---- */

enum { IDLE, PLAYING, MENU, DONE };
enum { PERFECT, GREAT, GOOD, NORMAL, BAD, MISS };
#define SONG 0
#define HIT 1
#define DEFAULT_LENGTH_MS 60000

/* State changes take play_lock; listener calls are made outside it. */
static struct {
    int state, track, bpm, started, loaded, length, lastBeat, menuAsked, lastIds[5];
    long clockBase, menuAt;
    int counts[6], combo, maxCombo, score;
    jintArray ids;
    jfloatArray xs;
} play;
static pthread_mutex_t play_lock = PTHREAD_MUTEX_INITIALIZER;

static long now_ms(void)
{
    struct timespec t;
    clock_gettime(CLOCK_MONOTONIC, &t);
    return t.tv_sec * 1000L + t.tv_nsec / 1000000L;
}

static jobject listener(JNIEnv *env, jclass natives)
{
    jfieldID f = (*env)->GetStaticFieldID(env, natives, "listener", "Lco/kr/tortara/ingame/Natives$Listener;");
    return (*env)->GetStaticObjectField(env, natives, f);
}

static jmethodID method(JNIEnv *env, jobject l, const char *name, const char *sig)
{
    return (*env)->GetMethodID(env, (*env)->GetObjectClass(env, l), name, sig);
}

/* A Java exception stays pending and ends the frame; GameThread then ends the play. */
static void call(JNIEnv *env, jclass natives, const char *name, const char *sig, ...)
{
    jobject l;
    va_list args;
    if ((*env)->ExceptionCheck(env) || (l = listener(env, natives)) == NULL)
        return;
    va_start(args, sig);
    (*env)->CallVoidMethodV(env, l, method(env, l, name, sig), args);
    va_end(args);
}

/* The song's position as the player reports it, else the engine's own clock. */
static int song_position(JNIEnv *env, jclass natives)
{
    jobject l = listener(env, natives);
    if (!play.loaded || l == NULL || (*env)->ExceptionCheck(env))
        return (int) (now_ms() - play.clockBase);
    return (*env)->CallIntMethod(env, l, method(env, l, "getSoundPosition", "()I"));
}

static int song_length(const char *path)
{
    int result, length = -1;
    mpg123_handle *mh = open_mp3(path, &result);
    if (mh != NULL) {
        if (mpg123_scan(mh) == MPG123_OK && mpg123_length(mh) > 0)
            length = (int) (mpg123_length(mh) * 1000L / RATE);
        mpg123_close(mh);
        mpg123_delete(mh);
    }
    return length > 0 ? length : DEFAULT_LENGTH_MS;
}

static int beat_ms(void)
{
    return 60000 / (play.bpm > 0 ? play.bpm : 120);
}

/* A touch is judged by its distance to the nearest beat; a second touch on a beat is bad. */
static void judge(int position)
{
    static const int points[] = { 100, 80, 50, 20, 0 };
    int beat = beat_ms(), d = position % beat;
    int distance = d < beat - d ? d : beat - d, nearest = (position + beat / 2) / beat;
    int kind = nearest == play.lastBeat ? BAD : distance <= 40 ? PERFECT : distance <= 80 ? GREAT
             : distance <= 120 ? GOOD : distance <= 160 ? NORMAL : BAD;
    if (kind != BAD)
        play.lastBeat = nearest;
    play.counts[kind]++;
    play.score += points[kind];
    play.combo = kind == BAD ? 0 : play.combo + 1;
    if (play.combo > play.maxCombo)
        play.maxCombo = play.combo;
}

/* Rank from the share of hits among all judged notes, as InGameView ranks a nonstop run. */
static int rank_of(int hits, int judged)
{
    float ratio = judged > 0 ? (float) hits / judged : 0;
    return ratio == 1.0f ? 5 : ratio >= 0.95f ? 4 : ratio >= 0.9f ? 3 : ratio >= 0.7f ? 2 : ratio >= 0.4f ? 1 : 0;
}

/* Keeps the pattern of the play that is set up (see the top); nothing without a storage or a pattern. */
static void keep_pattern(JNIEnv *env, int track, int line, int difficulty)
{
    char path[4200];
    FILE *f;
    jclass constants = (*env)->FindClass(env, "co/kr/tortara/tapsonic/GameConstants");
    int piid = (*env)->GetStaticIntField(env, constants, (*env)->GetStaticFieldID(env, constants, "playingSongNo", "I"));
    snprintf(path, sizeof path, "%spattern/%d", storage_dir, piid);
    if (!storage_dir[0] || piid <= 0 || (f = fopen(path, "w")) == NULL)
        return;
    fprintf(f, "track %d\nlines %d\ndifficulty %d\nbeat %d ms\n", track, line + 4, difficulty + 1, beat_ms());
    fclose(f);
}

JNIEXPORT void JNICALL Java_co_kr_tortara_ingame_Natives_NativeInitialize(JNIEnv *env, jclass c, jstring ingame, jstring outgame, jstring skin)
{
    pthread_mutex_lock(&play_lock);
    play.state = IDLE;
    pthread_mutex_unlock(&play_lock);
}

JNIEXPORT void JNICALL Java_co_kr_tortara_ingame_Natives_NativeSetGameInfo(JNIEnv *env, jclass c,
        jint trackId, jint trackVersion, jstring title, jstring artist, jstring info, jstring note,
        jint bpm, jint playMode, jint line, jint difficulty, jint noteSpeed, jint effectVolume,
        jint skinIndex, jint userLevel, jint itemMask, jint boostValue, jboolean scoreBonus,
        jint firstItem, jint secondItem, jint thirdItem, jint holdOption, jint feverLevel,
        jint missionId, jboolean challengeCleared, jint challengeGoal, jint challengeCount,
        jint eventId, jint gaugeType, jboolean offline, jstring playerName)
{
    pthread_mutex_lock(&play_lock);
    play.track = trackId;
    play.bpm = bpm;
    pthread_mutex_unlock(&play_lock);
    keep_pattern(env, trackId, line, difficulty);
}

JNIEXPORT void JNICALL Java_co_kr_tortara_ingame_Natives_NativeStart(JNIEnv *env, jclass c, jint stage)
{
    pthread_mutex_lock(&play_lock);
    memset(play.counts, 0, sizeof play.counts);
    play.combo = play.maxCombo = play.score = play.started = play.loaded = 0;
    play.lastBeat = -1;
    memset(play.lastIds, -1, sizeof play.lastIds);
    pthread_mutex_unlock(&play_lock);
}

JNIEXPORT void JNICALL Java_co_kr_tortara_ingame_Natives_NativeRun(JNIEnv *env, jclass c)
{
    pthread_mutex_lock(&play_lock);
    play.state = play.menuAsked ? MENU : PLAYING;
    play.menuAt = now_ms();
    play.menuAsked = 0;
    pthread_mutex_unlock(&play_lock);
}

/* The arrays stay shared: TouchHandler refills them in place and each frame reads them. */
JNIEXPORT jboolean JNICALL Java_co_kr_tortara_ingame_Natives_NativeTouchEvent(JNIEnv *env, jclass c, jintArray ids, jfloatArray x, jfloatArray y)
{
    pthread_mutex_lock(&play_lock);
    if (play.ids != NULL) {
        (*env)->DeleteGlobalRef(env, play.ids);
        (*env)->DeleteGlobalRef(env, play.xs);
    }
    play.ids = (*env)->NewGlobalRef(env, ids);
    play.xs = (*env)->NewGlobalRef(env, x);
    pthread_mutex_unlock(&play_lock);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_co_kr_tortara_ingame_Natives_NativesShowMenu(JNIEnv *env, jclass c)
{
    int pause = 0;
    pthread_mutex_lock(&play_lock);
    if (play.state == PLAYING) {
        play.state = MENU;
        play.menuAt = now_ms();
        pause = play.loaded;
    } else if (play.state == IDLE) {
        play.menuAsked = 1; /* before the play runs: it starts in the menu */
    }
    pthread_mutex_unlock(&play_lock);
    if (pause)
        call(env, c, "pauseSound", "(I)V", SONG);
}

/* Touches that went down since the last frame, with their x on the 480-wide logical screen. */
static int new_touches(JNIEnv *env, float *xs)
{
    jint ids[5];
    jfloat x[5];
    int i, j, n = 0;
    if (play.ids == NULL)
        return 0;
    (*env)->GetIntArrayRegion(env, play.ids, 0, 5, ids);
    (*env)->GetFloatArrayRegion(env, play.xs, 0, 5, x);
    for (i = 0; i < 5; i++) {
        int seen = ids[i] < 0;
        for (j = 0; j < 5 && !seen; j++)
            seen = ids[i] == play.lastIds[j];
        if (!seen)
            xs[n++] = x[i];
    }
    memcpy(play.lastIds, ids, sizeof ids);
    return n;
}

static void start_song(JNIEnv *env, jclass c)
{
    jstring song = (jstring) (*env)->GetStaticObjectField(env, c, (*env)->GetStaticFieldID(env, c, "songFile", "Ljava/lang/String;"));
    play.clockBase = now_ms();
    play.length = DEFAULT_LENGTH_MS;
    if (song != NULL) {
        const char *path = (*env)->GetStringUTFChars(env, song, NULL);
        play.length = song_length(path);
        (*env)->ReleaseStringUTFChars(env, song, path);
        call(env, c, "loadSound", "(Ljava/lang/String;I)V", song, SONG);
        call(env, c, "loadSound", "(Ljava/lang/String;I)V", (*env)->NewStringUTF(env, "blast_effect_1.wav"), HIT);
        play.loaded = 1;
        song_position(env, c); /* the player counts the song's position from its first query */
        call(env, c, "playSound", "(I)V", SONG);
    }
}

/* The song is over: beats left untouched are misses, and the result goes back. */
static void send_result(JNIEnv *env, jclass c)
{
    int notes = play.length / beat_ms() + 1;
    int hits = play.counts[PERFECT] + play.counts[GREAT] + play.counts[GOOD] + play.counts[NORMAL];
    int accuracy;
    play.counts[MISS] = notes > hits ? notes - hits : 0;
    accuracy = notes > 0 ? hits * 100 / notes : 0;
    call(env, c, "sendSettings", "(IIIIIIIIIIIFIII)V", play.counts[PERFECT], play.counts[GREAT],
         play.counts[GOOD], play.counts[NORMAL], play.counts[BAD], play.counts[MISS], play.maxCombo,
         play.score, rank_of(hits, hits + play.counts[BAD] + play.counts[MISS]), 0, 0, 0.0,
         play.track, accuracy > 100 ? 100 : accuracy, notes / 4);
}

/* One frame: starts the song, judges new touches, ends the song by its position, runs the menu. */
JNIEXPORT void JNICALL Java_co_kr_tortara_ingame_Natives_NativeRender(JNIEnv *env, jclass c)
{
    float xs[5];
    int n, i, state, first, position = 0, resume = 0, quit = 0, over = 0;
    long frame = now_ms();

    pthread_mutex_lock(&play_lock);
    state = play.state;
    first = state == PLAYING && !play.started;
    if (first)
        play.started = 1;
    n = new_touches(env, xs);
    pthread_mutex_unlock(&play_lock);

    if (first)
        start_song(env, c);
    if (state == PLAYING) {
        position = song_position(env, c);
        for (i = 0; i < n; i++) {
            judge(position);
            if (play.combo > 0)
                call(env, c, "playSound", "(I)V", HIT);
        }
    }

    pthread_mutex_lock(&play_lock);
    if (state == PLAYING && play.state == PLAYING && position >= play.length) {
        play.state = DONE;
        over = 1;
    } else if (state == MENU && n > 0) {
        resume = xs[0] < 240;
        quit = !resume;
        play.state = resume ? PLAYING : DONE;
        play.clockBase += now_ms() - play.menuAt;
    }
    pthread_mutex_unlock(&play_lock);

    if (over)
        send_result(env, c);
    if (resume && play.loaded)
        call(env, c, "playSound", "(I)V", SONG);
    if (quit)
        call(env, c, "sendFlag", "(IIIZ)V", 0, play.track, 0, JNI_FALSE);

    call(env, c, "swapBuffers", "()V");
    /* about 60 frames a second */
    frame = 16 - (now_ms() - frame);
    if (frame > 0)
        usleep(frame * 1000);
}

JNIEXPORT void JNICALL Java_co_kr_tortara_ingame_Natives_NativeEnd(JNIEnv *env, jclass c)
{
    pthread_mutex_lock(&play_lock);
    play.state = IDLE;
    play.menuAsked = 0;
    if (play.ids != NULL) {
        (*env)->DeleteGlobalRef(env, play.ids);
        (*env)->DeleteGlobalRef(env, play.xs);
        play.ids = NULL;
        play.xs = NULL;
    }
    pthread_mutex_unlock(&play_lock);
}

JNIEXPORT void JNICALL Java_co_kr_tortara_ingame_Natives_NativeDeinitialize(JNIEnv *env, jclass c)
{
    pthread_mutex_lock(&play_lock);
    play.state = IDLE;
    pthread_mutex_unlock(&play_lock);
}
