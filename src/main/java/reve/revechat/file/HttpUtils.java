package reve.revechat.file;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import reve.revechat.common.CommonVariable;

/**
 * File transfers over HTTP.
 */
public class HttpUtils {

    /**
     * Downloads a file sent in a chat into the public Downloads folder. The system's download
     * manager does the work in the background and shows its progress as a notification.
     *
     * @param path     the file's path on the server, relative to CommonVariable.fileDownloadUrl
     * @param fileName the name it is saved under
     */
    public static void downloadFile(Context context, String path, String fileName) {
        // Plain concatenation: the path is not encoded, and the default base already ends in "/".
        String url = CommonVariable.fileDownloadUrl + path;
        Log.d("TAG", "downloading " + url);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(fileName);
        // The system notification stays visible during the download and after it completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The returned download id is not kept, so the download cannot be tracked or cancelled
        // from here.
        downloadManager.enqueue(request);
    }
}
