/*
 * Holds a mutable name and a map of string attributes; put writes into the same public map that
 * getMap returns, so callers share and can change it.
 */
package app.core;

import java.util.HashMap;
import java.util.Map;

public class Attributes {
    public Map attributes = new HashMap();

    public String name = null;

    public void setName(String s) {
        this.name = s;
    }

    public String getName() {
        return name;
    }

    public void put(String k, String v) {
        attributes.put(k, v);
    }

    public Map getMap() {
        return attributes;
    }

}
