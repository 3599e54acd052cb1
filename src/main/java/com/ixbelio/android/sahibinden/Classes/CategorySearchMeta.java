/*
 * Groups a category's search elements into sections, each a list of Element objects, giving the
 * refine screen the fields it can offer.
 */
package com.ixbelio.android.sahibinden.Classes;

import java.util.ArrayList;
import java.util.List;

/**
 * Search meta of a category: sections of search elements. The refine screen uses the first
 * section.
 */
public class CategorySearchMeta {

	/**
	 * Starts empty, so a response with no sections gives size zero and get(0) would throw. Passing
	 * null to the setter replaces this default with null.
	 */
	private List<Section> sections = new ArrayList<Section>();

	public List<Section> getSections() {
		return sections;
	}

	public void setSections(List<Section> sections) {
		this.sections = sections;
	}

	/**
	 * A group of search elements.
	 */
	public static class Section {

		private List<Element> elements = new ArrayList<Element>();

		public List<Element> getElements() {
			return elements;
		}

		public void setElements(List<Element> elements) {
			this.elements = elements;
		}
	}
}
