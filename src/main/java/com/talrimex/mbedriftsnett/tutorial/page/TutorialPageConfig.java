/*
 * Plain holder for one tutorial page; it is Serializable so it can be placed in fragment
 * arguments.
 */
package com.talrimex.mbedriftsnett.tutorial.page;

import java.io.Serializable;

public class TutorialPageConfig implements Serializable {

	public String headerText;
	public String buttonText;
	public String contentText;
	public int imageResource;

}
