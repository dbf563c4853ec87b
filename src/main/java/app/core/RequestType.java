package app.core;

/**
 * What a request of a page is for, as the ad blocker and the page resource list tell them apart
 * (the names follow the ad-block filter options).
 */
public enum RequestType {
    document,
    sub_frame,
    script,
    stylesheet,
    image,
    media,
    font,
    object,
    xhr,
    websocket,
    popup,
    newTab,
    loadUrl,
    download,
    other
}
