package org.belriria.web;

import android.app.Activity;
import android.os.Environment;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import org.belriria.utils.FileUtils;

/**
 * Downloads url (GET) into the Download folder of the shared storage and answers the file's path.
 */
public class RequestSenderZip extends RequestSender {

    /**
     * The name to save under; when null, the one the answer's Content-Disposition or the URL gives.
     */
    public String fileName;

    public RequestSenderZip(String url, String params, Activity activity, RequestListener listener) {
        super(url, 0, activity);
        this.params = params;
        this.listener = listener;
    }

    @Override
    protected String readContent(HttpURLConnection conn, InputStream in) throws IOException {
        File dir = new File(FileUtils.getExternalStoragePath(), Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        String name = fileName != null ? fileName
                : URLUtil.guessFileName(url, conn.getHeaderField("Content-Disposition"), conn.getContentType());
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[_BUFFER];
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
        }
        in.close();
        conn.disconnect();
        return file.getAbsolutePath();
    }
}
