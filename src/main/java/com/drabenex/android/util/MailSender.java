package com.drabenex.android.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

/**
 * Hands exported files to an e-mail app as attachments.
 */
public final class MailSender {

    /**
     * The authority of the app's FileProvider (declared in the manifest), which serves the cache
     * directory: other apps can only read a cache file through a content URI.
     */
    private static final String PROVIDER_SUFFIX = ".fileprovider";

    private MailSender() {
    }

    /**
     * Starts an ACTION_SEND intent (ACTION_SEND_MULTIPLE for several files) with the files
     * attached. The names are relative to the cache directory. Only an intent is started, so this
     * may run on a worker thread.
     */
    public static void sendFiles(final String[] cacheFileNames, final Context context) {
        final String authority = context.getPackageName() + PROVIDER_SUFFIX;
        final ArrayList<Uri> uris = new ArrayList<>();
        for (String name : cacheFileNames) {
            uris.add(FileProvider.getUriForFile(context, authority, new File(context.getCacheDir(), name)));
        }

        final Intent intent;
        if (uris.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        // The same type the export screen looks for when it offers sending by e-mail.
        intent.setType("text/html");

        // The read permission goes with the clip data to the app that gets the intent.
        if (!uris.isEmpty()) {
            final ClipData clip = ClipData.newRawUri(null, uris.get(0));
            for (int i = 1; i < uris.size(); i++) {
                clip.addItem(new ClipData.Item(uris.get(i)));
            }
            intent.setClipData(clip);
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        final Intent chooser = Intent.createChooser(intent, null);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
