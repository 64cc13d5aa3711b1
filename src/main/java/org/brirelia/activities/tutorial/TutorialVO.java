/*
 * A plain holder for one tutorial page, filled through its setters; TutorialAdapter reads its
 * title as each page's accessibility label.
 */
package org.brirelia.activities.tutorial;

/**
 * One tutorial page: title, description, background picture and an optional note under them.
 */
public class TutorialVO {

	private String title;
	private String description;
	private String note;
	/**
	 * An Android drawable resource id; 0 until it is set.
	 */
	private int imageResId;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getNote() {
		return note;
	}

	public int getImageResId() {
		return imageResId;
	}

	public void setImageResId(int imageResId) {
		this.imageResId = imageResId;
	}
}
