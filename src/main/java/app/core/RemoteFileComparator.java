package app.core;

import acr.browser.lightning.utils.RemoteFile;

import java.util.Comparator;

/**
 * The grabber's default order: files grouped by their type, the larger (or longer estimated) file
 * first within a type, and otherwise in the order they were found.
 */
public class RemoteFileComparator implements Comparator {
    @Override
    public int compare(Object aObj, Object bObj) {
        RemoteFile a = (RemoteFile) aObj;
        RemoteFile b = (RemoteFile) bObj;
        int result = Integer.compare(a.getFileType(), b.getFileType());
        if (result == 0) {
            result = Double.compare(b.getLengthOrApproxLength(), a.getLengthOrApproxLength());
        }
        return result != 0 ? result : Double.compare(a.getId(), b.getId());
    }
}
