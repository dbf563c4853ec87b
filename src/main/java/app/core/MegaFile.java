package app.core;

/**
 * The file a Mega file link leads to: its download URL, the link itself, its name and size, and
 * the key and IV to decrypt it with.
 */
public class MegaFile extends DownloadItem2 {
    public MegaFile(String url, String link, String folder, String fileName, long size, String key, String iv) {
        super(url, link, folder, fileName, size, key, iv);
    }

    public String getLink() {
        return referer;
    }
}
