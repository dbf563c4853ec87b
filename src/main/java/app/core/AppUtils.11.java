package app.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;

import com.arthenica.ffmpegkit.FFmpegKitConfig;
import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.R;
import com.aspsine.multithreaddownload.StringPair;
import java.io.Closeable;
import java.io.File;
import java.math.BigInteger;
import java.net.NetworkInterface;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public abstract class AppUtils {

 public static Map sharedMap;
 static public Long cachedId = null;
public static Pattern BANDWIDTH_PATTERN =
        Pattern.compile(",? *BANDWIDTH *[:|=] *([0-9]+)", Pattern.CASE_INSENSITIVE);
 public static Pattern URI_PATTERN = Pattern.compile(",? *URI *[:|=] *\"(.+?)\"", Pattern.CASE_INSENSITIVE);

public static Pattern URI_OPTIONAL_PATTERN =
        Pattern.compile(",? *URI *[:|=] *\"?(.+?)(\"|,|$)", Pattern.CASE_INSENSITIVE);

 public static Pattern BYTERANGE_PATTERN =
        Pattern.compile(",? *BYTERANGE *[:|=] *\"(.+?)\"", Pattern.CASE_INSENSITIVE);
 public static Pattern IV_PATTERN =
        Pattern.compile(",? *IV *[:|=] *0x(.*)", Pattern.CASE_INSENSITIVE);

 public static Pattern LANGUAGE_PATTERN =
        Pattern.compile(",? *LANGUAGE *[:|=] *\"(.+?)\"", Pattern.CASE_INSENSITIVE);

  public static Pattern NAME_PATTERN = Pattern.compile(",? *NAME *[:|=] *\"(.+?)\"", 2);
  
  public static String[] concatArrays(String[] first, String[] second) {
    String[] result = new String[first.length + second.length];
    System.arraycopy(first, 0, result, 0, first.length);
    System.arraycopy(second, 0, result, first.length, second.length);
    return result;
  }
  
  public static AtomicBoolean ffmpegReady = null;

  public static boolean isFfmpegAvailable(boolean withVpn) {
    if (ffmpegReady == null) {
      try {
        ffmpegReady = new AtomicBoolean(true);
        FFmpegKitConfig.ۦۖۘ();
        initFfmpeg();
        FFmpegKitConfig.ۥۡ۬ۗ(LogLevel.AV_LOG_FATAL);
        FFmpegKitConfig.ۦۖۢ();
      } catch (Throwable e) {
        ffmpegReady = new AtomicBoolean(false);
        e.printStackTrace();
      }
    }
    return withVpn ? (ffmpegReady.get() && getAppInfo(getCachedId()).isConnected()) : ffmpegReady.get();
  }
  
  public static CharSequence boldText(CharSequence text, int color) {
    return styledText(text, color, 0);
  }
  
  public static CharSequence styledText(CharSequence charSequence, int color, int textSize) {
    try {
      if (!TextUtils.isEmpty(charSequence)) {
          SpannableString spannableString = new SpannableString(charSequence);
          spannableString.setSpan(new StyleSpan(1), 0, spannableString.length(), 0);
          if (textSize > 0)
            spannableString.setSpan(new AbsoluteSizeSpan((int)scaleSize(textSize)), 0, spannableString.length(), 0); 
          if (color != 0)
            spannableString.setSpan(new ForegroundColorSpan(color), 0, spannableString.length(), 0); 
          return spannableString;
      } 
      return charSequence;
    } catch (Throwable e) {
      return charSequence;
    } 
  }

  public static List concatLists(List list1, List list2) {
    List list = new ArrayList<>(list1.size() + list2.size());
    list.addAll(list1);
    list.addAll(list2);
    return list;
  }
  
  
  public static boolean isTextFile(String fileName) {
    String str = fileName.toLowerCase();
    if (str.endsWith(".txt"))
        return true; 
    if (str.equals("hosts"))
        return true; 
    return false;
  }
  
  public static int compareEmptyFirst(String first, String second) {
    if (isNullOrEmpty(first) && isNullOrEmpty(second))
      return 0; 
    if (isNullOrEmpty(first))
      return -1; 
    if (isNullOrEmpty(second))
      return 1; 
    return first.compareToIgnoreCase(second);
  }
  

  public static void closeQuietly(Closeable closeable) {
    if (closeable != null)
      try {
        closeable.close();
      } catch (Throwable throwable) {}  
  }

  public static CharSequence coloredText(CharSequence charSequence, int color) {
    try {
      if (!TextUtils.isEmpty(charSequence)) {
          SpannableString spannableString = new SpannableString(charSequence);
          spannableString.setSpan(new ForegroundColorSpan(color), 0, spannableString.length(), 0);
          return spannableString;
      } 
      return charSequence;
    } catch (Throwable e) {
      return charSequence;
    } 
  }
  
  public static boolean isPrimaryStorage(File file) {
    try {
      if (file.getAbsolutePath().startsWith("/storage/emulated/") || file.getAbsolutePath().startsWith("/mnt/shell/emulated/"))
        return true; 
      // The file's own volume is emulated or not removable.
      boolean onFixedVolume = Environment.isExternalStorageEmulated(file) || !Environment.isExternalStorageRemovable(file);
      // The file lies under the primary external storage, which is emulated or not removable.
      boolean underPrimary = (Environment.isExternalStorageEmulated() || !Environment.isExternalStorageRemovable())
          && (file.getAbsolutePath().equals(Environment.getExternalStorageDirectory().getAbsolutePath())
          || file.getAbsolutePath().startsWith(Environment.getExternalStorageDirectory().getAbsolutePath() + "/"));
      return onFixedVolume || underPrimary;
    } catch (Exception e) {
      return false;
    } 
  }
  
  public static boolean hasNoEncryption(String text) {
    text = text.replace(" ", "");
    return (text.contains("METHOD=NONE") || text
      .contains("METHOD:NONE") || text.contains("METHOD|NONE") || text
      .contains("MEATHOD=NONE") || text.contains("MEATHOD:NONE") || text
      .contains("MEATHOD|NONE"));
  }
  
  
  public static void deleteQuietly(String filePath) {
    try {
        if (!isNullOrEmpty(filePath))
          new SmartFile(filePath).close();
      } catch (Throwable throwable) {}
  }
  
  public static boolean containsAnyOf(String text, String... candidates) {
    try {
          text = normalize(text);
          int j = candidates.length;
          for (int i = 0; i < j; i++) {
              if (matchesText(text, candidates[i]))
                return true; 
          } 
      } catch (Throwable throwable) {}
    return false;
  }
  
  public static void deleteChild(String parentPath, String fileName) {
    try {
        if (!isNullOrEmpty(parentPath) && !isNullOrEmpty(fileName))
          new SmartFile(parentPath, fileName).close();
      } catch (Throwable e) {
      
    } 
  }
  
  public static boolean isNullOrEmpty(String value) {
    return (value == null || value.length() == 0);
  }
  
  public static void disableViews(View view, Map states) {
    states.put(view, view.isEnabled());
    view.setEnabled(false);
    if (view instanceof ViewGroup) {
      ViewGroup viewGroup = (ViewGroup)view;
      for (int i = 0; i < viewGroup.getChildCount(); i++)
        disableViews(viewGroup.getChildAt(i), states); 
    } 
  }
  
  public static void runWithDisabledViews(View view, Runnable runnable) {
    Map<View, Boolean> map = new HashMap<View, Boolean>();
    disableViews(view, map);
    runnable.run();
    for (Map.Entry<View, Boolean> entry : map.entrySet())
      ((View)entry.getKey()).setEnabled(((Boolean)entry.getValue()).booleanValue()); 
  }
  
  public static boolean isEmptyArray(Object[] array) {
    if (array != null) {
        if (array.length != 0)
          return false; 
      } 
    return true;
  }

  static public void deletePartFiles(String path, String fileName) {
    try {
        if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(fileName)) {
          String str = fileName.toLowerCase();
          File file = new File(path).getParentFile();
          if (fileName.equals(str)) {
              deleteChild(path, "." + fileName + ".parts");
              if (file != null)
                deleteChild(file.getAbsolutePath(), "." + fileName + ".parts"); 
              return;
          } 
          deleteChild(path, "." + fileName + ".parts");
          deleteChild(path, "." + str + ".parts");
          if (file != null) {
              path = file.getAbsolutePath();
              deleteChild(path, "." + fileName + ".parts");
              deleteChild(path, "." + str + ".parts");
          } 
        } 
      } catch (Throwable e) {}
  }
  

public static boolean vpnActive = false;

public static void detectVpn(Context context) {
    vpnActive = false;
    try {
      ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService("connectivity");
      // The interface scan below runs unless the active network could be checked without error.
      boolean needsFallback = true;
      try {
        NetworkInfo activeNetworkInfo = connectivityManager.getNetworkInfo(connectivityManager.getActiveNetwork());
        if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_VPN) {
          vpnActive = true;
          return;
        } 
        needsFallback = false;
      } catch (Throwable throwable) {}
        Network[] networks = connectivityManager.getAllNetworks();
        int count = networks.length;
        for (int i = 0; i < count; i++) {
            Network network = networks[i];
            try {
              NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
              if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_VPN && networkInfo
                .getState() == NetworkInfo.State.CONNECTED) {
                vpnActive = true;
                return;
              } 
            } catch (Throwable e) {
              needsFallback = true;
            } 
        } 
        if (!needsFallback)
          return; 
      } catch (Throwable throwable) {}
    try {
      Enumeration<NetworkInterface> enumeration = NetworkInterface.getNetworkInterfaces();
      ArrayList<NetworkInterface> arrayList = Collections.list(enumeration);
      for (NetworkInterface networkInterface : arrayList) {
          try {
            String str = networkInterface.getName();
            if (hasPrefix(str, "tun") || hasPrefix(str, "ppp") || hasPrefix(str, "pptp")) {
              if (networkInterface.isUp()) {
                vpnActive = true;
                return;
              } 
              continue;
            } 
          } catch (Throwable e) {
          
          } 
      } 
    } catch (Throwable throwable) {}

  }
  
  public static void enqueueDownload(Context context, DownloadInfo info, boolean flag) {
    startDownload(context, info, flag, true);
  }
  
  public static StringPair decryptPair(
    Context context, String secretKey, String encoded) throws DownloadException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    encoded = encoded.replace("-", "+").replace("_", "/").replace(",", "");
    List<Byte> outputBytes = new ArrayList<Byte>();
    IvParameterSpec ivParameterSpec = new IvParameterSpec(hexToBytes("00000000000000000000000000000000"));
    SecretKeySpec secretKeySpec = new SecretKeySpec(hexToBytes(secretKey), "AES");
    Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
    cipher.init(2, secretKeySpec, ivParameterSpec);
    byte[] b = Base64.decode(encoded, 2);
    // Decrypts block by block, 16 bytes at a time.
    for (int j = 0; j < b.length; j += 16) {
      for (byte b1 : cipher.doFinal(copyRange(b, j, 16)))
        outputBytes.add(Byte.valueOf(b1)); 
    } 
    secretKey = bytesToHex(outputBytes);
    // A 64-digit result holds two halves that are XOR-ed together into the key.
    if (secretKey.length() == 64) {
      long k = (new BigInteger(secretKey.substring(0, 16), 16)).longValue();
      long m = (new BigInteger(secretKey.substring(32, 48), 16)).longValue();
      long n = (new BigInteger(secretKey.substring(16, 32), 16)).longValue();
      long i1 = (new BigInteger(secretKey.substring(48), 16)).longValue();
      String nxtKey = String.format("%016x", new Object[] { Long.valueOf(k ^ m) });
      String str = String.format("%016x", new Object[] { Long.valueOf(n ^ i1) });
      return new StringPair(nxtKey + str, secretKey.substring(32, 48) + "0000000000000000");
    } 

    if (secretKey.length() == 32)
      return new StringPair(secretKey, "00000000000000000000000000000000"); 
    throw new DownloadException(165, ((Context)wrapContext(context, getCachedId())).getString(R.string.ۦۗۡ));
  }
  
  public static void closeSmartFile(SmartFile file) {
    if (file != null) {
        try {
          file.close();
        } catch (Throwable throwable) {} 
      } 
  }

  public static void deleteQuietly(File file) {
    if (file != null) {
        try {
          file.delete();
        } catch (Throwable throwable) {}
      } 
  }
  
  public static final Map orderedMap = new LinkedHashMap<>();
  public static final Map countMap = new HashMap<>();
  public static final Map cacheMap = new HashMap<>();
  public static final Map indexMap = new HashMap<>();
  public static final Set allowedSet = new HashSet<>();
  public static final Set seenSet = new HashSet<>();
  public static final Set blockedSet = new HashSet<>();
  public static final Map stateMap = new HashMap<>();
  public static final Map valueMap = new HashMap<>();
  public static final Map resultMap = new HashMap<>();
  public static final Map lookupMap = new HashMap<>();
  
  
  
}
