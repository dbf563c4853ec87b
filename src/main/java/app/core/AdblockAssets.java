/*
 * Serves adblocker scripts and asset files from the app's assets under the adblocker folder.
 * getResource loads resourceMap once from a text file of name-and-script lines, adding any alias
 * names from resourceAliases, then looks a name up without its .js suffix and falls back to a ubo-
 * prefixed name. readAsset reads a whole asset into a byte array and keeps it in assetCache by
 * path. open and openAsset wrap that array in a stream.
 */
package app.core;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class AdblockAssets {
   public static final Map assetCache = new ConcurrentHashMap(100);
   /**
    * Holds script bodies under lower-case names without .js, plus alias names. While it is empty,
    * getResource loads the file.
    */
   public static final Map resourceMap = new ConcurrentHashMap(100);
   public static final Object assetLock = new Object();
   public static final Object resourceLock = new Object();
   /**
    * Maps a resource name to other names that resolve to the same script. It is consulted as each
    * line is loaded.
    */
   public static final Map resourceAliases = new ConcurrentHashMap();

   public static String getResource(String identifier) {
      // The file is read only while the map is empty, checked under the lock so that no caller
      // sees a part-filled map. A read failure part way through leaves the entries read so far,
      // and the file is not read again.
      synchronized (resourceLock) {
         if (resourceMap.size() == 0) {
            BufferedReader reader = null;
            try {
               reader = new BufferedReader(new InputStreamReader(AppUtils.getAppContext().getAssets().open("adblocker/js_resources.txt")));
               warmUpAliases();

               // Each line holds a resource name, a space and the script body
               while (true) {
                  String line = reader.readLine();
                  if (null == line) {
                     break;
                  }

                  line = line.trim();
                  if (!TextUtils.isEmpty(line)) {
                     int sp = line.indexOf(' ');
                     if (sp != -1) {
                        // Names are lower-cased and stripped of .js so lookups match in any case,
                        // with or without the suffix; e.g. a line starting "Noop.JS " is stored
                        // under "noop".
                        String name = line.substring(0, sp).toLowerCase();
                        if (name.endsWith(".js")) {
                           name = name.substring(0, name.length() - 3);
                        }

                        String script = line.substring(sp + 1);
                        resourceMap.put(name, script);
                        List aliases = (List) resourceAliases.get(name);
                        if (aliases != null) {
                           for (String alias : (List<String>) aliases) {
                              // An alias never replaces a key already present. A later line with
                              // that exact name still overwrites it through the put above.
                              if (!resourceMap.containsKey(alias)) {
                                 resourceMap.put(alias, script);
                              }
                           }
                        }
                     }
                  }
               }
            } catch (Throwable e) {
               e.printStackTrace();
            } finally {
               AppUtils.closeQuietly(reader);
            }
         }
      }

      String key = identifier.toLowerCase();
      if (key.endsWith(".js")) {
         key = key.substring(0, key.length() - 3);
      }

      String script = (String) resourceMap.get(key);
      // A missing or empty entry falls back to the ubo- name, e.g. "Noop.js" tries "noop" then
      // "ubo-noop". The result is null when neither exists.
      return TextUtils.isEmpty(script) ? (String) resourceMap.get("ubo-" + key) : script;
   }

   public static void warmUpAliases() {
      resourceAliases.size();
   }

   public static byte[] readAsset(String path) {
      try {
         byte[] buffer = (byte[]) assetCache.get(path);
         if (buffer != null) {
            return buffer;
         } else {
            synchronized (assetLock) {
               InputStream stream = null;
               try {
                  stream = AppUtils.getAppContext().getAssets().open("adblocker/" + path);
                  ByteArrayOutputStream output = new ByteArrayOutputStream(8192);
                  byte[] chunk = new byte[8192];

                  while (true) {
                     int bytesRead = stream.read(chunk);
                     if (bytesRead == -1) {
                        break;
                     }

                     output.write(chunk, 0, bytesRead);
                  }

                  buffer = output.toByteArray();
                  output.reset();
                  assetCache.put(path, buffer);
               } finally {
                  AppUtils.closeQuietly(stream);
               }

               return buffer;
            }
         }
      } catch (Throwable e) {
         // Any failure, such as a missing asset, gives null and caches nothing, so the next call
         // reads again.
         return null;
      }
   }

   /**
    * A redirect resource of the adblocker assets.
    */
   public static InputStream open(String name) {
      return openAsset(name);
   }

   public static InputStream openAsset(String path) {
      byte[] data = readAsset(path);
      if (null == data) {
         // A failed read becomes an empty stream, so this method never returns null.
         data = new byte[0];
      }

      return new ByteArrayInputStream(data);
   }
}
