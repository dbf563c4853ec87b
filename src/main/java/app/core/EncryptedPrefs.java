/*
 * Keeps one encrypted token in private shared preferences under a single key. store encrypts the
 * token with CipherHelper and saves the two returned parts as a two-element JSON array; load reads
 * that array back, Base64-decodes the first element as the IV and passes it with the second
 * element to the cipher for decryption. Failures are reported to ErrorReporter instead of being
 * thrown, and load then yields an empty string.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;

public final class EncryptedPrefs {

    public final CipherHelper cipher;
    public final SharedPreferences prefs;

    public EncryptedPrefs(Context context) {
        super();
        this.prefs = context.getSharedPreferences("odt_storage", Context.MODE_PRIVATE);
        this.cipher = new CipherHelper();
    }

    public void store(String token) {
        try {
            // Encryption happens before any write, so if it throws, the previously stored value
            // stays untouched.
            Pair<String, String> data = cipher.encrypt(token);
            JSONArray jsonArray = new JSONArray()
                    .put(data.first)
                    .put(data.second);

            // apply writes to disk asynchronously, so a failed disk write is not caught here.
            prefs.edit()
                    .putString("odt", jsonArray.toString())
                    .apply();

        } catch (IOException | InvalidAlgorithmParameterException |
                 NoSuchAlgorithmException | NoSuchPaddingException |
                 InvalidKeyException e) {
            ErrorReporter.report(ErrorCategory.ENCRYPTION_EXCEPTION,
                    ErrorFactory.create(e, ErrorMessage.FAILED_STORE_ENCRYPTED_DATA));
        } catch (Exception e) {
            ErrorReporter.report(ErrorCategory.ENCRYPTION_EXCEPTION,
                    ErrorFactory.create(e, ErrorMessage.FAILED_STORE_ENCRYPTED_DATA));
        }
    }

    public String load() {
        String encData = prefs.getString("odt", null);
        // A missing or empty entry returns the same empty string as a failed decryption, so
        // callers cannot tell the two apart.
        if (TextUtils.isEmpty(encData)) {
            return "";
        }
        try {
            JSONArray jsonArray = new JSONArray(encData);
            String base64Iv = jsonArray.getString(0);
            String base64EncryptedData = jsonArray.getString(1);
            // Order must match store: element 0 is the Base64 IV, element 1 the still-encoded
            // ciphertext passed unchanged to decrypt.
            byte[] iv = Base64.decode(base64Iv, Base64.DEFAULT);

            return cipher.decrypt(base64EncryptedData, iv);
        } catch (IOException | JSONException | InvalidAlgorithmParameterException |
                 NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException e) {

            ErrorReporter.report(ErrorCategory.ENCRYPTION_EXCEPTION,
                    ErrorFactory.create(e, ErrorMessage.FAILED_EXTRACT_ENCRYPTED_DATA));
            return "";
        } catch (Exception e) {
            ErrorReporter.report(ErrorCategory.ENCRYPTION_EXCEPTION,
                    ErrorFactory.create(e, ErrorMessage.FAILED_EXTRACT_ENCRYPTED_DATA));
            return "";
        }
    }
}
