/*
 * Describes a tour category with its tour count; Tag builds a "tag"-type category from a name
 * alone, leaving the id and icon null.
 */
package io.belocal.belocal.models;

public class Category {
    public String _id;
    public int tours = 0;
    public String icon;
    public String name;
    public String type;

    public static Category Tag(String name) {
        Category c = new Category();
        c.type = "tag";
        c.name = name;
        return c;
    }
}
