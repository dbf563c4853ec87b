/*
 * Wraps a WebView history entry together with a "current" marker, and renders it through IText as
 * a numbered line, with the current entry in bold.
 */
package acr.browser.lightning.view;

import android.text.TextUtils;
import android.webkit.WebHistoryItem;

import core.AppUtils;

public class EWebHistoryItem implements IText {

    private WebHistoryItem item;
    private boolean current;

    public EWebHistoryItem(WebHistoryItem item, boolean current){
        this.item = item;
        this.current = current;
    }

    public WebHistoryItem getItem() {
        return item;
    }

    @Override
    public CharSequence getText(int position) {
        // A null entry renders as empty text instead of a number.
        if(item == null)
            return "";

        // Position is zero-based, so position 0 renders as "1. " followed by whatever
        // AppUtils.orElse picks from the title and the URL.
        CharSequence result = TextUtils.concat(String.valueOf(position+1),". ", AppUtils.orElse(item.getTitle(), item.getUrl()));

        // The current history entry is shown in bold
        if(current)
            return AppUtils.toBold(result);

        return result;
    }

    public boolean isCurrent() {
        return current;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    public void setItem(WebHistoryItem item) {
        this.item = item;
    }
}
