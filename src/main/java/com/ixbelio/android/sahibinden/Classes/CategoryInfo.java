/*
 * Describes one category entry of a browse list using only string fields. It is Serializable so a
 * chosen path can travel inside SearchParameters.
 */
package com.ixbelio.android.sahibinden.Classes;

import java.io.Serializable;

/**
 * A category as listed by getChildCategories. hasChildren is the text "true" when the
 * category has subcategories.
 */
public class CategoryInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Text, not an int as in CategoryBreadcrumb.
	 */
	private String categoryId;
	private String title;
	/**
	 * A string rather than a boolean, so a check for subcategories compares it with "true" instead
	 * of reading it directly.
	 */
	private String hasChildren;
	private String iconName;

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getHasChildren() {
		return hasChildren;
	}

	public void setHasChildren(String hasChildren) {
		this.hasChildren = hasChildren;
	}

	public String getIconName() {
		return iconName;
	}

	public void setIconName(String iconName) {
		this.iconName = iconName;
	}
}
