/*
 * libPatcher: the native side of PatchHelper.applyPatch. Rebuilds the new APK from the installed
 * one and a bsdiff patch: "BSDIFF40", the lengths of the bzip2'd control and diff blocks and the
 * new file's size (8-byte sign-magnitude ints), then the control, diff and extra blocks. Each
 * control triple adds x diff bytes to the old file's bytes, copies y extra bytes and moves the old
 * position by z. Returns 0 when the new file is written, -1 when a file can't be read or written,
 * -2 for a patch that is corrupt or doesn't fit the old file.
 */
#include <jni.h>
#include <bzlib.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static long long offtin(const unsigned char *b) {
	long long y = b[7] & 0x7F;
	int i;
	for (i = 6; i >= 0; i--) {
		y = y * 256 + b[i];
	}
	return (b[7] & 0x80) ? -y : y;
}

/* A bzip2 block of the patch file that starts at offset. */
static BZFILE *open_block(const char *path, long long offset, FILE **file) {
	int err;
	*file = fopen(path, "rb");
	if (*file == NULL || fseeko(*file, offset, SEEK_SET) != 0) {
		return NULL;
	}
	return BZ2_bzReadOpen(&err, *file, 0, 0, NULL, 0);
}

static void close_block(BZFILE *bz, FILE *file) {
	int err;
	if (bz != NULL) {
		BZ2_bzReadClose(&err, bz);
	}
	if (file != NULL) {
		fclose(file);
	}
}

static int read_block(BZFILE *bz, unsigned char *buf, long long len) {
	int err, n;
	if (len == 0) {
		return 1;
	}
	n = BZ2_bzRead(&err, bz, buf, (int) len);
	return n == len && (err == BZ_OK || err == BZ_STREAM_END);
}

/* The whole file in a new buffer of one byte more than its size; NULL when unreadable. */
static unsigned char *read_file(const char *path, long long *size) {
	unsigned char *buf = NULL;
	FILE *f = fopen(path, "rb");
	if (f != NULL && fseeko(f, 0, SEEK_END) == 0 && (*size = ftello(f)) >= 0 && fseeko(f, 0, SEEK_SET) == 0
			&& (buf = malloc(*size + 1)) != NULL && fread(buf, 1, *size, f) != (size_t) *size) {
		free(buf);
		buf = NULL;
	}
	if (f != NULL) {
		fclose(f);
	}
	return buf;
}

static int bspatch(const char *old_path, const char *new_path, const char *patch_path) {
	unsigned char header[32], buf[8], *old = NULL, *out = NULL;
	long long ctrl_len, diff_len, new_size, old_size, old_pos = 0, new_pos = 0, ctrl[3], i;
	FILE *f, *cf = NULL, *df = NULL, *ef = NULL;
	BZFILE *cbz = NULL, *dbz = NULL, *ebz = NULL;
	int result = -2, k;

	if ((f = fopen(patch_path, "rb")) == NULL) {
		return -1;
	}
	k = fread(header, 1, 32, f) == 32;
	fclose(f);
	if (!k || memcmp(header, "BSDIFF40", 8) != 0) {
		return -2;
	}
	ctrl_len = offtin(header + 8);
	diff_len = offtin(header + 16);
	new_size = offtin(header + 24);
	if (ctrl_len < 0 || diff_len < 0 || new_size < 0 || new_size > 0x7FFFFFFF) {
		return -2;
	}
	if ((old = read_file(old_path, &old_size)) == NULL || (out = malloc(new_size + 1)) == NULL
			|| (cbz = open_block(patch_path, 32, &cf)) == NULL
			|| (dbz = open_block(patch_path, 32 + ctrl_len, &df)) == NULL
			|| (ebz = open_block(patch_path, 32 + ctrl_len + diff_len, &ef)) == NULL) {
		result = -1;
		goto done;
	}
	while (new_pos < new_size) {
		for (k = 0; k < 3; k++) {
			if (!read_block(cbz, buf, 8)) {
				goto done;
			}
			ctrl[k] = offtin(buf);
		}
		if (ctrl[0] < 0 || ctrl[1] < 0 || ctrl[0] > new_size - new_pos
				|| !read_block(dbz, out + new_pos, ctrl[0])) {
			goto done;
		}
		for (i = 0; i < ctrl[0]; i++) {
			if (old_pos + i >= 0 && old_pos + i < old_size) {
				out[new_pos + i] += old[old_pos + i];
			}
		}
		new_pos += ctrl[0];
		old_pos += ctrl[0];
		if (ctrl[1] > new_size - new_pos || !read_block(ebz, out + new_pos, ctrl[1])) {
			goto done;
		}
		new_pos += ctrl[1];
		old_pos += ctrl[2];
	}
	result = -1;
	if ((f = fopen(new_path, "wb")) != NULL) {
		k = fwrite(out, 1, new_size, f) == (size_t) new_size;
		if (fclose(f) == 0 && k) {
			result = 0;
		} else {
			remove(new_path);
		}
	}
done:
	close_block(cbz, cf);
	close_block(dbz, df);
	close_block(ebz, ef);
	free(old);
	free(out);
	return result;
}

JNIEXPORT jint JNICALL Java_com_zalmevik_smartupdate_bspatch_PatchHelper_applyPatch(JNIEnv *env, jobject thiz,
		jstring old_apk, jstring new_apk, jstring patch_file) {
	const char *old_path, *new_path, *patch_path;
	jint result;
	if (old_apk == NULL || new_apk == NULL || patch_file == NULL) {
		return -101;
	}
	old_path = (*env)->GetStringUTFChars(env, old_apk, NULL);
	new_path = (*env)->GetStringUTFChars(env, new_apk, NULL);
	patch_path = (*env)->GetStringUTFChars(env, patch_file, NULL);
	result = bspatch(old_path, new_path, patch_path);
	(*env)->ReleaseStringUTFChars(env, old_apk, old_path);
	(*env)->ReleaseStringUTFChars(env, new_apk, new_path);
	(*env)->ReleaseStringUTFChars(env, patch_file, patch_path);
	return result;
}
