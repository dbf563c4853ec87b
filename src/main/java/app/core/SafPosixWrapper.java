/*
 * POSIX file layer for libtorrent that runs each native call first. Only when that call returns a
 * negative result does it retry the operation through SmartFile, or through DocumentFile for stat.
 * Success is reported as 0 or the native result and failure as -1, except that stat returns the
 * native error code when its fallback finds nothing.
 */
package app.core;

import androidx.documentfile.provider.DocumentFile;

import com.frostwire.jlibtorrent.swig.posix_stat_t;
import com.frostwire.jlibtorrent.swig.posix_wrapper;

import java.io.File;

public class SafPosixWrapper extends posix_wrapper {

    @Override
    public int mkdir(String path, int mode) {
        int res = super.mkdir(path, mode);
        if (res >= 0) return res;
        //libtorrent による作成が失敗した時に、SmartFile による操作で結果の補正を行う。
        return new SmartFile(path).makeDirectory() ? 0 : -1;
    }

    @Override
    public int open(String filename, int flags, int mode) {
        createParentDirs(filename);
        int res = super.open(filename, flags, mode);
        if (res >= 0) return res;
        // The fallback descriptor is opened read-write whatever flags and mode were asked for, and
        // its value is returned directly.
        return new SmartFile(filename).openFd("rw");
    }

    @Override
    public int remove(String path) {
        int res = super.remove(path);
        if (res >= 0) return res;
        return new SmartFile(path).deleteFile() ? 0 : -1;
    }

    @Override
    public int rename(String oldPath, String newPath) {
        int res = super.rename(oldPath, newPath);
        if (res >= 0) return res;
        // The fallback first tries a rename in place. If that fails it copies and then deletes the
        // source, and if the copy also fails it deletes any partial destination; any exception
        // returns -1.
        SmartFile src = new SmartFile(oldPath);
        SmartFile dest = new SmartFile(newPath);
        try {
            if (src.renameTo(dest.getUri())) {
                return 0;
            } else if (src.copyTo(dest.getFile())) {
                src.deleteFile();
                return 0;
            } else {
                dest.deleteFile();
                return -1;
            }
        } catch (Exception ignored) {
            return -1;
        }
    }

    @Override
    public int stat(String filename, posix_stat_t stat) {
        int res = super.stat(filename, stat);
        if (res >= 0) return res;
        DocumentFile dfile = SmartFile.toDocumentFile(new File(filename));
        if (dfile != null && dfile.exists()) {
            // 0x4000 and 0x8000 are the POSIX directory and regular-file type bits; no permission
            // bits are set.
            stat.setMode(dfile.isDirectory() ? 0x4000 : 0x8000);
            stat.setSize(dfile.length());
            // DocumentFile reports milliseconds, which become whole seconds (1500 becomes 1); the
            // same value fills the access, modify and change times.
            long time = dfile.lastModified() / 1000;
            stat.setAtime(time);
            stat.setMtime(time);
            stat.setCtime(time);
            return 0;
        }
        // When the file is missing or cannot be resolved, the native error code is returned
        // unchanged.
        return res;
    }

    /** for posix_wrapper#open */
    public final void createParentDirs(String path) {
        try {
            // 前提条件のための予備処理。失敗しても open の結果に影響は無いので封じ込める。
            File file = new File(path);
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
        } catch (Throwable ignored) { }
    }

}
