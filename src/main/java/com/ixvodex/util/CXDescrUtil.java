package com.ixvodex.util;

/**
 * Base of the resource descriptions (such as the X3 URL address builder).
 */
public class CXDescrUtil
	{
	}
