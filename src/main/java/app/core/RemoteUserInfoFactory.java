package app.core;

import android.media.session.MediaSessionManager;

/**
 * Builds a MediaSessionManager.RemoteUserInfo from a package name, a process id and a user id.
 */
public abstract class RemoteUserInfoFactory {
   public static MediaSessionManager.RemoteUserInfo create(String pkg, int pid, int uid) {
      return new MediaSessionManager.RemoteUserInfo(pkg, pid, uid);
   }
}
