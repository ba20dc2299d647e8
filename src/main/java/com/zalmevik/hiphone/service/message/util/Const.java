package com.zalmevik.hiphone.service.message.util;

import java.util.Arrays;
import java.util.List;

public class Const {
	/** Error codes meaning the token is expired or invalid: session error, invalid, unparsable, failed verification. */
	public static final List<String> ERROR_LIST = Arrays.asList("4", "100026", "100027", "100028");
}
