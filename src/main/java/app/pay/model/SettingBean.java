/*
 * Mutable holder for one setting entry with a type, title, enabled flag and sort position. Setters
 * let a list of entries be toggled and reordered in place.
 */
package app.pay.model;

public class SettingBean {

    public boolean enabled;

    public String title;

    public int type;

    public int sort;

    public int getSort() {
        return sort;
    }

    /**
     * The argument order (type, title, enabled, sort) differs from the order the fields are
     * declared in, so callers must follow this signature.
     */
    public SettingBean(int type, String title, boolean enabled, int sort) {
        this.type = type;
        this.title = title;
        this.enabled = enabled;
        this.sort = sort;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
