package com.callatec.opentach.activities;

/**
 * Title and text for the help dialog. Both are null until set and are shown exactly as given.
 */
public class MoreInfo {
	
	/**
	 * @return the text
	 */
	public String getText() {
		return text;
	}

	/**
	 * @param text the text to set
	 */
	public void setText(String text) {
		this.text = text;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	private String title;
	private String text;
}
