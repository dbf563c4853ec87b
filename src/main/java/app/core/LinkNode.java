package app.core;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Nodes are equal by url only, so a children set keeps one node per url whatever its title or
 * depth. A null url equals only itself and hashes to 0.
 */
public class LinkNode {
    public int depth;
    public String title;
    public String url;
    public boolean visible;
    public int index;
    public final Set<LinkNode> children;

    public LinkNode(int depth, int index, String url, String title) {
        this.visible = true;
        this.depth = depth;
        this.index = index;
        this.url = url;
        this.title = title;
        this.children  = new HashSet<>();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LinkNode linkNode = (LinkNode) o;
        return url != null && this.url.equals(linkNode.url);
    }

    @Override
    public int hashCode() {
        return url == null ? 0 : url.hashCode();
    }

    @Override
    public String toString() {
        return url == null ? "" : url;
    }

    public String getUrl() {
        return url;
    }

    public Set getChildren() {
        return children;
    }

    public int getIndex() {
        return index;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void addChild(int index, int id, String url, String title, String ext, int depth, boolean isAsset) {
        // Shallow links without a query or a path are skipped
        if (depth <= 1) {
            Uri uri = Uri.parse(url);
            if (TextUtils.isEmpty(uri.getQuery()) && TextUtils.isEmpty(AppUtils.trim(uri.getPath(), "/"))) {
                return;
            }
        }

        // A child with the same url as an existing child is not added again.
        children.add(new LinkNode(index, id, url, title));
    }

    public int getDepth() {
        return depth;
    }

    // The grabber's names: the first value is the node's id (its key in the list), the second the
    // level it was found at; a visible node is a selected one.
    public int getId() {
        return depth;
    }

    public int getLevel() {
        return index;
    }

    public boolean isSelected() {
        return isVisible();
    }

    public void setSelected(boolean selected) {
        setVisible(selected);
    }

    // The HTML of the page behind the link, once it has been fetched.
    public String source;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
