/*
 * Holds one walkthrough screen: resource and icon ids, title and description. Because it is
 * Serializable, a step can be put into an Intent or Bundle.
 */
package io.belocal.belocal.models;

import java.io.Serializable;

public class WalkthroughStep implements Serializable {
    public int resource;
    public int icon;
    public String title;
    public String description;
    public WalkthroughStep(int resource, int icon, String title, String description) {
        this.resource = resource;
        this.icon = icon;
        this.title = title;
        this.description = description;
    }
}
