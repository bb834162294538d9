/*
 * Holds font asset file names used by the custom text views, a chat page file name, a tag string
 * and a minimum SDK level.
 */
package com.prisator.util;

public class Const
{
	private Const() {}
	
	public static final String VIETTEL_TAG = "viettel";
	public static final String CHAT_HTML_FILE = "chat.html";
	
	public static final String FONT_ROBOTO_BOLD = "zawgyi-one-Bold.ttf";
	public static final String FONT_ROBOTO_MEDIUM = "zawgyi-one-Medium.ttf";
	public static final String FONT_ROBOTO_REGULAR = "zawgyi-one-Regular.ttf";
	public static final String FONT_PHET = "Phetsarath_OT.ttf";
	/**
	 * Equals the API level of ICE_CREAM_SANDWICH_MR1, which the font views compare against
	 * directly.
	 */
	public static final int MIN_SDK_TO_CHANGE_FONT = 15;
}
