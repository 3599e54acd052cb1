/*
 * Holds a category's classified count as a string, with one getter and setter.
 */
package com.ixbelio.android.sahibinden.Service;

public class CategoriesParams {

    String classifiedCount;

    public String getClassifiedCount() {
        return classifiedCount;
    }

    public void setClassifiedCount(String classifiedCount) {
        this.classifiedCount = classifiedCount;
    }
}
