/*
 * Applies a proxy in two layers. First it writes the standard JVM proxy system properties. Then it
 * uses reflection to find each registered receiver whose class name contains ProxyChangeListener
 * and calls its onReceive with a PROXY_CHANGE intent. setProxyWithConfig does both steps. setProxy
 * clears the properties and notifies through an application class given by name, with no proxy
 * attached. Both setting paths clear every property first, so values left from the other proxy
 * type do not mix with the new ones.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.util.ArrayMap;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class ProxySettings {
    /**
     * Returns only the result of the notification step, because writing the properties reports no
     * failure.
     */
    public static boolean setProxyWithConfig(String className, Context context, String host, int port, ConfigHelper config) {
        setSystemProxyProperties(host, port, config);
        return notifyProxyChangeReceivers(context, host, port);
    }

    public static void setSystemProxyProperties(String host, int port, ConfigHelper config) {
        clearProxyProperties();
        // Both spellings of each SOCKS host and port key are written, so code that reads either
        // form sees the same values.
        if (config.isSocks()) {
            System.setProperty("socks.proxyHost", host);
            System.setProperty("socks.proxyPort", "" + port);
            System.setProperty("socksProxyHost", host);
            System.setProperty("socksProxyPort", "" + port);
            // Any type other than SOCKS4 is written as SOCKS version 5.
            if (config.getType() == ProxyType.SOCKS4) {
                System.setProperty("socksProxyVersion", "4");
            } else {
                System.setProperty("socksProxyVersion", "5");
            }
            // Credentials are written only when both username and password are non-empty;
            // otherwise the values cleared above stay.
            if (!AppUtils.isEmpty(config.getUsername())
                    && !AppUtils.isEmpty(config.getPassword())) {
                System.setProperty("java.net.socks.username", config.getUsername());
                System.setProperty("java.net.socks.password", config.getPassword());
            }
        } else {
            // A non-SOCKS proxy writes the generic, http and https keys with the same host and
            // port, so plain and TLS connections both use it.
            System.setProperty("proxyHost", host);
            System.setProperty("proxyPort", "" + port);
            System.setProperty("http.proxyHost", host);
            System.setProperty("http.proxyPort", "" + port);
            System.setProperty("https.proxyHost", host);
            System.setProperty("https.proxyPort", "" + port);
        }
    }

    // Calls onReceive of every registered ProxyChangeListener directly, optionally passing the new proxy
    public static boolean notifyProxyChangeReceiversByClass(String className, Context context, String proxyHost, int port) {
        try {
            // Uses getField, which finds only public fields, including inherited ones, on the
            // class named by className.
            Class applicationClass = Class.forName(className);
            Field mLoadedApkField = applicationClass.getField("mLoadedApk");
            mLoadedApkField.setAccessible(true);
            Object mLoadedApk = mLoadedApkField.get(context);
            Class loadedApkClass = Class.forName("android.app.LoadedApk");
            Field mReceiversField = loadedApkClass.getDeclaredField("mReceivers");
            mReceiversField.setAccessible(true);
            // Read as a map of maps: the keys of each inner map are the receiver objects checked
            // below.
            ArrayMap receivers = (ArrayMap) mReceiversField.get(mLoadedApk);
            // Only the first listener failure is kept, and the loop still calls every remaining
            // listener before that failure is rethrown.
            Throwable exception = null;
            for (Object receiverMap : receivers.values()) {
                for (Object rec : ((ArrayMap) receiverMap).keySet()) {
                    Class clazz = rec.getClass();
                    if (clazz.getName().contains("ProxyChangeListener")) {
                        try {
                            Method onReceiveMethod = clazz.getDeclaredMethod("onReceive", Context.class, Intent.class);
                            Intent intent = new Intent("android.intent.action.PROXY_CHANGE");
                            // With a host, the intent carries an android.net.ProxyProperties extra
                            // under the key proxy; with null, listeners get a bare PROXY_CHANGE
                            // intent.
                            if (proxyHost != null) {
                                Class proxyPropertiesClass = Class.forName("android.net.ProxyProperties");
                                Constructor proxyPropertiesCtor = proxyPropertiesClass.getConstructor(String.class, Integer.TYPE, String.class);
                                proxyPropertiesCtor.setAccessible(true);
                                Object proxyProperties = proxyPropertiesCtor.newInstance(proxyHost, port, null);
                                intent.putExtra("proxy", (Parcelable) proxyProperties);
                            }
                            onReceiveMethod.invoke(rec, context, intent);
                        } catch (Throwable e) {
                            if (exception == null) {
                                exception = e;
                            }
                        }
                    }
                }
            }
            // Rethrowing here sends the failure to the catch blocks below, so a failure in any
            // single listener makes the method return false.
            if (exception != null) {
                throw exception;
            }
            return true;
        } catch (ClassNotFoundException e) {
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            trace.toString();
            e.getMessage();
        } catch (NoSuchFieldException e) {
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            trace.toString();
            e.getMessage();
        } catch (IllegalAccessException e) {
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            trace.toString();
            e.getMessage();
        } catch (IllegalArgumentException e) {
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            trace.toString();
            e.getMessage();
        } catch (NoSuchMethodException e) {
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            trace.toString();
            e.getMessage();
        } catch (InvocationTargetException e) {
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            trace.toString();
            e.getMessage();
        } catch (InstantiationException e) {
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            trace.toString();
            e.getMessage();
        } catch (Throwable th) {
            th.printStackTrace();
        }
        // Reached only after a caught failure; success returns true above.
        return false;
    }

    /**
     * Walks the receivers the same way as the variant that takes a class name. It always reads the
     * declared mLoadedApk field of android.app.Application and sends an intent with no proxy
     * extra.
     */
    public static boolean notifyProxyChangeReceivers(Context context, String proxyHost, int port) {
        try {
            Class applicationClass = Class.forName("android.app.Application");
            Field mLoadedApkField = applicationClass.getDeclaredField("mLoadedApk");
            mLoadedApkField.setAccessible(true);
            Object mLoadedApk = mLoadedApkField.get(context);
            Class loadedApkClass = Class.forName("android.app.LoadedApk");
            Field mReceiversField = loadedApkClass.getDeclaredField("mReceivers");
            mReceiversField.setAccessible(true);
            ArrayMap receivers = (ArrayMap) mReceiversField.get(mLoadedApk);
            Throwable exception = null;
            for (Object receiverMap : receivers.values()) {
                for (Object rec : ((ArrayMap) receiverMap).keySet()) {
                    Class clazz = rec.getClass();
                    if (clazz.getName().contains("ProxyChangeListener")) {
                        try {
                            Method onReceiveMethod = clazz.getDeclaredMethod("onReceive", Context.class, Intent.class);
                            onReceiveMethod.invoke(rec, context, new Intent("android.intent.action.PROXY_CHANGE"));
                        } catch (Throwable e) {
                            if (exception == null) {
                                exception = e;
                            }
                        }
                    }
                }
            }
            if (exception != null) {
                throw exception;
            }
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            new StringBuilder().append("Exception setting WebKit proxy on Lollipop through ProxyChangeListener: ")
                    .append(e.toString());
            return false;
        }
    }

    /**
     * Clears every proxy property, then notifies listeners with no proxy extra. The result of the
     * notification is not returned.
     */
    public static void setProxy(String className, Context context) {
        clearProxyProperties();
        setProxyLegacy(className, context);
    }

    public static boolean setProxyLegacy(String className, Context context) {
        // A null host leaves the intent without a proxy extra, so the port argument of 0 is never
        // read.
        return notifyProxyChangeReceiversByClass(className, context, null, 0);
    }

    /**
     * Resets every key the setters write. socksProxyVersion goes back to 5 instead of empty, the
     * same value the setter uses for any type that is not SOCKS4.
     */
    public static void clearProxyProperties() {
        System.setProperty("proxyHost", "");
        System.setProperty("proxyPort", "");
        System.setProperty("http.proxyHost", "");
        System.setProperty("http.proxyPort", "");
        System.setProperty("https.proxyHost", "");
        System.setProperty("https.proxyPort", "");
        System.setProperty("socks.proxyHost", "");
        System.setProperty("socks.proxyPort", "");
        System.setProperty("socksProxyHost", "");
        System.setProperty("socksProxyVersion", "5");
        System.setProperty("socksProxyPort", "");
        System.setProperty("java.net.socks.username", "");
        System.setProperty("java.net.socks.password", "");
    }
}
