/*
 * Loads the page at the given url with Jsoup on a background task and turns it into plain reading
 * text. The progress view stays up until either onSuccess2 or onError2 hides it. On success the
 * url in the title bar is replaced by the page title when there is one; on failure the error text
 * goes into the same TextView.
 */
package acr.browser.lightning.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.core.AppUtils;
import app.core.BackgroundTask;

import idm.internet.download.manager.R;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Reader view: shows the title and the text of the page named by the extra "ReadingUrl" (headings,
 * paragraphs and list items of its article, or of its body when it has none).
 */
public class ReadingActivity extends MyAppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reading);
        final String url = getIntent().getStringExtra("ReadingUrl");
        final TextView textView = findViewById(R.id.reading_text);
        final View progress = findViewById(R.id.reading_progress);
        // A missing or empty url closes the screen before any request is made.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        setTitle(url);
        new BackgroundTask<Document>(this) {
            @Override
            public Document doInBackground() throws Throwable {
                return Jsoup.connect(url).userAgent(AppUtils.getDefaultUserAgent(getApplicationContext())).get();
            }

            @Override
            public void onSuccess2(Document document) {
                progress.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(document.title())) {
                    setTitle(document.title());
                }
                // Only the first article element is read, so a page with several articles shows
                // just the first one.
                Element root = document.selectFirst("article");
                StringBuilder text = new StringBuilder();
                for (Element element : (root != null ? root : document.body()).select("h1, h2, h3, h4, p, li, pre, blockquote")) {
                    String part = element.text().trim();
                    if (!part.isEmpty()) {
                        // Each non-empty block is followed by a blank line, so "Title" and "Intro"
                        // give "Title\n\nIntro\n\n"; the trim below drops the trailing break.
                        text.append(part).append("\n\n");
                    }
                }
                textView.setText(text.toString().trim());
            }

            @Override
            public void onError2(Throwable error) {
                progress.setVisibility(View.GONE);
                textView.setText(error != null ? error.getMessage() : getString(R.string.some_error_occurred));
            }
        }.execute();
    }
}
