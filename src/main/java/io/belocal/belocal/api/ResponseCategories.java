/*
 * Reply of getCategories. The list starts empty, so a reply without the field still gives a list.
 */
package io.belocal.belocal.api;

import io.belocal.belocal.models.Category;

import java.util.ArrayList;

public class ResponseCategories {
    public ArrayList<Category> categories = new ArrayList<>();

    public ArrayList<Category> getAllCategories() {
        return categories;
    }
}
