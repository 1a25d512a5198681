/*
 * Launches Android share sheets for files. shareItem sends one existing file through a chooser,
 * with a MIME type guessed from its extension and a URI form picked by API level. shareMultiples
 * sends a caller-built list of URIs in one ACTION_SEND_MULTIPLE intent. Neither method keeps state
 * between calls.
 */
package com.talnevo.videoextractor.io;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;

import androidx.core.content.FileProvider;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;

public class ShareItem {

    public static boolean shareItem(Context context, File file) {
        if (context != null && file.exists()) {
            // Installing a VmPolicy built with no options replaces the process-wide VM policy, so
            // any StrictMode VM checks set earlier stop applying from here on.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());

            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            try {
                // Takes the text from the last dot, so "/a/clip.mp4" gives ".mp4". With no dot,
                // lastIndexOf returns -1 and substring throws, which the catch turns into
                // video/mp4.
                String ext = file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf("."));
                String mime = URLConnection.guessContentTypeFromName(ext);

                sharingIntent.setType(mime);
            } catch (StringIndexOutOfBoundsException e) {
                sharingIntent.setType("video/mp4");
            }

            Uri fileUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file)
                    : Uri.parse("file://" + file.getAbsolutePath());
            sharingIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
            // setFlags replaces any flags already on the intent.
            sharingIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            context.startActivity(Intent.createChooser(sharingIntent, "Share via"));
            // True means the chooser was started; false means the context was null or the file did
            // not exist.
            return true;
        }
        return false;
    }

    public static void shareMultiples(Context context,  ArrayList<Uri> arrObjUri, String typeFile) {

        try {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Here are some files.");
            shareIntent.setType(typeFile);
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, arrObjUri);
            // Any exception from building or starting the intent is caught and dropped, so the
            // caller gets no result either way.
            context.startActivity(shareIntent);
        } catch (Exception e) {
        }

    }

}
