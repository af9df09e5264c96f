/*
 * Ordered list of the argument strings that CArgsTokenizer.tokenize returns.
 */
package com.ixvodex.util;

import java.util.ArrayList;

/**
 * The arguments found by CArgsTokenizer.
 */
public class CArgsList extends ArrayList<String> {

	private static final long serialVersionUID = 4188927353164290432L;
}
