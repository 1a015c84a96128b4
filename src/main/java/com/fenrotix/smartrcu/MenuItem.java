package com.fenrotix.smartrcu;

/**
 * Pairs a title and icon resource with a target activity class and unread count.
 */
class MenuItem
{	
	int mTitle;
	int mImage;
	int mMessage;
	Class<?> mClass;
	
	public MenuItem(int title, int image, Class<?> cls)
	{
		mTitle  = title;
		mImage  = image;
		mMessage = 0;
		mClass = cls;
	}
}
