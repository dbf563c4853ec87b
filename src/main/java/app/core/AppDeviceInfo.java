/*
 * Gathers app and device details into public fields once, in the constructor, and describe()
 * formats them as one "Label: value" line each. The package is looked up with its signatures. Each
 * signing certificate is parsed as X.509 and hashed with SHA-1 to hex, and distinct hashes are
 * joined with ", ". Any throwable during the package or signature work leaves appSignature as
 * "Error: " plus its message. Device fields come from Build, while the version numbers are fixed
 * values.
 */
package app.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Set;

public class AppDeviceInfo {
    public String appName;
    public String appType;
    public String appVersion;
    public int appVersionCode;
    public String appSignature;
    public int appDbVersion;
    public String cpuType;
    public String deviceRom;
    public String deviceManufacturer;
    public String deviceBrand;
    public String deviceProduct;
    public String deviceModel;
    public int androidVersion;
    public String webview;

    public AppDeviceInfo(Context context) {
        try {
            final PackageManager pm = context.getPackageManager();
            final PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);

            final ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            // app type
            if ((applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                appType = "UPDATED";
            } else if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                appType = "SYSTEM";
            } else {
                appType = "USER";
            }

            // get sha1 signatures
            final Signature[] signatures = packageInfo.signatures;
            // The set drops repeated hashes, and because it is a HashSet the joined order is not
            // defined.
            final Set<String> sha1Set = new HashSet<>(signatures.length);
            for (final Signature sig : signatures) {
                final byte[] cert = sig.toByteArray();
                final InputStream input = new ByteArrayInputStream(cert);

                CertificateFactory cf = null;
                try {
                    cf = CertificateFactory.getInstance("X509");
                } catch (Exception e) {
                }

                X509Certificate certificate = null;
                try {
                    certificate = (X509Certificate)cf.generateCertificate(input);
                } catch (Exception e) {
                }

                // An empty result marks a failure in any of the three steps. A null factory or
                // certificate throws inside this try, so that signature is left out rather than
                // aborting the loop.
                String hexString = "";
                try {
                    final MessageDigest md = MessageDigest.getInstance("SHA1");
                    final byte[] publicKey = md.digest(certificate.getEncoded());
                    hexString = AppUtils.bytesToHex(publicKey);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (!TextUtils.isEmpty(hexString)) {
                    sha1Set.add(hexString);
                }
            }
            // For example, two signers with different certificates give "hexA, hexB". If no
            // certificate could be hashed, the result is an empty string.
            appSignature = TextUtils.join(", ", sha1Set);
        } catch (Throwable t) {
            // appType may already hold a value when the failure came after the flag checks, for
            // example a null signatures array. In that case only the signature is replaced.
            if (TextUtils.isEmpty(appType)) {
                appType = "NONE";
            }
            appSignature = "Error: " + t.getMessage();
        }

        // These assignments run after the try, so they are filled even when the package lookup
        // failed.
        appName = context.getString(2131953177);
        cpuType = AppUtils.getAbiList();
        deviceRom = Build.DISPLAY;
        deviceManufacturer = Build.MANUFACTURER;
        deviceBrand = Build.BRAND;
        deviceProduct = Build.PRODUCT;
        deviceModel = Build.MODEL;
        androidVersion = Build.VERSION.SDK_INT;
        appVersion = "18.2";
        appVersionCode = 30249;
        appDbVersion = 71;
        webview = AppUtils.orDefault(core.AppUtils.getWebViewDescription(context, false), "-");
    }

    public String describe(boolean batteryIgnore) {
        final StringBuilder sb = new StringBuilder();
        sb.append("App name: ").append(appName).append("\n");
        sb.append("App type: ").append(appType).append("\n");
        sb.append("App version: ").append(appVersion).append("\n");
        sb.append("App version code: ").append(appVersionCode).append("\n");
        sb.append("App DB version: ").append(appDbVersion).append("\n");
        sb.append("App signature: ").append(appSignature).append("\n");
        sb.append("Android version: ").append(androidVersion).append("\n");
        sb.append("CPU type: ").append(cpuType).append("\n");
        sb.append("Device manufacturer: ").append(deviceManufacturer).append("\n");
        sb.append("Device brand: ").append(deviceBrand).append("\n");
        sb.append("Device product: ").append(deviceProduct).append("\n");
        sb.append("Device model: ").append(deviceModel).append("\n");
        sb.append("Device ROM: ").append(AppUtils.orDefault(deviceRom, "-")).append("\n");
        sb.append("Webview: ").append(webview).append("\n");
        // A true batteryIgnore is printed as "Enabled".
        sb.append("Battery Optimization: ").append((batteryIgnore ? "Enabled" : "Disabled")).append("\n");
        return sb.toString();
    }
}
