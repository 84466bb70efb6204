/*
 * Supplies lists of lowercase file-name extensions, without a leading dot, grouped by category.
 * Each category list is built on its first request and kept in a static field, so later calls
 * return the same list object. Most lists pair each base entry with a form ending in .smz; the
 * exceptions are apk, heic and opus. getAllExtensions joins six categories into a new list on
 * every call.
 */
package app.files;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FileExtensions {
    private static List<String> imageExtensions;
    private static List<String> audioExtensions;
    private static List<String> videoExtensions;
    private static List<String> documentExtensions;
    private static List<String> archiveExtensions;
    private static List<String> apkExtensions;
    private static List<String> wordExtensions;
    private static List<String> pdfExtensions;
    private static List<String> textExtensions;
    private static List<String> spreadsheetExtensions;
    private static List<String> presentationExtensions;

    /**
     * Builds a new ArrayList from the image, audio, video, document, archive and apk lists, in
     * that order. The word, pdf, text, spreadsheet and presentation entries are not added
     * separately, because the document list already contains all of them. No deduplication is
     * done, so an entry listed twice in one category also appears twice here. The result is the
     * caller's own list; changing it leaves the cached lists untouched.
     */
    public static List<String> getAllExtensions() {
        List<String> allExtensions = new ArrayList<>();
        allExtensions.addAll(getImageExtensions());
        allExtensions.addAll(getAudioExtensions());
        allExtensions.addAll(getVideoExtensions());
        allExtensions.addAll(getDocumentExtensions());
        allExtensions.addAll(getArchiveExtensions());
        allExtensions.addAll(getApkExtensions());


        return allExtensions;
    }

    /**
     * singletonList returns an immutable one-element list, so any change to it throws
     * UnsupportedOperationException.
     */
    public static List<String> getApkExtensions() {
        if (apkExtensions == null) {
            apkExtensions = Collections.singletonList("apk");
        }

        return apkExtensions;
    }

    /**
     * Arrays.asList gives a fixed-size list, so add or remove on the returned list throws. Every
     * audio entry except opus also appears with the .smz suffix.
     */
    public static List<String> getAudioExtensions() {
        if (audioExtensions == null) {
            audioExtensions = Arrays.asList("mp3", "wav", "m4a", "flac", "wma", "mpga", "ape", "wave", "aac",
                    "ogg", "oga", "aif", "ief", "ac3", "m4r", "mid", "midi", "opus", "mp3.smz", "wav.smz",
                    "m4a.smz", "flac.smz", "wma.smz", "mpga.smz", "ape.smz", "wave.smz", "aac.smz", "ogg.smz", "oga.smz",
                    "aif.smz", "ief.smz", "ac3.smz", "m4r.smz", "mid.smz", "midi.smz");
        }

        return audioExtensions;
    }

    /**
     * Stored in the wordExtensions field. Its four entries are a subset of getDocumentExtensions.
     */
    public static List<String> getDocExtensions() {
        if (wordExtensions == null) {
            wordExtensions = Arrays.asList("doc", "docx", "doc.smz", "docx.smz");
        }

        return wordExtensions;
    }

    /**
     * Holds 19 base extensions, each followed later by its .smz form. These cover the pdf, text,
     * word, spreadsheet and presentation lists.
     */
    public static List<String> getDocumentExtensions() {
        if (documentExtensions == null) {
            documentExtensions = Arrays.asList("txt", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "epub", "snb",
                    "log", "rtf", "tex", "wpd", "wps", "pps", "ps", "eps", "vcf", "txt.smz", "doc.smz", "docx.smz",
                    "xls.smz", "xlsx.smz", "ppt.smz", "pptx.smz", "pdf.smz", "epub.smz", "snb.smz",
                    "log.smz", "rtf.smz", "tex.smz", "wpd.smz", "wps.smz", "pps.smz", "ps.smz", "eps.smz", "vcf.smz");
        }

        return documentExtensions;
    }

    /**
     * heic is the only image entry with no .smz form.
     */
    public static List<String> getImageExtensions() {
        if (imageExtensions == null) {
            imageExtensions = Arrays.asList("jpg", "jpeg", "tif", "tiff", "png", "bmp", "gif", "pcx", "cur", "ico",
                    "tga", "xbm", "heic", "jpg.smz", "jpeg.smz", "tif.smz", "tiff.smz", "png.smz", "bmp.smz", "gif.smz",
                    "pcx.smz", "cur.smz", "ico.smz", "tga.smz", "xbm.smz");
        }

        return imageExtensions;
    }

    public static List<String> getPdfExtensions() {
        if (pdfExtensions == null) {
            pdfExtensions = Arrays.asList("pdf", "pdf.smz");
        }

        return pdfExtensions;
    }

    public static List<String> getPptExtensions() {
        if (presentationExtensions == null) {
            presentationExtensions = Arrays.asList("ppt", "pptx", "ppt.smz", "pptx.smz");
        }

        return presentationExtensions;
    }

    public static List<String> getTextExtensions() {
        if (textExtensions == null) {
            textExtensions = Arrays.asList("txt", "txt.smz");
        }

        return textExtensions;
    }

    /**
     * Each base video entry has a matching .smz entry, and ogv appears twice in both forms.
     */
    public static List<String> getVideoExtensions() {
        if (videoExtensions == null) {
            videoExtensions = Arrays.asList("avi", "mp4", "mpg", "mpeg", "m4v", "mp4v", "divx", "xvid", "mkv", "3gp",
                    "3g2", "mov", "wmv", "skm", "asf", "flv", "ogv", "amr", "m2ts", "m2v", "mts", "ogv", "rm", "rmvb",
                    "ts", "webm", "y4m", "avi.smz", "mp4.smz", "mpg.smz", "mpeg.smz", "m4v.smz", "mp4v.smz",
                    "divx.smz", "xvid.smz", "mkv.smz", "3gp.smz",
                    "3g2.smz", "mov.smz", "wmv.smz", "skm.smz", "asf.smz", "flv.smz", "ogv.smz", "amr.smz", "m2ts.smz",
                    "m2v.smz", "mts.smz", "ogv.smz", "rm.smz", "rmvb.smz", "ts.smz", "webm.smz", "y4m.smz");
        }

        return videoExtensions;
    }

    public static List<String> getXlsExtensions() {
        if (spreadsheetExtensions == null) {
            spreadsheetExtensions = Arrays.asList("xls", "xlsx", "xls.smz", "xlsx.smz");
        }

        return spreadsheetExtensions;
    }

    /**
     * Four entries: zip and rar, each with its .smz form.
     */
    public static List<String> getArchiveExtensions() {
        if (archiveExtensions == null) {
            archiveExtensions = Arrays.asList("zip", "rar", "zip.smz", "rar.smz");
        }

        return archiveExtensions;
    }

}
