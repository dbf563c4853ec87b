package core;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.text.TextUtils;
import android.widget.TextView;
import com.aspsine.multithreaddownload.R;
import com.aspsine.multithreaddownload.util.Scheduler;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

// Static helpers for speed limits, package signatures, HTTP response bodies, the scheduler,
// URLs and the clipboard.
public abstract class AppUtils {

	/**
	 * Entries are lowercase and start with a dot, so callers must lowercase the extension and keep
	 * the dot before looking it up.
	 */
	public static final Set staticExtensions = new HashSet(Arrays.asList(".webp", ".css", ".js", ".mjs", ".png", ".jpg", ".ico", ".jpeg", ".gif", ".bmp", ".ttif", ".tif", ".psd", ".svg", ".ttf", ".otf", ".woff", ".woff2", ".eot"));


    /**
     * Group 1 holds the digits. The separator may be ':', '|' or '=', with optional spaces and an
     * optional leading comma, so ", bandwidth = 128000" yields "128000".
     */
    public static Pattern bandwidthPattern = Pattern.compile(",? *BANDWIDTH *[:|=] *([0-9]+)", Pattern.CASE_INSENSITIVE);

	public static final Object lock = new Object();


	/**
	 * Maps a slider index to a rate in KB, as formatSpeed shows. Both branches rise strictly with
	 * the index, so moving right never lowers the value. The two branches differ only for indexes
	 * 0 to 62 and are identical from 63 on. Negative indexes and indexes of 100 or more give
	 * 10240.
	 */
	public static int indexToBufferSize(int index, boolean downloading) {
		if (downloading) {
			// Index 0 is 1 here, then 4 per step up to index 60 (240), then 248 and 256.
			if (index == 0) {
				return 1;
			} else if (index == 1) {
				return 4;
			} else if (index == 2) {
				return 8;
			} else if (index == 3) {
				return 12;
			} else if (index == 4) {
				return 16;
			} else if (index == 5) {
				return 20;
			} else if (index == 6) {
				return 8*3;
			} else if (index == 7) {
				return 8*3+4;
			} else if (index == 8) {
				return 8*4;
			} else if (index == 9) {
				return 8*4+4;
			} else if (index == 10) {
				return 8*5;
			} else if (index == 11) {
				return 8*5+4;
			} else if (index == 12) {
				return 8*6;
			} else if (index == 13) {
				return 8*6+4;
			} else if (index == 14) {
				return 8*7;
			} else if (index == 15) {
				return 8*7+4;
			} else if (index == 16) {
				return 8*8;
			} else if (index == 17) {
				return 8*8+4;
			} else if (index == 18) {
				return 8*9;
			} else if (index == 19) {
				return 8*9+4;
			} else if (index == 20) {
				return 8*10;
			} else if (index == 21) {
				return 8*10+4;
			} else if (index == 22) {
				return 8*11;
			} else if (index == 23) {
				return 8*11+4;
			} else if (index == 24) {
				return 8*12;
			} else if (index == 25) {
				return 8*12+4;
			} else if (index == 26) {
				return 8*13;
			} else if (index == 27) {
				return 8*13+4;
			} else if (index == 28) {
				return 8*14;
			} else if (index == 29) {
				return 8*14+4;
			} else if (index == 30) {
				return 8*15;
			} else if (index == 31) {
				return 8*15+4;
			} else if (index == 32) {
				return 8*16;
			} else if (index == 33) {
				return 8*16+4;
			} else if (index == 34) {
				return 8*17;
			} else if (index == 35) {
				return 8*17+4;
			} else if (index == 36) {
				return 8*18;
			} else if (index == 37) {
				return 8*18+4;
			} else if (index == 38) {
				return 8*19;
			} else if (index == 39) {
				return 8*19+4;
			} else if (index == 40) {
				return 8*20;
			} else if (index == 41) {
				return 8*20+4;
			} else if (index == 42) {
				return 8*21;
			} else if (index == 43) {
				return 8*21+4;
			} else if (index == 44) {
				return 8*22;
			} else if (index == 45) {
				return 8*22+4;
			} else if (index == 46) {
				return 8*23;
			} else if (index == 47) {
				return 8*23+4;
			} else if (index == 48) {
				return 8*24;
			} else if (index == 49) {
				return 8*24+4;
			} else if (index == 50) {
				return 8*25;
			} else if (index == 51) {
				return 8*25+4;
			} else if (index == 52) {
				return 8*26;
			} else if (index == 53) {
				return 8*26+4;
			} else if (index == 54) {
				return 8*27;
			} else if (index == 55) {
				return 8*27+4;
			} else if (index == 56) {
				return 8*28;
			} else if (index == 57) {
				return 8*28+4;
			} else if (index == 58) {
				return 8*29;
			} else if (index == 59) {
				return 8*29+4;
			} else if (index == 60) {
				return 8*30;
			} else if (index == 61) {
				return 8*31;
			} else if (index == 62) {
				return 8*32;
			} else if (index == 63) {
				// From 63 to 77 the value rises by 48 per step, from 304 up to 976.
				return 256+48*1;
			} else if (index == 64) {
				return 256+48*2;
			} else if (index == 65) {
				return 256+48*3;
			} else if (index == 66) {
				return 256+48*4;
			} else if (index == 67) {
				return 256+48*5;
			} else if (index == 68) {
				return 256+48*6;
			} else if (index == 69) {
				return 256+48*7;
			} else if (index == 70) {
				return 256+48*8;
			} else if (index == 71) {
				return 256+48*9;
			} else if (index == 72) {
				return 256+48*10;
			} else if (index == 73) {
				return 256+48*11;
			} else if (index == 74) {
				return 256+48*12;
			} else if (index == 75) {
				return 256+48*13;
			} else if (index == 76) {
				return 256+48*14;
			} else if (index == 77) {
				return 256+48*15;
			} else if (index == 78) {
				return 1024;
			} else if (index == 79) {
				// From 79 to 99 the value rises by 400 per step, so index 99 gives 9424.
				return 1024+400*1;
			} else if (index == 80) {
				return 1024+400*2;
			} else if (index == 81) {
				return 1024+400*3;
			} else if (index == 82) {
				return 1024+400*4;
			} else if (index == 83) {
				return 1024+400*5;
			} else if (index == 84) {
				return 1024+400*6;
			} else if (index == 85) {
				return 1024+400*7;
			} else if (index == 86) {
				return 1024+400*8;
			} else if (index == 87) {
				return 1024+400*9;
			} else if (index == 88) {
				return 1024+400*10;
			} else if (index == 89) {
				return 1024+400*11;
			} else if (index == 90) {
				return 1024+400*12;
			} else if (index == 91) {
				return 1024+400*13;
			} else if (index == 92) {
				return 1024+400*14;
			} else if (index == 93) {
				return 1024+400*15;
			} else if (index == 94) {
				return 1024+400*16;
			} else if (index == 95) {
				return 1024+400*17;
			} else if (index == 96) {
				return 1024+400*18;
			} else if (index == 97) {
				return 1024+400*19;
			} else if (index == 98) {
				return 1024+400*20;
			} else if (index == 99) {
				return 1024+400*21;
			} else {
				return 1024*10;
			}
		} else {
			// For indexes 0 to 62 the value is 8 + 4 * index, for example index 10 gives 48.
			if (index == 0) {
				return 8;
			} else if (index == 1) {
				return 12;
			} else if (index == 2) {
				return 16;
			} else if (index == 3) {
				return 20;
			} else if (index == 4) {
				return 24;
			} else if (index == 5) {
				return 28;
			} else if (index == 6) {
				return 32;
			} else if (index == 7) {
				return 32+4;
			} else if (index == 8) {
				return 32+8;
			} else if (index == 9) {
				return 32+12;
			} else if (index == 10) {
				return 32+16;
			} else if (index == 11) {
				return 32+20;
			} else if (index == 12) {
				return 32+24;
			} else if (index == 13) {
				return 32+28;
			} else if (index == 14) {
				return 32+32;
			} else if (index == 15) {
				return 32+36; 
			} else if (index == 16) {
				return 32+40;
			} else if (index == 17) {
				return 32+44;
			} else if (index == 18) {
				return 32+48;
			} else if (index == 19) {
				return 32+52;
			} else if (index == 20) {
				return 32+56;
			} else if (index == 21) {
				return 32+60;
			} else if (index == 22) {
				return 32+64;
			} else if (index == 23) {
				return 32+68;
			} else if (index == 24) {
				return 32+72;
			} else if (index == 25) {
				return 32+76;
			} else if (index == 26) {
				return 32+80;
			} else if (index == 27) {
				return 32+84;
			} else if (index == 28) {
				return 32+88;
			} else if (index == 29) {
				return 32+92;
			} else if (index == 30) {
				return 32+96;
			} else if (index == 31) {
				return 32+100;
			} else if (index == 32) {
				return 32+104;
			} else if (index == 33) {
				return 32+108;
			} else if (index == 34) {
				return 32+112;
			} else if (index == 35) {
				return 32+116; 
			} else if (index == 36) {
				return 32+120;
			} else if (index == 37) {
				return 32+124;
			} else if (index == 38) {
				return 32+128;
			} else if (index == 39) {
				return 32+132;
			} else if (index == 40) {
				return 32+136;
			} else if (index == 41) {
				return 32+140;
			} else if (index == 42) {
				return 32+144;
			} else if (index == 43) {
				return 32+148;
			} else if (index == 44) {
				return 32+152;
			} else if (index == 45) {
				return 32+156;
			} else if (index == 46) {
				return 32+160;
			} else if (index == 47) {
				return 32+164;
			} else if (index == 48) {
				return 32+168;
			} else if (index == 49) {
				return 32+172;
			} else if (index == 50) {
				return 32+176;
			} else if (index == 51) {
				return 32+180; 
			} else if (index == 52) {
				return 32+184;
			} else if (index == 53) {
				return 32+188;
			} else if (index == 54) {
				return 32+192;
			} else if (index == 55) {
				return 32+196;
			} else if (index == 56) {
				return 32+200;
			} else if (index == 57) {
				return 32+204;
			} else if (index == 58) {
				return 32+208;
			} else if (index == 59) {
				return 32+212;
			} else if (index == 60) {
				return 32+216;
			} else if (index == 61) {
				return 32+220;
			} else if (index == 62) {
				return 32+224;
			} else if (index == 63) {
				return 256+48*1;
			} else if (index == 64) {
				return 256+48*2;
			} else if (index == 65) {
				return 256+48*3;
			} else if (index == 66) {
				return 256+48*4;
			} else if (index == 67) {
				return 256+48*5;
			} else if (index == 68) {
				return 256+48*6;
			} else if (index == 69) {
				return 256+48*7;
			} else if (index == 70) {
				return 256+48*8;
			} else if (index == 71) {
				return 256+48*9;
			} else if (index == 72) {
				return 256+48*10;
			} else if (index == 73) {
				return 256+48*11;
			} else if (index == 74) {
				return 256+48*12;
			} else if (index == 75) {
				return 256+48*13;
			} else if (index == 76) {
				return 256+48*14;
			} else if (index == 77) {
				return 256+48*15;
			} else if (index == 78) {
				return 1024;
			} else if (index == 79) {
				return 1024+400*1;
			} else if (index == 80) {
				return 1024+400*2;
			} else if (index == 81) {
				return 1024+400*3;
			} else if (index == 82) {
				return 1024+400*4;
			} else if (index == 83) {
				return 1024+400*5;
			} else if (index == 84) {
				return 1024+400*6;
			} else if (index == 85) {
				return 1024+400*7;
			} else if (index == 86) {
				return 1024+400*8;
			} else if (index == 87) {
				return 1024+400*9;
			} else if (index == 88) {
				return 1024+400*10;
			} else if (index == 89) {
				return 1024+400*11;
			} else if (index == 90) {
				return 1024+400*12;
			} else if (index == 91) {
				return 1024+400*13;
			} else if (index == 92) {
				return 1024+400*14;
			} else if (index == 93) {
				return 1024+400*15;
			} else if (index == 94) {
				return 1024+400*16;
			} else if (index == 95) {
				return 1024+400*17;
			} else if (index == 96) {
				return 1024+400*18;
			} else if (index == 97) {
				return 1024+400*19;
			} else if (index == 98) {
				return 1024+400*20;
			} else if (index == 99) {
				return 1024+400*21;
			} else {
				return 1024*10;
			}
		}
	}


	public static boolean isNullOrEmptyText(String value) {
		// The literal text "null", in any case, counts as empty.
		return value == null || value.length() == 0  || "null".equalsIgnoreCase(value);
	}

	
	public static String formatSpeed(Context context, int speedTraker, boolean downloading) {
		// Indexes of 100 or more show a fixed string resource instead of a rate. Their 10240 from
		// indexToBufferSize is never formatted here.
		if (speedTraker >= 100) {
			return context.getString(R.string.ۦۙۖ);
		}

		// For example, index 10 while downloading gives 40, which is formatted as KB with "/s"
		// appended.
		int sliderValue = indexToBufferSize(speedTraker, downloading);

		return AppUtils.formatSize(true, sliderValue, 1, "KB") + "/s";
	}
	
	
	/**
	 * An empty name and any exception both count as an installer.
	 */
	public static boolean isPackageInstaller(String packageName) {
		try {
			if (TextUtils.isEmpty(packageName)) {
				return true;
			}

			// Only the text before the first "`~>" is compared. A name made only of the separator
			// splits to an empty array, and the resulting index error is caught below as true.
			if (packageName.contains("`~>")) {
				String[] parts = packageName.split(Pattern.quote("`~>"));
				packageName = parts[0];
			}

			String aPackage = "com.android.packageinstaller";
			String aPackage1 = "com.google.android.packageinstaller";
			return AppUtils.matchesAnyPackage(packageName, aPackage, aPackage1);
		} catch(Throwable e) {
			return true;
		}
	}
	

	public static String getAppSignature(Context context) {
		return getSignatureHash(context, context.getPackageName());
	}


	/**
	 * Returns the SHA1 hex of each signing certificate, joined with ", ". Duplicates collapse, and
	 * the order follows HashSet, so it is not fixed. No signatures gives an empty string.
	 */
	public static String getSignatureHash(Context context, String packageName) {
		String signhash = "";
		try {
			Set set = null;

			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);

			Signature[] signatures = packageInfo.signatures;

			set = new HashSet(signatures.length);

			for (Signature sig : signatures) {
				byte[] bytes = sig.toByteArray();
				InputStream input = new ByteArrayInputStream(bytes);
				CertificateFactory cf = null;
				try {
					cf = CertificateFactory.getInstance("X509");
				} catch (Exception e1) {
				}

				X509Certificate c = null;
				try {
					// If the factory or the parse failed, the null fails here or at getEncoded
					// below. That certificate then ends with an empty hash and is skipped.
					c = (X509Certificate) cf.generateCertificate(input);
				} catch (Exception e1) {
				}

				signhash = "";
				
				try {
					MessageDigest md = MessageDigest.getInstance("SHA1");
					signhash = toHex(md.digest(c.getEncoded()));
				} catch(Exception e2) {
					e2.printStackTrace();
				}

				if (!TextUtils.isEmpty(signhash)) {
					set.add(signhash);
				}
			}
			return TextUtils.join(", ", set);

		} catch (Throwable e) {
			try {
				// An unknown package name lands here through PackageManager's
				// NameNotFoundException.
				return fallbackMessage(e.getMessage(), e.getClass().getSimpleName() + "Something went wrong");
			} catch(Throwable e1) {
				return "Something went wrong";
			}
		}
	}
	
	
	public static boolean isPathUnderStorage(Context context, String str) {
    	try {
			if (TextUtils.isEmpty(str)) {
				return false;
			}

			String storageRoot = AppUtils.appendSegment(AppUtils.getStorageRoot(context, true), "/");

			if (isEmptyOrNull(storageRoot)) {
				return false;
			}

			// The prefix must be followed by '/', so a sibling directory whose name only starts
			// with the root's name does not match.
			return str.equals(storageRoot) || str.startsWith(storageRoot + "/");
		} catch(Exception e1) {
			return false;
		}
    }


	/**
	 * A maxLen of 0 or less reads to the end. The limit is checked only after each whole read, so
	 * the text can overrun it by up to 8191 bytes. For example, maxLen 10000 can return 16384
	 * bytes. Any error discards what was read and returns "".
	 */
	public static String readResponse(HttpResponse httpResponse, long maxLen, boolean trim) {
		byte[] buffer = new byte[8192];
		StringBuilder sb = new StringBuilder();
		InputStream input = null;
		try {
			input = httpResponse.openStream();
			long length = 0L;
			int read;
			do {
				if ((read = input.read(buffer)) != -1) {
					length += read;
					sb.append(new String(buffer, 0, read));
				} else {
					break;
				}
			} while (maxLen <= 0L || length < maxLen);

			String result = sb.toString();
			sb.setLength(0);
			closeQuietly(input);

			return trim ? result.trim() : result;
		} catch(Throwable e) {
			closeQuietly(input);
			return "";
		}
	}
	
	
	/**
	 * Only FileNotFoundException becomes ""; other IOExceptions reach the caller. The stream is
	 * closed in every case.
	 */
	public static String readTextBody(HttpResponse httpResponse, boolean textContentType, boolean trim) throws IOException {
		int read = 0;
		byte[] buffer = new byte[8192];
		StringBuilder body = new StringBuilder();
		InputStream input = null;

		try {
			String contentType = contentTypeOf(httpResponse.getHeaders(), httpResponse, AppUtils.getRangeHeader(httpResponse, httpResponse.getStatusCode() == 206));

			// The test is by substring, so "text/html; charset=utf-8" passes.
			if (textContentType && !contentType.contains("text/") && !contentType.contains("application/javascript") && !contentType.contains("application/json")) {
				return "";
			}

			input = httpResponse.openStream();
			while ((read = input.read(buffer)) != -1) {
				body.append(new String(buffer, 0, read));
			}

			String result = body.toString();
			body.setLength(0);
			return trim ? result.trim() : result;
		} catch(FileNotFoundException ffe) {
			return "";
		} finally {
			closeQuietly(input);
		}
	}
	
	
	public static String decodeBody(ByteArrayOutputStream output, String contentEncoding) {
		byte[] buffer = output.toByteArray();

		try {
			InputStream input;

			if ("gzip".equalsIgnoreCase(contentEncoding)) {
				// GZIPInputStream reads the header here. A body that is not really gzip throws at
				// once and falls through to the raw bytes.
				input = new GZIPInputStream(new ByteArrayInputStream(buffer));
			} else if ("deflate".equalsIgnoreCase(contentEncoding)) {
				input = new InflaterInputStream(new ByteArrayInputStream(buffer));
			} else {
				input = new ByteArrayInputStream(buffer);
			}

			byte[] temp = new byte[8192];
			int read;
			StringBuilder result = new StringBuilder();

			try {
				while ((read = input.read(temp)) != -1) {
					result.append(new String(temp, 0, read));
				}
			} catch (Throwable x) {
				// keep whatever was decoded before the failure
			}

			return result.length() > 0 ? result.toString() : new String(buffer);
		} catch (Throwable ex) {
			// fall back to the raw bytes
		}

		return new String(buffer);
	}
	

    public static ChallengeResult getChallengeResult(Context context, boolean workerThread) {
        return AppUtils.isChallengeEnabled(context, false) ? AppUtils.getChallengeConfig(context).getChallenge(workerThread) : null;
    }
    
    public static Scheduler scheduler = null;
    public static final Gson gson = new Gson();

    /**
     * Caches in a static field. A failed load keeps the earlier cached value. An empty file makes
     * Gson return null, and the check below then replaces it with a default, so this never returns
     * null.
     */
    public static Scheduler getScheduler(Context context, boolean forceReload) {
		if (scheduler == null || forceReload) {
			FileInputStream f = null;
			try {
				f = context.openFileInput("scheduler.json");
				InputStreamReader reader = new InputStreamReader(f);
				scheduler = gson.fromJson(reader, Scheduler.class);
			} catch (Throwable e) {
				// keep the cached scheduler or fall back to a new one below
			} finally {
				if (f != null) {
					try {
						f.close();
					} catch (Exception e) {
					}
				}
			}
		}

		if (scheduler == null) {
			scheduler = new Scheduler();
		}
		return scheduler;
	}
	
	
	public static String getScheme(String targetUrl) {
		try {
			if (AppUtils.isEmptyOrNull(targetUrl)) {
				return "";
			} else {
				targetUrl = targetUrl.trim().toLowerCase();
				int schemeIndex = targetUrl.indexOf('/', 8);
				if (schemeIndex != -1) {
					targetUrl = targetUrl.substring(0, schemeIndex);
				}
				return new URI(targetUrl).getScheme();
			}
		} catch (Exception t) {
			// On a parse failure the trimmed, lowercased and cut string is returned, not a scheme.
			return targetUrl;
		}
	}
	

	public static Set sortedSetOf(Comparator comparator, Object... values) {
		// Values equal under the comparator are kept once. A null comparator means natural
		// ordering.
		Set set = new TreeSet(comparator);
		for (Object value : values) {
			set.add(value);
		}
		return set;
	}


    public static ChallengeResult getHttpsChallengeResult(Context context, boolean workerThread) {
        ChallengeResult challengeResult = AppUtils.getChallengeResult(context, workerThread);

        if (challengeResult != null) {
            if (AppUtils.hasPrefix(challengeResult.getUrl(), "https://")) {
                challengeResult.setUrl(challengeResult.getUrl().replaceFirst("(?i)https", "seconds"));
            } else if (AppUtils.hasPrefix(challengeResult.getUrl(), "http://")) {
                challengeResult.setUrl(challengeResult.getUrl().replaceFirst("(?i)http", "second"));
            } else {
                challengeResult = null;
            }
        }
        
        return challengeResult;
    }
    
    
    /**
     * Matching ignores case. A null value throws.
     */
    public static boolean isDataFile(String value) {
		value = value.toLowerCase();
	
		if (value.endsWith(".dat")) {
			return true;
		}
	
		if (value.endsWith(".p2p")) {
			return true;
		}
	
		return false;
	}


	public static String getSessionFilePath(Context context) {
        // getDir creates the private directory if it is missing.
        return new File(context.getDir("sessions", Context.MODE_PRIVATE), "idm.session").getAbsolutePath();
    }


	/**
	 * On API 26 and up, "any" caches the last text with its clip timestamp. A cached value at
	 * least as new as the clip is returned without reading the clip. With no text clip, the cache
	 * is cleared. Below 26 nothing is cached. Any failure, such as a first item with no text,
	 * returns what "clipboard" held at that point.
	 */
	public static String readClipboard(Context context, CosmeticFilterSetResult any) {
    	String clipboard = "";
    	try {
			ClipboardManager cbm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			if (cbm.hasPrimaryClip() && cbm.getPrimaryClipDescription().hasMimeType("text/*")) {
				if (Build.VERSION.SDK_INT >= 26) {
					if (any != null && any.getValue() != null) {
						if (((AtomicLong) any.getTimestamp()).get() >= cbm.getPrimaryClipDescription().getTimestamp()) {
							clipboard = AppUtils.toText((CharSequence) any.getValue());
							return clipboard;
						}
					}
					// any.timestamp < clipboard.timestamp
					ClipData data = cbm.getPrimaryClip();
					ClipData.Item firstItem = data.getItemAt(0);
					clipboard = firstItem.getText().toString().trim();

					if (any != null) {
						((AtomicLong) any.getTimestamp()).set(cbm.getPrimaryClipDescription().getTimestamp());
						any.setValue(clipboard);
					}
				} else {
					clipboard = cbm.getPrimaryClip().getItemAt(0).getText().toString().trim();
				}
			} else if (Build.VERSION.SDK_INT >= 26 && any != null) {
				// The timestamp is set to 0 so that any later clip counts as newer than the cache.
				any.setValue(null);
				((AtomicLong) any.getTimestamp()).set(0);
			}
		} catch(Throwable e) {
		}
        return clipboard;
    }


    public static String getTagOrDefault(TextView contentView, String defaultResult) {
		// A null view or tag leaves the default.
		String result = defaultResult;
		try {
			Object tag = contentView.getTag();
			if (tag != null) {
				result = tag.toString();
			}
		} catch (Exception any) {
		}
		return result;
	}


    public static boolean isMatchingResult(String value, String value2) {
		return AppUtils.compareValues(value, value2) == 9;
	}


	public static String getClipboardText(Context context) {
		// With no cache, the clip is read on every call.
		return AppUtils.readClipboard(context, null);
	}

    
}
