/*
 * Exchanges the authorization code in a redirect URL for an access token and saves it. It reads
 * the "code" query parameter, formats it with the client ID into a token URL template from
 * settings, and fetches the response with the client's state, flag and result holder. It then
 * stores the parsed token. On success the client's dialog is dismissed; on failure the WebView
 * that AuthRedirectClient disabled is enabled again.
 */
package idm.internet.download.manager;

import android.net.Uri;
import android.text.TextUtils;

import app.core.ActivityHost;
import app.core.AppUtils;
import app.core.BackgroundTask;
import app.core.DownloadError;
import app.core.OAuthToken;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenExchangeTask extends BackgroundTask<Void>
{
  public final AuthRedirectClient client;
  public final String url;

  public TokenExchangeTask(AuthRedirectClient client, ActivityHost host, String url)
  {
    super(host);
    this.client = client;
    this.url = url;
  }

  @Override
  public void onError2(Throwable error)
  {
    client.webView.setEnabled(true);
    super.onError2(error);
  }

  @Override
  public Void doInBackground() throws DownloadError, IOException, JSONException
  {
    try
    {
      // The time is taken before the request, so the expiry times count from the start of the
      // exchange.
      long now = System.currentTimeMillis();
      String code = Uri.parse(url).getQueryParameter("code");
      // A redirect without a code parameter returns normally and counts as success, dismissing the
      // dialog without saving a token.
      if (code!=null)
      {
        String tokenUrl = AppUtils.getSettings(client.activity).getTokenUrl();
        // The code is URI-encoded before it goes into the template, and the third argument is an
        // empty string.
        tokenUrl = String.format(Locale.ROOT, tokenUrl, client.clientId, Uri.encode(code), "");
        String response = AppUtils.fetchUrl(tokenUrl, client.state.toString(), client.flag, client.result);
        if (!TextUtils.isEmpty(response))
        {
          OAuthToken info = new OAuthToken();
          JSONObject json = new JSONObject(response);
          info.setAccessToken(json.getString("access_token"));
          if (json.has("refresh_token"))
            info.setRefreshToken(json.getString("refresh_token"));
          // expires_in is in seconds: with now = 1,000,000 ms and expires_in = 3600, this gives
          // 1,000,000 + 3,600,000 = 4,600,000 ms. A missing access_token or expires_in makes
          // getString or getLong throw JSONException, which ends in onError2.
          info.setExpiresAt(now + json.getLong("expires_in") * 1000);
          if (json.has("refresh_token_expires_in"))
          info.setRefreshExpiresAt(now + json.getLong("refresh_token_expires_in") * 1000);
          AppUtils.getSettings(client.activity).saveToken(info, true);
        }
        else
        {
          // An empty response becomes an error carrying a resource message.
          throw new Exception(client.activity.getString(2131953863));
        }
      }
      return null;
    }
    catch (Throwable error)
    {
      // Checked exceptions are rethrown as they are, not wrapped.
      throw sneakyThrow(error);
    }
  }

  @Override
  public void onSuccess2(Void result)
  {
    client.dialog.dismiss();
  }

  // Rethrows any throwable, checked or not, without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable error) throws T
  {
    throw (T) error;
  }
}
