/*
 * Serializable settings for one third-party partner: a host, a class name, a sign-on-in-popup
 * flag, a back action and a parameter string, each with a plain getter and setter, plus a toString
 * that prints all of these fields.
 */
package com.zalmevik.cde.store.bean;

import java.io.Serializable;

public class ThirdPartnerStruct implements Serializable {

	/**
	 * Fixed serial version, so serialized copies stay loadable only while field changes are ones
	 * Java serialization tolerates.
	 */
	private static final long serialVersionUID = 1L;
	private String host;
	private String className;
	/**
	 * Primitive, so it reads false until set, while the string fields read null.
	 */
	private boolean signOnPopUp;
	private String backAction;
	private String parameter;

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public boolean isSignOnPopUp() {
		return signOnPopUp;
	}

	public void setSignOnPopUp(boolean signOnPopUp) {
		this.signOnPopUp = signOnPopUp;
	}

	public String getBackAction() {
		return backAction;
	}

	public void setBackAction(String backAction) {
		this.backAction = backAction;
	}

	public String getParameter() {
		return parameter;
	}

	public void setParameter(String parameter) {
		this.parameter = parameter;
	}

	@Override
	public String toString() {
		// Null fields print as "null"; the output is meant for reading, not for parsing back.
		return "ThirdPartnerStruct [host=" + host + ", className=" + className + ", signOnPopUp="
				+ signOnPopUp + ", backAction=" + backAction + ", parameter=" + parameter + "]";
	}
}
