package com.fendaria.aviationadvocate.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;

public class FileUtils {

    public static void shareAFile(Context context, String filepath) {
        shareAFile(context, new File(filepath));
    }

    public static void shareAFile(Context context, File file) {
        openOrShareFile(Intent.ACTION_SEND, context, file);
    }

    public static void openOrShareFile(String intentAction, Context context, File file) {
        try {
            Uri uri;
            if (Build.VERSION.SDK_INT >= 24) {
                uri = getUriForFile(context, file);
            } else {
                uri = Uri.fromFile(file);
            }
            Intent shareIntent = new Intent(intentAction);

            String type = "*/*";

            if (file.isDirectory()) {
                type = "resource/folder";
            } else {
                MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                // Spaces are stripped before the extension lookup, so "my file.pdf" is looked up
                // as "myfile.pdf" and still maps to pdf.
                String fileUrl = file.getPath().replace(" ", "");
                if (mimeTypeMap.hasExtension(mimeTypeMap.getFileExtensionFromUrl(fileUrl))) { // if MIME type is knowm else */*
                    type = mimeTypeMap.getMimeTypeFromExtension(mimeTypeMap.getFileExtensionFromUrl(fileUrl));
                }
            }

            // Viewing needs the URI as the Intent's data, while sharing passes it in EXTRA_STREAM
            // alongside the type.
            if (Intent.ACTION_VIEW.equals(intentAction)) {
                shareIntent.setDataAndType(uri, type);
            } else {
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.setType(type);
            }

            // Starting an activity from a context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= 24) {
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            context.startActivity(shareIntent);

        } catch (Exception e) {
            Log.e("openAFile", e.toString());
        }
    }

    public static Uri getUriForFile(Context context, File file) {
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            // The authority must match a FileProvider declared in the manifest, and the file must
            // lie under that provider's configured paths; otherwise FileProvider throws
            // IllegalArgumentException.
            uri = FileProvider.getUriForFile(context, "com.fendaria.aviationadvocate.provider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }
}
