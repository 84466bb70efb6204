/*
 * Sorts file extensions into categories such as images, audio, video, documents, archives and
 * apps, with narrower document subgroups. Each category getter builds its list on the first call,
 * caches it in a static field and returns that same list afterward. getAllKnownExtensions merges
 * the six broad categories into a fresh list. Entries are lowercase with no leading dot, and most
 * lists pair a plain extension with the same extension followed by .smz, so both forms fall into
 * the same category.
 */
package com.valtalix.mz.backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FileExtensionMapper {
  /**
   * Equals the single entry that getAppExtensions returns.
   */
  public static final String APP_EXTENSION = "apk";
  /**
   * Equals the first entry of getZipExtensions.
   */
  public static final String ZIP_EXTENSION = "zip";
  /**
   * Each list field stays null until its getter first runs; after that the getter returns the
   * stored object, so all callers share one instance.
   */
  private static List<String> mImageExtensions;
  private static List<String> mAudioExtensions;
  private static List<String> mVideoExtensions;
  private static List<String> mDocumentExtensions;
  private static List<String> mZipExtensions;
  private static List<String> mAppExtensions;
  private static List<String> mDocExtensions;
  private static List<String> mPDFExtensions;
  private static List<String> mTextExtensions;
  private static List<String> mXLSExtensions;
  private static List<String> mPPTExtensions;
  public static List<String> getImageExtensions() {
    if (mImageExtensions == null) {
      // Arrays.asList gives a fixed-size list: set changes an element for every later caller,
      // while add or remove throws UnsupportedOperationException.
      mImageExtensions =Arrays.asList("jpg", "jpeg", "tif", "tiff", "png", "bmp", "gif", "pcx", "cur", "ico", "tga", "xbm",
              "jpg.smz", "jpeg.smz", "tif.smz", "tiff.smz", "png.smz", "bmp.smz", "gif.smz", "pcx.smz", "cur.smz", "ico.smz", "tga.smz", "xbm.smz");
    }
    return mImageExtensions;
  }

  public static List<String> getAudioExtensions() {
    if (mAudioExtensions == null) {
      mAudioExtensions = Arrays.asList("mp3", "wav", "m4a", "flac", "wma", "mpga", "ape", "wave", "aac", "ogg", "oga",
              "aif", "ief", "ac3", "m4r", "mid", "midi", "opus",
              "mp3.smz", "wav.smz", "m4a.smz", "flac.smz", "wma.smz", "mpga.smz", "ape.smz", "wave.smz", "aac.smz", "ogg.smz", "oga.smz",
              "aif.smz", "ief.smz", "ac3.smz", "m4r.smz", "mid.smz", "midi.smz");
    }
    return mAudioExtensions;
  }



  public static List<String> getVideoExtensions() {
    if (mVideoExtensions == null) {
      mVideoExtensions =
          Arrays.asList("avi", "mp4", "mpg", "mpeg", "m4v", "mp4v","divx", "xvid", "mkv", "3gp", "3g2", "mov", "wmv", "skm", "asf", "flv",  "ogv", "amr", "m2ts", "m2v", "mts",  "ogv", "rm", "rmvb", "ts", "webm", "y4m",
   "avi.smz", "mp4.smz", "mpg.smz", "mpeg.smz", "m4v.smz", "mp4v.smz","divx.smz", "xvid.smz", "mkv.smz", "3gp.smz", "3g2.smz", "mov.smz", "wmv.smz", "skm.smz", "asf.smz", "flv.smz",  "ogv.smz", "amr.smz", "m2ts.smz", "m2v.smz", "mts.smz",  "ogv.smz", "rm.smz", "rmvb.smz", "ts.smz", "webm.smz", "y4m.smz");
    }
    return mVideoExtensions;
  }

  public static List<String> getDocumentExtensions() {
    if (mDocumentExtensions == null) {
      // This broad list already holds every entry of the doc, PDF, text, spreadsheet and
      // presentation lists below, so getAllKnownExtensions covers those narrower groups without
      // adding them itself.
      mDocumentExtensions =
          Arrays.asList("txt", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "epub", "snb", "log",
              "rtf", "tex", "wpd", "wps", "pps", "ps", "eps", "vcf",
              "txt.smz", "doc.smz", "docx.smz", "xls.smz", "xlsx.smz", "ppt.smz", "pptx.smz", "pdf.smz", "epub.smz", "snb.smz", "log.smz",
              "rtf.smz", "tex.smz", "wpd.smz", "wps.smz", "pps.smz", "ps.smz", "eps.smz", "vcf.smz");
    }
    return mDocumentExtensions;
  }

  public static List<String> getZipExtensions() {
    if (mZipExtensions == null) {
      mZipExtensions = Arrays.asList("zip", "rar", "zip.smz", "rar.smz");
    }
    return mZipExtensions;
  }

  public static List<String> getAppExtensions() {
    if (mAppExtensions == null) {
      // Collections.singletonList gives an immutable one-entry list, so even set fails here,
      // unlike on the Arrays.asList lists.
      mAppExtensions = Collections.singletonList("apk");
    }
    return mAppExtensions;
  }

  /**
   * Builds a new ArrayList on every call, so callers can change the result without touching the
   * cached lists. addAll keeps the order image, audio, video, document, archive, app and removes
   * no repeats; for example, a value listed twice in one category appears twice here.
   */
  public static List<String> getAllKnownExtensions() {
    List<String> allExtensions = new ArrayList<>();

    allExtensions.addAll(getImageExtensions());
    allExtensions.addAll(getAudioExtensions());
    allExtensions.addAll(getVideoExtensions());
    allExtensions.addAll(getDocumentExtensions());
    allExtensions.addAll(getZipExtensions());
    allExtensions.addAll(getAppExtensions());

    return allExtensions;
  }

  /**
   * These narrower getters split parts of the document list into smaller groups by format, each
   * again holding both plain and .smz forms.
   */
  public static List<String> getDocExtensions() {
    if (mDocExtensions == null) {
      mDocExtensions =
          Arrays.asList("doc", "docx","doc.smz", "docx.smz");
    }
    return mDocExtensions;
  }

  public static List<String> getPDFExtensions() {
    if (mPDFExtensions == null) {
      mPDFExtensions =
          Arrays.asList("pdf", "pdf.smz");
    }
    return mPDFExtensions;
  }

  public static List<String> getTextExtensions() {
    if (mTextExtensions == null) {
      mTextExtensions =
          Arrays.asList("txt", "txt.smz");
    }
    return mTextExtensions;
  }

  public static List<String> getXLSExtensions() {
    if (mXLSExtensions == null) {
      mXLSExtensions =
          Arrays.asList("xls", "xlsx", "xls.smz", "xlsx.smz");
    }
    return mXLSExtensions;
  }

  public static List<String> getPPTExtensions() {
    if (mPPTExtensions == null) {
      mPPTExtensions =
          Arrays.asList("ppt", "pptx", "ppt.smz", "pptx.smz");
    }
    return mPPTExtensions;
  }

}
