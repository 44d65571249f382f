package com.evvotix.merlincustomerorderpad;

/**
 * One drawer row: a heading, a user name, or an item with its title and icon. NavDrawerListAdapter
 * picks the row type from the first non-empty of heading and user name.
 */
public class NavDrawerItem {

	private String Title;
	private int Icon;
	private String Heading;
	private String UserName;

	public NavDrawerItem(String Title, int Icon, String Heading, String UserName) {
		this.Title = Title;
		this.Icon = Icon;
		this.Heading = Heading;
		this.UserName = UserName;
	}

	public String getTitle() {
		return Title;
	}

	public int getIcon() {
		return Icon;
	}

	public String getHeading() {
		return Heading;
	}

	public String getUserName() {
		return UserName;
	}
}
