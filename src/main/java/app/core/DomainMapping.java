package app.core;

import core.SelectableRecord;

import java.util.regex.Pattern;

/**
 * One row of url_app_mapping_details: links of this domain open in the app named by mapping.
 */
public class DomainMapping extends SelectableRecord {
    private String domain;
    private String mapping;

    public DomainMapping() {
    }

    public DomainMapping(long id, String domain, String mapping) {
        super(id);
        this.domain = domain;
        this.mapping = mapping;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getMapping() {
        return mapping;
    }

    public void setMapping(String mapping) {
        this.mapping = mapping;
    }

    @Override
    public CharSequence getName() {
        return domain + " \u2192 " + mapping;
    }

    /**
     * Searched in the domain and in the app.
     */
    @Override
    public boolean matches(Pattern pattern) {
        return (domain != null && pattern.matcher(domain).find()) || (mapping != null && pattern.matcher(mapping).find());
    }
}
