/*
 * Models the full answer for one classified: price and currency, place, date, HTML description,
 * category path, photos, attribute sections and seller. Every nested type is Serializable, so the
 * whole object can be put in a Bundle. The lists start empty. A few fields are public and also
 * have getters, and both ways reach the same field.
 */
package com.ixbelio.android.sahibinden.Classes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * getClassifiedDetails response. Carried to the image slider in a Bundle, so it and
 * everything it holds are Serializable. id, title, seller and isFavorite are read directly
 * by the screens, so they are public.
 */
public class ClassifiedDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	public String title;
	/**
	 * A plain double with no currency of its own, so it must be formatted together with currency.
	 */
	private double price;
	private String currency;
	/**
	 * Place text shown under the title.
	 */
	private String location;
	/**
	 * yyyy-MM-ddTHH:mm:ssZ, as Base.FormatDate expects.
	 */
	private String classifiedDate;
	/**
	 * HTML.
	 */
	private String description;
	/**
	 * Ordered from the top category down to the classified's own category, with one
	 * CategoryBreadcrumb per level.
	 */
	private List<CategoryBreadcrumb> categoryBreadcrumb = new ArrayList<CategoryBreadcrumb>();
	/**
	 * Starts empty, so a classified without photos yields an empty list rather than null.
	 */
	private List<ImageObj> images = new ArrayList<ImageObj>();
	private List<Section> sections = new ArrayList<Section>();
	/**
	 * Public and also reachable through the getter and setter. Its type must stay Serializable for
	 * the Bundle transfer, and UserInformation is.
	 */
	public UserInformation seller;
	/**
	 * Whether the session's user has it among the favorites.
	 */
	public boolean isFavorite;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getClassifiedDate() {
		return classifiedDate;
	}

	public void setClassifiedDate(String classifiedDate) {
		this.classifiedDate = classifiedDate;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<CategoryBreadcrumb> getCategoryBreadcrumb() {
		return categoryBreadcrumb;
	}

	public void setCategoryBreadcrumb(List<CategoryBreadcrumb> categoryBreadcrumb) {
		this.categoryBreadcrumb = categoryBreadcrumb;
	}

	public List<ImageObj> getImages() {
		return images;
	}

	public void setImages(List<ImageObj> images) {
		this.images = images;
	}

	public List<Section> getSections() {
		return sections;
	}

	public void setSections(List<Section> sections) {
		this.sections = sections;
	}

	public UserInformation getSeller() {
		return seller;
	}

	public void setSeller(UserInformation seller) {
		this.seller = seller;
	}

	/**
	 * By bean naming, these accessors describe a property called favorite, while the field itself
	 * is named isFavorite.
	 */
	public boolean isFavorite() {
		return isFavorite;
	}

	public void setFavorite(boolean isFavorite) {
		this.isFavorite = isFavorite;
	}

	/**
	 * A photo of the classified; normal and large are URLs, main marks the one shown first.
	 */
	public static class ImageObj implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * Reached only through isMain, while the two URL fields below are public for direct reads.
		 */
		private boolean main;
		public String normal;
		public String large;

		public boolean isMain() {
			return main;
		}

		public void setMain(boolean main) {
			this.main = main;
		}

		public String getNormal() {
			return normal;
		}

		public void setNormal(String normal) {
			this.normal = normal;
		}

		public String getLarge() {
			return large;
		}

		public void setLarge(String large) {
			this.large = large;
		}
	}

	/**
	 * A group of attributes. The section with id "main" is shown as rows; formatting "condensed"
	 * joins the true attributes into one row.
	 */
	public static class Section extends IdLabel {

		/**
		 * Inherits the id and label from IdLabel, so the "main" section is recognised through
		 * getId().
		 */
		private static final long serialVersionUID = 1L;

		private String formatting;
		private List<AttributeObj> attributes = new ArrayList<AttributeObj>();

		public String getFormatting() {
			return formatting;
		}

		public void setFormatting(String formatting) {
			this.formatting = formatting;
		}

		public List<AttributeObj> getAttributes() {
			return attributes;
		}

		public void setAttributes(List<AttributeObj> attributes) {
			this.attributes = attributes;
		}
	}
}
