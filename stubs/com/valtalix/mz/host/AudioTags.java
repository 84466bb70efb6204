// Part of the MediaStore stand-in (MediaStoreStandIn): reads what the system's media scanner reads
// from an audio file, its ID3 tags (v2.2-v2.4 text frames, else v1) and, for MP3, the duration
// from the MPEG frame headers; for MP4 (a video), the duration of its movie header (moov/mvhd).
package com.valtalix.mz.host;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

final class AudioTags {
    final Map<String, String> frames = new HashMap<>();
    long durationMs;

    private AudioTags() {}

    String title() { return frames.get("TIT2"); }
    String artist() { return frames.get("TPE1"); }
    String album() { return frames.get("TALB"); }

    int track() {
        String t = frames.get("TRCK");
        try {
            return t == null ? 0 : Integer.parseInt(t.split("/")[0].trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    int year() {
        String y = frames.containsKey("TYER") ? frames.get("TYER") : frames.get("TDRC");
        try {
            return y == null || y.length() < 4 ? 0 : Integer.parseInt(y.substring(0, 4));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static AudioTags read(File file) {
        AudioTags tags = new AudioTags();
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            // Only the first 4 MiB are read. For a longer file, an ID3v1 tag at the file's end is
            // missed and the MP3 duration counts only the frames in that part. Android's scanner
            // reads the whole file.
            byte[] data = new byte[(int) Math.min(in.length(), 4 << 20)];
            in.readFully(data);
            int audioStart = tags.readId3v2(data);
            if (tags.frames.isEmpty()) tags.readId3v1(data);
            tags.durationMs = mp3Duration(data, audioStart);
            if (tags.durationMs == 0) tags.durationMs = mp4Duration(data, 0, data.length);
        } catch (IOException e) {
            // unreadable: no tags, as the scanner files it
        }
        return tags;
    }

    /** The movie header's duration, found among the boxes in [from, to) and inside moov. */
    private static long mp4Duration(byte[] d, int from, int to) {
        int p = from;
        while (p + 8 <= to) {
            int size = readInt(d, p);
            String type = new String(d, p + 4, 4, StandardCharsets.ISO_8859_1);
            if (size < 8 || p + size > to) return 0;
            if (type.equals("moov")) return mp4Duration(d, p + 8, p + size);
            // A version 1 movie header, with 64-bit fields, is passed over, so its duration stays
            // 0. Android's scanner reads both versions.
            if (type.equals("mvhd") && d[p + 8] == 0 && size >= 28) {
                long timescale = readInt(d, p + 20) & 0xffffffffL;
                long duration = readInt(d, p + 24) & 0xffffffffL;
                return timescale == 0 ? 0 : duration * 1000 / timescale;
            }
            p += size;
        }
        return 0;
    }

    private int readId3v2(byte[] d) {
        if (d.length < 10 || d[0] != 'I' || d[1] != 'D' || d[2] != '3') return 0;
        int version = d[3];
        int size = syncsafe(d, 6);
        int end = Math.min(10 + size, d.length);
        int p = 10;
        int idLen = version == 2 ? 3 : 4;
        int headLen = version == 2 ? 6 : 10;
        while (p + headLen <= end && d[p] != 0) {
            String id = new String(d, p, idLen, StandardCharsets.ISO_8859_1);
            int len = version == 2 ? ((d[p + 3] & 0xff) << 16) | ((d[p + 4] & 0xff) << 8) | (d[p + 5] & 0xff)
                    : version == 4 ? syncsafe(d, p + 4) : readInt(d, p + 4);
            int body = p + headLen;
            if (len <= 0 || body + len > end) break;
            if (id.charAt(0) == 'T' && len > 1) {
                if (version == 2) id = v22(id);
                frames.put(id, text(d, body, len));
            }
            p = body + len;
        }
        return 10 + size;
    }

    private static String v22(String id) {
        switch (id) {
            case "TT2": return "TIT2";
            case "TP1": return "TPE1";
            case "TAL": return "TALB";
            case "TRK": return "TRCK";
            case "TYE": return "TYER";
            default: return id;
        }
    }

    private static String text(byte[] d, int p, int len) {
        Charset cs;
        switch (d[p]) {
            case 1: cs = StandardCharsets.UTF_16; break;
            case 2: cs = StandardCharsets.UTF_16BE; break;
            case 3: cs = StandardCharsets.UTF_8; break;
            default: cs = StandardCharsets.ISO_8859_1;
        }
        String s = new String(d, p + 1, len - 1, cs);
        int zero = s.indexOf('\0');
        return (zero >= 0 ? s.substring(0, zero) : s).trim();
    }

    private void readId3v1(byte[] d) {
        int p = d.length - 128;
        if (p < 0 || d[p] != 'T' || d[p + 1] != 'A' || d[p + 2] != 'G') return;
        put("TIT2", v1(d, p + 3, 30));
        put("TPE1", v1(d, p + 33, 30));
        put("TALB", v1(d, p + 63, 30));
        put("TYER", v1(d, p + 93, 4));
        if (d[p + 125] == 0 && d[p + 126] != 0) put("TRCK", String.valueOf(d[p + 126] & 0xff));
    }

    private void put(String id, String value) {
        if (!value.isEmpty()) frames.put(id, value);
    }

    private static String v1(byte[] d, int p, int len) {
        String s = new String(d, p, len, StandardCharsets.ISO_8859_1);
        int zero = s.indexOf('\0');
        return (zero >= 0 ? s.substring(0, zero) : s).trim();
    }

    private static final int[] BITRATES = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0};
    private static final int[] RATES = {44100, 48000, 32000, 0};

    /** Sum of the MPEG-1 layer III frames' durations (1152 samples each). */
    private static long mp3Duration(byte[] d, int p) {
        long samples = 0;
        int rate = 0;
        // Only back-to-back MPEG-1 layer III frame headers, starting right after the ID3v2 tag,
        // are counted, and counting stops at the first byte that isn't one. MPEG-2 or 2.5 files
        // get 0 here, while Android's scanner gives their duration.
        while (p + 4 <= d.length && (d[p] & 0xff) == 0xff && (d[p + 1] & 0xfe) == 0xfa) {
            int bitrate = BITRATES[(d[p + 2] >> 4) & 0xf] * 1000;
            rate = RATES[(d[p + 2] >> 2) & 0x3];
            if (bitrate == 0 || rate == 0) break;
            int len = 144 * bitrate / rate + ((d[p + 2] >> 1) & 1);
            samples += 1152;
            p += len;
        }
        return rate == 0 ? 0 : samples * 1000 / rate;
    }

    private static int syncsafe(byte[] d, int p) {
        return ((d[p] & 0x7f) << 21) | ((d[p + 1] & 0x7f) << 14) | ((d[p + 2] & 0x7f) << 7) | (d[p + 3] & 0x7f);
    }

    private static int readInt(byte[] d, int p) {
        return ((d[p] & 0xff) << 24) | ((d[p + 1] & 0xff) << 16) | ((d[p + 2] & 0xff) << 8) | (d[p + 3] & 0xff);
    }
}
