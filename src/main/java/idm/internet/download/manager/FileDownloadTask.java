/*
 * Fetches one file, such as an image, into an "images" folder under "<download path>/.tmp" as a
 * cancellable background task. An http(s) source is requested with cookies, user agent and proxy
 * from settings, then streamed to disk. A "data:" URI is Base64-decoded and written directly.
 * callRef and file are shared with onCancelled2, which can run while the download is under way, so
 * it can abort the call and remove the partial output. On success onPostExecute passes the file
 * and extra to AppUtils.onDownloaded.
 */
package idm.internet.download.manager;

import acr.browser.lightning.utils.Utils;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;

import app.core.AppUtils;
import app.core.DownloadError;
import app.core.HttpCall;
import app.core.HttpRequest;
import app.core.HttpResponse;
import app.core.ProgressTask;
import app.core.SmartFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

import me.zhanghai.android.materialprogressbar.R;

public class FileDownloadTask extends ProgressTask<Void> {

    private final Activity activity;
    private final String source;
    private final String userAgent;
    private final String extra;
    public final AtomicReference<HttpCall> callRef = new AtomicReference<>();
    public SmartFile file;

    /**
     * The first Activity goes only to the superclass; context is the one kept for settings,
     * strings and the finished-download callback.
     */
    public FileDownloadTask(Activity activity, boolean cancellable, Activity context, String source, String userAgent, String extra) {
        super(activity,cancellable);
        this.activity = context;
        this.source = source;
        this.userAgent = userAgent;
        this.extra = extra;
    }

    @Override
    public void onCancelled2() {
        super.onCancelled2();

        // Cancels the in-flight call and clears the reference; the partial file is then deleted,
        // and both steps ignore failures.
        try {if(callRef.get() != null) { callRef.get().cancel(); callRef.set(null); }}catch (Throwable ignored){}
        try {AppUtils.deleteQuietly(file);} catch (Throwable ignored) {}
    }

    @Override
    public Void doInBackground() throws DownloadError, IOException {

        SmartFile dir = new SmartFile(AppUtils.getSettings(activity).getDownloadPath() + "/" + ".tmp","images");
        dir.ensureExists();

        OutputStream out = null;
        InputStream _in = null;
        HttpResponse _r = null;
        try {

            // The lowercased copy is used only for the "data:" test and the MIME checks below. The
            // original casing is kept for the URL, cookies and Base64 payload, since Base64 is
            // case-sensitive.
            String source = this.source.toLowerCase();
            if(!source.startsWith("data:")) {

                URL url = new URL(this.source);

                HttpRequest.HttpRequestBuilder builder = new HttpRequest.HttpRequestBuilder().url(url);
                builder.header("CONNECT_TIMEOUT","30000");
                builder.header("READ_TIMEOUT","30000");

                builder.header("Accept", "*/*");

                String cookies = AppUtils.getCookies(this.source);
                if (!TextUtils.isEmpty(cookies)) {
                    builder.header("Cookie", cookies);
                }

                builder.header("Accept-Encoding", "gzip, deflate");
                if(!AppUtils.isBlankUserAgent(userAgent)) {
                    builder.header("User-agent", userAgent);
                }

                // Create a client and the call
                HttpCall call = AppUtils.createClient(AppUtils.getSettings(activity).getProxyConfig()).newCall(builder.build());
                // Stored before execute() so that onCancelled2 can cancel a call still blocked
                // waiting for the response.
                callRef.set(call);

                // Execute request
                HttpResponse r = call.execute();
                _r = r;

                // Establish mime type
                String mimeType = AppUtils.resolveMimeType(AppUtils.buildMimeType(r.getContentType(),r.getCharset()),r,AppUtils.resolveLength(r,r.getStatusCode() == 206));

                // An HTML body means a web page came back instead of the file, so it is rejected
                // with a DownloadError.
                if(mimeType.contains("text/html")) {
                    throw new DownloadError(activity.getString(R.string.web_page_received));
                }

                String name = AppUtils.resolveFileName(AppUtils.buildMimeType(r.getContentType(),r.getCharset()),r.getHeader("Content-Disposition"),mimeType,null);

                // Create output stream
                file = new SmartFile(dir,name);
                // On a name clash in dir, the file is built from AppUtils.joinPath instead of the
                // plain resolved name.
                if(file.exists())
                    file = new SmartFile(dir, AppUtils.joinPath(file.getFile().getAbsolutePath(), file.getName()));

                out = file.openOutput();

                // Copies in 8 KB chunks until read returns -1. The stream is kept in _in and out
                // so that finally closes both even after an exception.
                byte[] buffer = new byte[8192];
                InputStream in = _in = r.getBody().getStream();
                int x;
                while ((x = in.read(buffer)) != -1) {

                    out.write(buffer, 0, x);
                }
                out.flush();
            }
            else {

                String data = this.source;
                // Everything after the first comma is the payload, so
                // "data:image/png;base64,<payload>" yields "<payload>". Without a comma the whole
                // string is decoded.
                int index = data.indexOf(",");

                if(index != -1) {
                    data = data.substring(index + 1);
                }

                // Invalid Base64 makes decode throw, which the catch below handles like any other
                // failure.
                byte[] bytes = Base64.decode(data,Base64.DEFAULT);
                // Falls back to .jpg when none of the listed image types appears. The check runs
                // on the lowercased source, so "IMAGE/PNG" still matches.
                String ext = ".jpg";
                if(source.contains("image/png")) {
                    ext = ".png";
                }
                else if(source.contains("image/bmp")) {
                    ext = ".bmp";
                }
                else if(source.contains("image/gif")) {
                    ext = ".gif";
                }
                else if(source.contains("image/x-icon")) {
                    ext = ".ico";
                }
                else if(source.contains("image/tiff")) {
                    ext = ".tiff";
                }
                else if(source.contains("image/webp")) {
                    ext = ".webp";
                }

                // The name uses the current time in milliseconds, e.g. "image_<millis>.png".
                file = new SmartFile(dir,"image_" + System.currentTimeMillis() + ext);
                file.writeBytes(bytes);
            }

        }
        catch (Throwable th) {

            // Removes any partial output, then rethrows so the task reports the failure.
            AppUtils.deleteQuietly(file);
            throw th;
        }
        finally {

            // Closed in order: body stream, output stream, then the response.
            Utils.close(_in);
            Utils.close(out);
            Utils.close(_r);
        }

        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // Runs only after doInBackground returns normally, so file is the finished download.
        AppUtils.onDownloaded(activity,file,extra);
    }
}
