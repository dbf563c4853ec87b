package app.core;

import android.content.Context;
import android.text.TextUtils;

import com.aspsine.multithreaddownload.DownloadInfo;

import me.zhanghai.android.materialprogressbar.R;

/**
 * A failed download step: the error code the engine reports (see AppUtils.isFatalCode and
 * isRetryable) with its message, and the HTTP status when a server answered.
 */
public class DownloadError extends DownloadException {
    private int httpCode;

    public DownloadError(String message) {
        super(0, message);
    }

    public DownloadError(Throwable cause) {
        super(cause);
    }

    public DownloadError(int code, String message) {
        super(code, message);
    }

    public DownloadError(int code, Throwable cause) {
        super(code, cause);
    }

    public DownloadError(int code, String message, Throwable cause) {
        super(code, message, cause);
    }

    public DownloadError(int code, String message, int httpCode) {
        super(code, message);
        this.httpCode = httpCode;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public DownloadError setHttpCode(int httpCode) {
        this.httpCode = httpCode;
        return this;
    }

    /**
     * The message to show for this error; the generic error text when it has none. With
     * withCode the error code follows in brackets.
     */
    public String describe(Context context, boolean withCode, long errorValue, DownloadInfo info) {
        String message = getMessage();
        if (TextUtils.isEmpty(message)) {
            message = context.getString(R.string.some_error_occurred);
        }
        if (withCode && getCode() != 0) {
            message = message + " (" + getCode() + ")";
        }
        return message;
    }

    public String buildMessage(Context context, boolean withCode, long errorValue, DownloadInfo info) {
        return describe(context, withCode, errorValue, info);
    }
}
