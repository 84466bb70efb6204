/*
 * Builds and starts Android intents that share, open or email files given as Uris, and one that
 * starts a feedback mail. The share methods take a MIME type from the Uri string through
 * MimeTypeUtils. They attach the Uri as a stream, or fall back to plain text when no type is
 * found, then grant read access and show a system chooser. On API 22 and above that chooser also
 * reports the picked app to ApplicationSelectorReceiver. Both mail paths go through
 * createEmailOnlyChooserIntent, which narrows the chooser to apps that handle mailto. The class
 * holds no state besides the lazily created shared instance.
 */
package com.valtalix.mz.ui.uiutils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import androidx.core.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.backend.localytics.ApplicationSelectorReceiver;
import com.valtalix.mz.backend.utils.MimeTypeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class ShareOpenFileAction {
    /**
     * Recipient placed in EXTRA_EMAIL by both sendLogFile and openAppToProvideFeedback.
     */
    public static final String PROVIDE_FEEDBACK_EMAIL_ID = "feedback@support.example";
    private static ShareOpenFileAction shareOpenFileAction;

    public static ShareOpenFileAction getInstance() {
        if (shareOpenFileAction == null) {
            shareOpenFileAction = new ShareOpenFileAction();
        }
        return shareOpenFileAction;
    }

    /**
     * With a known MIME type the Uri travels as EXTRA_STREAM, so the receiving app reads the
     * content. With none, only the Uri's text goes as EXTRA_TEXT typed text/plain, so the receiver
     * gets a link-like string and no file.
     */
    public void shareSingleFile(Uri sharedUri, Context context) {
        String mimeType = MimeTypeUtils.getInstance().getMimeType(sharedUri.toString());
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        if (mimeType != null) {
            sharingIntent.putExtra(Intent.EXTRA_STREAM, sharedUri);
            sharingIntent.setType(mimeType);
        } else {
            sharingIntent.putExtra(Intent.EXTRA_TEXT, sharedUri.toString());
            sharingIntent.setType("text/plain");
        }
        sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The three-argument createChooser (API 22+) sends the IntentSender once the user picks a
        // target. Request code 0 with FLAG_UPDATE_CURRENT makes every share reuse and refresh one
        // broadcast PendingIntent instead of creating a new one each time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Intent receiver = new Intent(BaseApp.getContext(), ApplicationSelectorReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(BaseApp.getContext(), 0, receiver, PendingIntent.FLAG_UPDATE_CURRENT);
            Intent chooser = Intent.createChooser(sharingIntent, context.getResources().getString(R.string.str_share), pendingIntent.getIntentSender());
            context.startActivity(chooser);
        } else {
            context.startActivity(Intent.createChooser(sharingIntent, context.getResources().getString(R.string.str_share)));
        }
    }

    /**
     * Expects at least one Uri; an empty list throws IndexOutOfBoundsException at get(0). A single
     * Uri is routed to shareSingleFile so it is sent with ACTION_SEND rather than
     * ACTION_SEND_MULTIPLE.
     */
    public void shareMultipleFiles(ArrayList<Uri> arrayList, Context context) {
        if (arrayList.size() == 1) {
            shareSingleFile(arrayList.get(0), context);
        } else {
            // Only the first Uri decides the type for the whole batch. For example, a list
            // starting with an image Uri types every item as that image type, even if later items
            // are other kinds of file.
            String mimeType = MimeTypeUtils.getInstance().getMimeType(arrayList.get(0).toString());
            Intent sharingIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            if (mimeType != null) {
                sharingIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, arrayList);
                sharingIntent.setType(mimeType);
            } else {
                // The text fallback joins each Uri's string form with commas, e.g. two Uris a and
                // b become "a,b".
                sharingIntent.putExtra(Intent.EXTRA_TEXT, TextUtils.join(",", arrayList));
                sharingIntent.setType("text/plain");
            }
            sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                Intent receiver = new Intent(BaseApp.getContext(), ApplicationSelectorReceiver.class);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(BaseApp.getContext(), 0, receiver, PendingIntent.FLAG_UPDATE_CURRENT);
                Intent chooser = Intent.createChooser(sharingIntent, context.getResources().getString(R.string.str_share), pendingIntent.getIntentSender());
                context.startActivity(chooser);
            } else {
                context.startActivity(Intent.createChooser(sharingIntent, context.getResources().getString(R.string.str_share)));
            }
        }
    }

    /**
     * A null Uri or an unknown MIME type ends in the same "no apps to open" toast, and no intent
     * is built.
     */
    public void openSingleFile(Uri openUri, Context context) {
        String mimeType = openUri != null ? MimeTypeUtils.getInstance().getMimeType(openUri.toString()) : null;
        if (mimeType != null && openUri != null) {
            // The path is matched by substring against the app's cache and files directories. Only
            // existing files there are converted to a content Uri, which the viewer can then read
            // under the read-permission flag. Any other Uri is passed on unchanged.
            File file = new File(openUri.getPath());
            // Files in the app's private cache/files dirs must be exposed through the FileProvider
            if (openUri.getPath().contains(context.getCacheDir().getAbsolutePath()) && file != null && file.exists()) {
                openUri = FileProvider.getUriForFile(context, "com.valtalix.mz.fileprovider", file);
            } else if (openUri.getPath().contains(context.getFilesDir().getAbsolutePath()) && file != null && file.exists()) {
                openUri = FileProvider.getUriForFile(context, "com.valtalix.mz.fileprovider", file);
            }
            Intent viewIntent = new Intent(Intent.ACTION_VIEW);
            viewIntent.setDataAndType(openUri, mimeType);
            viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // resolveActivity checks that some app handles this type before startActivity, so an
            // unhandled type shows a toast instead of failing to launch.
            if (viewIntent.resolveActivity(context.getPackageManager()) != null) {
                Intent chooser = Intent.createChooser(viewIntent, context.getResources().getString(R.string.str_open));
                context.startActivity(chooser);
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.no_apps_to_open), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.no_apps_to_open), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Attaches the Uri as a stream to a mail addressed to the feedback recipient, with read access
     * granted. It is shown through the mail-only chooser.
     */
    public void sendLogFile(Uri uri, Context context) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
        sharingIntent.setType("vnd.android.cursor.dir/email");
        sharingIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{PROVIDE_FEEDBACK_EMAIL_ID});
        sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(createEmailOnlyChooserIntent(sharingIntent,
                context.getResources().getString(R.string.str_share), context));

    }

    /**
     * Opens a mail to PROVIDE_FEEDBACK_EMAIL_ID, through a chooser narrowed to mail apps.
     */
    public void openAppToProvideFeedback(Context context) {
        // Unlike sendLogFile, this mail carries no attachment, so no Uri permission flag is added.
        Intent feedbackIntent = new Intent(Intent.ACTION_SEND);
        feedbackIntent.setType("vnd.android.cursor.dir/email");
        feedbackIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{PROVIDE_FEEDBACK_EMAIL_ID});
        context.startActivity(createEmailOnlyChooserIntent(feedbackIntent,
                context.getResources().getString(R.string.str_share), context));
    }

    /**
     * Finds mail apps by asking which activities handle an ACTION_SENDTO mailto intent, then
     * clones the source once per matching package. For three apps A, B and C, remove(0) takes A,
     * the first added, as the chooser's main target, and B and C go in as EXTRA_INITIAL_INTENTS.
     * With no mail app the chooser wraps the unmodified source, so any app that accepts it may
     * appear.
     */
    public Intent createEmailOnlyChooserIntent(Intent source, CharSequence chooserTitle, Context context) {
        Stack<Intent> intents = new Stack<>();
        Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null));
        List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(i, 0);

        for (ResolveInfo ri : activities) {
            Intent target = new Intent(source);
            target.setPackage(ri.activityInfo.packageName);
            intents.add(target);
        }

        if (!intents.isEmpty()) {
            Intent chooserIntent = Intent.createChooser(intents.remove(0), chooserTitle);
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[intents.size()]));
            return chooserIntent;
        } else {
            return Intent.createChooser(source, chooserTitle);
        }
    }
}
