/*
 * Shows a preview of a shared theme and lets the user apply it. onCreate wires the views and
 * listeners, pulls a theme id out of the incoming intent's data URL and starts a ThemeFetchTask; a
 * URL that yields no positive id ends the activity with an error. The task hides the content while
 * loading, posts the device id to the theme server, parses the JSON reply into a DownloadedTheme,
 * fills the views and stores the result in the shared theme field. The floating button and the URL
 * label act only once that field is set, and the button writes the theme to preferences and
 * settings in the background. onDestroy cancels the task.
 */
package idm.internet.download.manager;

import acr.browser.lightning.activity.MyAppCompatActivity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ironsource.adapters.aps.R;

import core.AppUtils;
import app.core.BackgroundTask;
import app.core.BackgroundTask2;
import app.core.HttpRequest2;
import app.core.HttpResponse;
import app.core.MaterialDialog;
import app.core.TypedPayload;
import okhttp3.RequestBody;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.regex.Matcher;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class CustomThemePreviewActivity extends MyAppCompatActivity {
  /**
   * Null until ThemeFetchTask delivers a result; both click listeners check it before acting.
   */
  public DownloadedTheme theme;

  public MaterialProgressBar progressBar;
  public View contentLayout;

  public TextView titleView;
  public TextView urlView;
  public TextView typeView;
  public TextView downloadCountView;
  public TextView dateView;
  public TextView descriptionView;
  public TextView authorView;
  public ImageView screenshotView;
  public FloatingActionButton fab;

  /**
   * Kept so onDestroy can cancel the fetch, which makes showTheme drop a late result.
   */
  public ThemeFetchTask themeTask;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_custom_theme_preview);

    final Toolbar toolbar = findViewById(R.id.toolbar);

    progressBar = findViewById(R.id.progress_bar);
    contentLayout = findViewById(sg.bigo.ads.R.id.content_layout);

    fab = findViewById(R.id.fab);
    typeView = findViewById(R.id.type);
    dateView = findViewById(com.ironsource.adapters.facebook.R.id.date);
    downloadCountView = findViewById(R.id.download_count);
    titleView = findViewById(io.presage.R.id.title);
    descriptionView = findViewById(R.id.description);
    authorView = findViewById(R.id.author);
    urlView = findViewById(R.id.url);
    screenshotView = findViewById(R.id.screenshot);

    toolbar.setTitle(R.string.share_theme_title);

    try {
      setSupportActionBar(toolbar);
    }
    catch (Exception ignored) {
    }

    toolbar.setNavigationIcon(R.drawable.ic_close_36dp);
    toolbar.setNavigationOnClickListener(v -> {
      try {
        finish();
      }
      catch (Exception ignored) {
      }
    });

    // Tapping the URL only reports whether that URL is already among the installed themes; it
    // changes nothing.
    urlView.setOnClickListener(v -> {
      if (theme != null) {
        if (AppUtils.isThemeInstalled(CustomThemePreviewActivity.this, theme.getUrl())) {
          AppUtils.toast(CustomThemePreviewActivity.this, getString(R.string.url_is_installed));
        } else {
          AppUtils.showError(CustomThemePreviewActivity.this, getString(R.string.url_is_not_installed));
        }
      }
    });

    // Without a loaded theme the button shows an error and closes the screen; with one it asks for
    // confirmation in a dialog that cannot be dismissed by cancelling.
    fab.setOnClickListener(v -> {
      if (theme != null) {
        new MaterialDialog.Builder(CustomThemePreviewActivity.this)
            .title(R.string.apply_custom_theme)
            .cancelable(false)
            .content(R.string.question_apply_theme)
            .positiveText(R.string.action_yes)
            .negativeText(R.string.action_no)
            .onPositive((dialog, sentiment) -> new BackgroundTask<Void>(CustomThemePreviewActivity.this) {
              @Override
              public Void doInBackground() {
                // The theme preference becomes 3 for a dark theme and 2 for a light one, and the
                // colour data goes to the matching dark or light key, so applying a dark theme
                // leaves the stored light colours untouched and vice versa.
                AppUtils.getPrefs(getApplicationContext())
                    .putInt("idm_pref_theme", theme.isDark() ? 3 : 2);

                AppUtils.getPrefs(getApplicationContext())
                    .putString(theme.isDark() ? "theme_custom_dark_colors" : "theme_custom_light_colors", theme.getData());

                AppUtils.getSettings(getApplicationContext())
                    .saveTheme(theme.getTitle(), theme.getAuthor(), theme.getDescription(), theme.getUrl(), theme.isDark(), true);

                AppUtils.setThemeUpdated(getApplicationContext(), true);

                return null;
              }

              @Override
              public void onSuccess2(Void aVoid) {
                // When the activity count is above zero, downloads are resumed and the preview
                // stays open; otherwise the user gets a confirmation toast and the preview closes.
                if (DownloadUtils.activityCount.get() > 0) {
                  DownloadUtils.resumeDownloads(CustomThemePreviewActivity.this.getApplicationContext());
                } else {
                  AppUtils.toast(CustomThemePreviewActivity.this, getString(R.string.theme_applied));
                  finish();
                }
              }

            }.execute())
            .show();
      } else {
        AppUtils.showError(CustomThemePreviewActivity.this, getString(R.string.err_theme_not_loaded));
        finish();
      }
    });

    Uri uri = null;

    if (getIntent() != null) {
      uri = getIntent().getData();
    }
    //If the uri is not null then get the url from it
    String url = null;

    if (uri != null) {
      url = uri.toString();
    }
    if (!TextUtils.isEmpty(url)) {
      // Group 4 of the theme URL pattern carries the id. For example, a matched id of "42" starts
      // a fetch for theme 42, while a URL that does not match, or whose id converts to zero or
      // less, ends the activity with the same parse error as an empty URL.
      final Matcher matcher = AppUtils.themeUrlPattern.matcher(url);
      if (matcher.find()) {
        final int themeId = AppUtils.toIntOrZero(matcher.group(4));
        if (themeId > 0) {
          themeTask = new ThemeFetchTask(this, themeId);
          themeTask.execute();
        } else {
          AppUtils.showError(this, getString(R.string.err_cannot_parse_theme_url));
          finish();
        }
      } else {
        AppUtils.showError(this, getString(R.string.err_cannot_parse_theme_url));
        finish();
      }
    } else {
      AppUtils.showError(this, getString(R.string.err_cannot_parse_theme_url));
      finish();
    }
  }

  @Override
  public void onDestroy() {
    // Cancelling here lets a fetch that finishes later see isCancelled and leave the destroyed
    // views alone.
    try {
      if (themeTask != null) {
        themeTask.cancel();
      }
    } catch (final Throwable e) {
      //ignore
    }
    super.onDestroy();

    // Precedence groups this as (count <= 0 && !keepRunning) || isTaskRoot(). With a count of 0
    // and keepRunning false it fires; with a count of 2 it fires only if this activity is the task
    // root. The service is sent the stop action only when it is already running.
    if (DownloadUtils.activityCount.get() <= 0 && !DownloadUtils.keepRunning || isTaskRoot()) {
      try {
        if (DownloadUtils.isDownloadServiceRunning(getApplicationContext())) {
          DownloadUtils.startService(getApplicationContext(),
              new Intent(getApplicationContext(), DownloadService.class).setAction("idm.internet.download.manager:action_main_app_stopped"));
        }
      } catch (final Exception ignored) {
      }
    }
  }

  public static class ThemeFetchTask extends BackgroundTask2<DownloadedTheme> {
    /**
     * Weak so a running fetch does not keep a closed activity alive; each callback re-reads it and
     * skips the UI work once it is gone.
     */
    public final WeakReference<CustomThemePreviewActivity> activityRef;

    /**
     * Sent as the last path segment of the fetch URL.
     */
    public int themeId;

    public ThemeFetchTask(CustomThemePreviewActivity activity, int themeId) {
      super();
      this.activityRef = new WeakReference<>(activity);
      this.themeId = themeId;
    }

    @Override
    public void onCleanup() {
      super.onCleanup();
      // Clearing the reference after the task ends means any later callback finds null and does
      // nothing.
      activityRef.clear();
    }

    @Override
    public void onError(Throwable t) {
      // The error text comes from the thrown exception; for a non-200 reply that is the message
      // built from the response body in doInBackground.
      super.onError(t);
      final CustomThemePreviewActivity activity = activityRef.get();
      if (activity != null) {
        AppUtils.showError(activity, t.getMessage());
        activity.finish();
      }
    }

    /**
     * Fills every detail view from the parsed theme, then reveals the button and content, undoing
     * what onPreExecute hid. A result arriving after cancellation, or after the activity is gone,
     * is dropped before any view is touched.
     */
    public void showTheme(DownloadedTheme theme) {
      super.onPostExecute(theme);

      final CustomThemePreviewActivity activity = activityRef.get();

      if (activity == null || isCancelled()) {
        return;
      }

      activity.theme = theme;

      activity.progressBar.setVisibility(View.GONE);

      activity.typeView.setText(theme.isDark() ? R.string.dark : R.string.light);
      activity.downloadCountView.setText(String.valueOf(theme.getDownloadCount()));
      // A date of zero or less shows "N/A" instead of a formatted date.
      activity.dateView.setText(theme.getDate() > 0 ? DownloadUtils.formatDate(activity, AppUtils.toDate(theme.getDate())) : "N/A");
      activity.titleView.setText(theme.getTitle());
      activity.descriptionView.setText(theme.getDescription());
      activity.authorView.setText(theme.getAuthor());
      activity.urlView.setText(theme.getUrl());
      activity.screenshotView.setImageBitmap(theme.getScreenshot());

      activity.fab.setVisibility(View.VISIBLE);
      activity.contentLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPostExecute(DownloadedTheme theme) {
      showTheme(theme);
    }

    @Override
    public void onPreExecute() {
      super.onPreExecute();

      CustomThemePreviewActivity activity = activityRef.get();
      if (activity != null) {
        // Hiding the button while loading means nothing can be applied before a theme is set.
        activity.fab.setVisibility(View.GONE);
        activity.contentLayout.setVisibility(View.GONE);
        activity.progressBar.setVisibility(View.VISIBLE);
      }
    }

    @Override
    public DownloadedTheme doInBackground() throws IOException {
      HttpRequest2.HttpRequestBuilder requestBuilder = new HttpRequest2.HttpRequestBuilder()
          // the theme server; the "theme_server" setting points it at another host
          .url(new URL(AppUtils.getSettings(activityRef.get()).getString("theme_server", "https://www.theme-host.example") + "/theme/id/" + themeId));
      requestBuilder.header("Accept-Encoding", "gzip, deflate");
      requestBuilder.header("CONNECT_TIMEOUT", "60000");
      requestBuilder.header("READ_TIMEOUT", "60000");
      // The device id goes out as a plain "did=<id>" body with no media type.
      final String did = "did=" + AppUtils.getDeviceId(activityRef.get());
      requestBuilder.body(RequestBody.create(null, did));
      HttpResponse response = null;
      try {
        // The whole body is read before the status check so that the text of an error reply can
        // become the exception message.
        response = AppUtils.createHttpClient(AppUtils.getSettings(activityRef.get()).getServerUrl()).newCall(requestBuilder.build()).execute();
        InputStream inputStream = response.getStream();
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
        StringBuilder stringBuilder = new StringBuilder();
        String line;
        while ((line = bufferedReader.readLine()) != null) {
          stringBuilder.append(line).append("\n");
        }
        final String json = stringBuilder.toString().trim();

        // Any status other than 200 throws, e.g. a 404 produces a message taken from the body or
        // the text "Failed : HTTP error code : 404" via AppUtils.fallbackMessage.
        if (response.getCode() != 200) {
          throw new RuntimeException(
              AppUtils.fallbackMessage(json, "Failed : HTTP error code : " + response.getCode()));
        }

        // Gson maps the trimmed JSON straight onto DownloadedTheme.
        final DownloadedTheme theme = AppUtils.getGson().fromJson(json, DownloadedTheme.class);

        // Decode the screenshot off the main thread
        theme.getScreenshot();

        return theme;
      } finally {
        // Runs on success and on every failure, including the non-200 throw, so the response is
        // closed in each case.
        AppUtils.closeQuietly(response);
      }
    }
  }
}
