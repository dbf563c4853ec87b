package app.core;

/**
 * The kind of site a link belongs to, for the links that are resolved before they are downloaded.
 */
public enum LinkType {
    NONE, MEGA, MEGA_FILE, MEGA_FOLDER, GOOGLE_APP_IMAGE, PINTEREST, REDDIT, TIKTOK, TUMBLR, TWITTER
}
