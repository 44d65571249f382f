package com.evvotix.merlincustomerorderpad;

/**
 * Holds only a drawer heading's text.
 */
public class NavDrawerHeading {

	private String Heading;

	public NavDrawerHeading() { 
		
	}
	
	public NavDrawerHeading(String Heading) {
		
		this.Heading = Heading;
	}

	/**
	 * @return the Heading
	 */
	public String getHeading() {
		return Heading;
	}

	/**
	 * @param Heading the Heading to set
	 */
	public void setHeading(String Heading) {
		this.Heading = Heading;
	}
}
