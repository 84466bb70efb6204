/*
 * Builds and launches intents that open, share or mail files, and shows a short toast when nothing
 * can handle the request. Opening turns an existing local file into a FileProvider content URI and
 * grants read access before looking for a viewer. Sharing takes the MIME type from MimeHelper and
 * attaches a broadcast PendingIntent, so ApplicationSelectorReceiver is told which app the user
 * chose. The log-mail methods put version and device details into the body and route the message
 * through createMailChooser, which limits the chooser to apps that handle mailto. The only state
 * is the lazily created singleton.
 */
package app.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.backend.localytics.ApplicationSelectorReceiver;

import java.io.File;
import java.util.ArrayList;
import java.util.Stack;

import mime.MimeHelper;
import timber.log.Timber;

public class FileOpener {

  /**
   * Upper-cases the first letter at the start and after each whitespace and leaves every other
   * character as it is. A digit does not clear the flag, so "4k tv" becomes "4K Tv". Null or empty
   * input gives an empty string.
   */
  private String capitalizeWords(String str) {
    if (str != null && str.length() > 0) {
      char[] arr = str.toCharArray();
      boolean capitalizeNext = true;
      StringBuilder phrase = new StringBuilder();
      for (char c : arr) {
        if (capitalizeNext && Character.isLetter(c)) {
          phrase.append(Character.toUpperCase(c));
          capitalizeNext = false;
          // continue skips the plain append below, which would otherwise add the letter a second
          // time.
          continue;
        } else if (Character.isWhitespace(c)) {
          capitalizeNext = true;
        }
        phrase.append(c);
      }
      return phrase.toString();
    }
    return "";
  }

  private static FileOpener instance;

  public static FileOpener getInstance() {
    if (instance == null) instance = new FileOpener();
    return instance;
  }

  /**
   * Copies emailIntent once for each app that resolves a bare mailto: SENDTO and pins each copy to
   * that app's package. The chooser then lists only mail apps, while every copy keeps the
   * ACTION_SEND payload and attachment. If no app handles mailto, this falls back to a plain
   * chooser over the original intent.
   */
  public Intent createMailChooser(Intent emailIntent, CharSequence chooserTitle, Context context) {
    Stack<Intent> targetedShareIntents = new Stack<Intent>();
    Intent shareIntent = new Intent(android.content.Intent.ACTION_SENDTO);
    Uri uri = Uri.fromParts("mailto", "", null);
    shareIntent.setData(uri);
    java.util.List<ResolveInfo> resInfo =
        context.getPackageManager().queryIntentActivities(shareIntent, 0);
    if (!resInfo.isEmpty()) {
      for (ResolveInfo resolveInfo : resInfo) {
        String packageName = resolveInfo.activityInfo.packageName;
        Intent targeted = new Intent(emailIntent);
        targeted.setPackage(packageName);
        targetedShareIntents.add(targeted);
      }

      // Stack.remove(0) takes the first copy added; it becomes the chooser's main intent and
      // leaves the stack, so the rest, passed as EXTRA_INITIAL_INTENTS, do not list that app
      // twice.
      Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), chooserTitle);

      // A Parcelable[] of Intents for the apps to include
      Intent[] extraIntents = targetedShareIntents.toArray(new Intent[targetedShareIntents.size()]);
      chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
      return chooserIntent;
    }

    return Intent.createChooser(emailIntent, chooserTitle);
  }

  public String getDeviceName() {
    String manufacturer = Build.MANUFACTURER;
    String model = Build.MODEL;
    // Keeps the maker from appearing twice: maker "acme" with model "acme x1" gives "Acme X1", and
    // with model "x1" also gives "Acme X1". The prefix test is case-sensitive, so maker "Acme"
    // with model "acme x1" gives "Acme Acme X1".
    if (model.startsWith(manufacturer)) {
      return capitalizeWords(model);
    } else {
      return capitalizeWords(manufacturer + " " + model);
    }
  }

  /**
   * Views an APK under the package-archive MIME type, through a chooser titled str_open when
   * showChooser is set. A null URI only shows the no-apps toast.
   */
  public void openApkFile(Uri fileUri, Context context, boolean showChooser) {

    if (fileUri != null) {
      // The URI path is read as a local file path. The URI is swapped for a FileProvider content
      // URI only when that file exists; otherwise the given URI is passed on unchanged.
      File file = new File(fileUri.getPath());
      Intent intent = new Intent(Intent.ACTION_VIEW);

      Uri uri = fileUri;
      Timber.d("Uri before %s", uri.getPath());
      if (file.exists()) {
        // FileProvider throws IllegalArgumentException for a file outside the paths configured for
        // this authority, and that exception is not caught here.
        uri = FileProvider.getUriForFile(context, "com.valtalix.mz.fileprovider", file);
        if (uri == null) {
          Timber.d("Uri After null filepath %s", file.getAbsolutePath());
          Toast.makeText(
                  context, context.getResources().getString(R.string.no_apps_to_open), Toast.LENGTH_SHORT)
              .show();
          return;
        } else {
          Timber.d("Uri After %s filepath %s", uri.getPath(), file.getAbsolutePath());
        }
      }

      intent.setDataAndType(uri, "application/vnd.android.package-archive");
      // The read grant lets the receiving app open the content URI it is handed.
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      // resolveActivity returns null when no installed activity accepts the intent; the toast then
      // takes the place of startActivity, which would throw ActivityNotFoundException.
      if (intent.resolveActivity(context.getPackageManager()) != null) {
        // Start activity
        if (showChooser) {
          Intent chooserIntent =
              Intent.createChooser(
                  intent, context.getResources().getString(R.string.str_open));
          context.startActivity(chooserIntent);
        } else {
          context.startActivity(intent);
        }
      } else {
        Toast.makeText(
                context, context.getResources().getString(R.string.no_apps_to_open), Toast.LENGTH_SHORT)
            .show();
      }
    } else {
      Toast.makeText(context, context.getResources().getString(R.string.no_apps_to_open), Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Follows the same flow as openApkFile, except that the type comes from MimeHelper on the URI
   * string and a chooser is always shown. A null URI or an unknown MIME type ends in the no-apps
   * toast before any intent is built.
   */
  public void openFileWithMimeType(Uri fileUri, Context context) {
    if (fileUri != null) {
      String mime = MimeHelper.getInstance().getMimeType(fileUri.toString());
      if (mime != null) {
        File file = new File(fileUri.getPath());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = fileUri;
        Timber.d("Uri before %s", uri.getPath());
        if (file.exists()) {
          uri = FileProvider.getUriForFile(context, "com.valtalix.mz.fileprovider", file);
          if (uri == null) {
            Timber.d("Uri After null filepath %s", file.getAbsolutePath());
            Toast.makeText(
                    context, context.getResources().getString(R.string.no_apps_to_open), Toast.LENGTH_SHORT)
                .show();
            return;
          } else {
            Timber.d("Uri After %s filepath %s", uri.getPath(), file.getAbsolutePath());
          }
        }
        intent.setDataAndType(uri, mime);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
          // Start activity
          Intent chooserIntent =
              Intent.createChooser(intent, context.getResources().getString(R.string.str_open));
          context.startActivity(chooserIntent);
        } else {
          Toast.makeText(
                  context, context.getResources().getString(R.string.no_apps_to_open), Toast.LENGTH_SHORT)
              .show();
        }
      } else {
        Toast.makeText(
                context, context.getResources().getString(R.string.no_apps_to_open), Toast.LENGTH_SHORT)
            .show();
      }
    } else {
      Toast.makeText(context, context.getResources().getString(R.string.no_apps_to_open), Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Mails the log file at fileUri to the fixed report address through createMailChooser. The email
   * argument only fills a format slot of the body text; it is not added as a recipient.
   */
  public void sendLogs(Uri fileUri, Context context, String email) {
    Intent emailIntent = new Intent(Intent.ACTION_SEND);

    String username = "";
    int count = AppInfo.getInstance().getVersionCode(context);
    String name = AppInfo.getInstance().getVersionName(context);
    // The version label is built when either part is known: name "2.4" with code 57 gives "2.4
    // (57)". When the name is missing but the code is not, the label becomes "null (57)".
    if (count != 0 || !TextUtils.isEmpty(name)) {
      username = String.format("%s (%s)", name, count);
    }

    String device = getDeviceName();
    String release = Build.VERSION.RELEASE;
    // Pairs the API level with the release string, as "33 (13)"; the result is never empty.
    String sdkVersion = Build.VERSION.SDK_INT + " (" + release + ")";

    // sdkVersion always holds the SDK number, so this test depends on username and device. When it
    // fails, the mail goes out with no body text, only the attachment.
    if (!TextUtils.isEmpty(username)
        && !TextUtils.isEmpty(device)
        && !TextUtils.isEmpty(sdkVersion)) {
      emailIntent.putExtra(
          Intent.EXTRA_TEXT,
          context
              .getResources()
              .getString(R.string.str_send_logs_description, username, device, sdkVersion, email));
    }

    emailIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
    emailIntent.setType("vnd.android.cursor.dir/email");
    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {"app-reports@mail.example"});
    // The read grant lets the chosen mail app read the attachment URI.
    emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

    Intent chooserIntent =
        createMailChooser(
            emailIntent, context.getResources().getString(R.string.str_share), context);

    context.startActivity(chooserIntent);
  }

  /**
   * Same as sendLogs, but the body adds the dual_drive_title_help string and then the caller's
   * note, each after a blank line. When the body is skipped, the note is dropped as well.
   */
  public void sendLogsWithNote(Uri fileUri, Context context, String email, String content) {
    Intent emailIntent = new Intent(Intent.ACTION_SEND);

    String username = "";
    int count = AppInfo.getInstance().getVersionCode(context);
    String name = AppInfo.getInstance().getVersionName(context);
    if (count != 0 || !TextUtils.isEmpty(name)) {
      username = String.format("%s (%s)", name, count);
    }

    String device = getDeviceName();
    String release = Build.VERSION.RELEASE;
    String sdkVersion = Build.VERSION.SDK_INT + " (" + release + ")";

    if (!TextUtils.isEmpty(username)
        && !TextUtils.isEmpty(device)
        && !TextUtils.isEmpty(sdkVersion)) {
      String message =
          context
              .getResources()
              .getString(R.string.str_send_logs_description, username, device, sdkVersion, email);
      emailIntent.putExtra(
          Intent.EXTRA_TEXT,
          message
              + "\n\n"
              + context.getResources().getString(R.string.dual_drive_title_help)
              + "\n\n"
              + content);
    }

    emailIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
    emailIntent.setType("vnd.android.cursor.dir/email");
    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {"app-reports@mail.example"});
    emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

    Intent chooserIntent =
        createMailChooser(
            emailIntent, context.getResources().getString(R.string.str_share), context);
    context.startActivity(chooserIntent);
  }

  public void shareFiles(ArrayList<Uri> uris, Context context) {
    // Works on a copy of uris; a null list throws here, before the null-context check.
    ArrayList<Uri> uuUriArrayList = new ArrayList<>(uris);
    if (context == null) return;
    if (uuUriArrayList.isEmpty()) {
      Toast.makeText(
              context,
              context.getResources().getString(R.string.error_fetching_link_to_share),
              Toast.LENGTH_SHORT)
          .show();
    } else if (uuUriArrayList.size() == 1) {
      shareFile(uuUriArrayList.get(0), context);
    } else {
      // The MIME type comes from the first URI only and is applied to the whole batch. Without a
      // type, the URIs are joined with commas and sent as plain text instead of as attachments.
      String mime = MimeHelper.getInstance().getMimeType(uuUriArrayList.get(0).toString());
      Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
      if (mime != null) {
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uuUriArrayList);
        shareIntent.setType(mime);
      } else {
        shareIntent.putExtra(Intent.EXTRA_TEXT, TextUtils.join(",", uuUriArrayList));
        shareIntent.setType("text/plain");
      }

      shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

      // The chooser callback is a broadcast to ApplicationSelectorReceiver built on the
      // application context. Request code 0 with FLAG_UPDATE_CURRENT makes every share reuse and
      // refresh the same PendingIntent.
      int requestCode = 0, flags = 0;
      int sdkVersion = Build.VERSION.SDK_INT;
      Intent intent =
          new Intent(BaseApp.getAppContext(), ApplicationSelectorReceiver.class);

      // From API level S (31) a PendingIntent must declare its mutability; it is mutable here so
      // the system can add the chosen component when it fires the broadcast.
      if (sdkVersion >= Build.VERSION_CODES.S) {
        flags = PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
      } else {
        flags = PendingIntent.FLAG_UPDATE_CURRENT;
      }

      PendingIntent pendingIntent =
          PendingIntent.getBroadcast(BaseApp.getAppContext(), requestCode, intent, flags);
      // The IntentSender form of createChooser fires the PendingIntent once the user picks a
      // target.
      context.startActivity(
          Intent.createChooser(
              shareIntent,
              context.getResources().getString(R.string.str_share),
              pendingIntent.getIntentSender()));
    }
  }

  /**
   * Single-URI form of the share flow. A known MIME type sends the URI as an attachment; an
   * unknown one sends the URI's text. fileUri must not be null, because toString is called on it.
   */
  public void shareFile(Uri fileUri, Context context) {
    if (context == null) return;
    String mime = MimeHelper.getInstance().getMimeType(fileUri.toString());
    Intent shareIntent = new Intent(Intent.ACTION_SEND);
    if (mime != null) {
      shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
      shareIntent.setType(mime);
    } else {
      shareIntent.putExtra(Intent.EXTRA_TEXT, fileUri.toString());
      shareIntent.setType("text/plain");
    }
    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

    int requestCode = 0, flags = 0;
    int sdkVersion = Build.VERSION.SDK_INT;
    Intent intent = new Intent(BaseApp.getAppContext(), ApplicationSelectorReceiver.class);

    // Same flag choice as in shareFiles, for the same platform rule.
    if (sdkVersion >= Build.VERSION_CODES.S) {
      flags = PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
    } else {
      flags = PendingIntent.FLAG_UPDATE_CURRENT;
    }

    PendingIntent pendingIntent =
        PendingIntent.getBroadcast(BaseApp.getAppContext(), requestCode, intent, flags);
    context.startActivity(
        Intent.createChooser(
            shareIntent,
            context.getResources().getString(R.string.str_share),
            pendingIntent.getIntentSender()));
  }

  /** Shares one file through the chooser. */
  public void share(Uri fileUri, Context context) {
    shareFile(fileUri, context);
  }

  /** Shares the link of a file; a link without a known file type goes out as text. */
  public void shareLink(Uri link, Context context) {
    shareFile(link, context);
  }

  /** Opens a file in an app the user picks. */
  public void openWith(Uri fileUri, Context context) {
    openFileWithMimeType(fileUri, context);
  }

  /**
   * openWithApp and openUri are further aliases of openFileWithMimeType, so they too always show
   * the chooser.
   */
  public void openWithApp(Uri fileUri, Context context) {
    openFileWithMimeType(fileUri, context);
  }

  public void openUri(Uri uri, Context context) {
    openFileWithMimeType(uri, context);
  }
}
