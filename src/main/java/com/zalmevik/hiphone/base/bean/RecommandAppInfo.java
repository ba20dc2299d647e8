/*
 * Plain data holder for one recommended app. It holds the store id, name, picture and download
 * URLs, size, package name, version code, signature and MD5 values, and owner. A second set of
 * diffapk fields carries its own MD5, URL, size and version code, and a checked flag records
 * selection. It has no logic beyond accessors and toString.
 */
package com.zalmevik.hiphone.base.bean;

public class RecommandAppInfo {
	/**
	 * There is no constructor that fills fields, so numbers stay 0 and strings stay null until
	 * their setters run.
	 */
	private long objectid;
	private String objectname;
	private String pictureurl;
	private long objectsize;
	private String downloadurl;
	private String packagename;
	private long versioncode;
	private String objectsign;
	private String objectmd5;
	private String realowner;
	
	
	/**
	 * The diffapk fields form a separate set of MD5, URL, size and version code, and nothing in
	 * this class ties them to objectmd5, downloadurl, objectsize or versioncode.
	 */
	private String diffapkmd5;
	private String diffapkfileurl;
	private long diffapkfilesize;
	private long diffversioncode;
	
	/**
	 * Selection flag, false until setChecked is called, and read through isChecked rather than a
	 * getter named after the field.
	 */
	private boolean mIsChecked;
	private String signmd5;
	
	public boolean isChecked() {
		return mIsChecked;
	}

	public void setChecked(boolean isChecked) {
		this.mIsChecked = isChecked;
	}

	public long getObjectid() {
		return objectid;
	}

	public void setObjectid(long objectid) {
		this.objectid = objectid;
	}

	public String getObjectname() {
		return objectname;
	}

	public void setObjectname(String objectname) {
		this.objectname = objectname;
	}

	public String getPictureurl() {
		return pictureurl;
	}

	public void setPictureurl(String pictureurl) {
		this.pictureurl = pictureurl;
	}

	public long getObjectsize() {
		return objectsize;
	}

	public void setObjectsize(long objectsize) {
		this.objectsize = objectsize;
	}

	public String getDownloadurl() {
		return downloadurl;
	}

	public void setDownloadurl(String downloadurl) {
		this.downloadurl = downloadurl;
	}

	public String getPackagename() {
		return packagename;
	}

	public void setPackagename(String packagename) {
		this.packagename = packagename;
	}

	public long getVersioncode() {
		return versioncode;
	}

	public void setVersioncode(long versioncode) {
		this.versioncode = versioncode;
	}

	public String getObjectsign() {
		return objectsign;
	}

	public void setObjectsign(String objectsign) {
		this.objectsign = objectsign;
	}

	public String getObjectmd5() {
		return objectmd5;
	}

	public void setObjectmd5(String objectmd5) {
		this.objectmd5 = objectmd5;
	}

	public String getRealowner() {
		return realowner;
	}

	public void setRealowner(String realowner) {
		this.realowner = realowner;
	}

	public String getDiffapkmd5() {
		return diffapkmd5;
	}

	public void setDiffapkmd5(String diffapkmd5) {
		this.diffapkmd5 = diffapkmd5;
	}

	public String getDiffapkfileurl() {
		return diffapkfileurl;
	}

	public void setDiffapkfileurl(String diffapkfileurl) {
		this.diffapkfileurl = diffapkfileurl;
	}

	public long getDiffapkfilesize() {
		return diffapkfilesize;
	}

	public void setDiffapkfilesize(long diffapkfilesize) {
		this.diffapkfilesize = diffapkfilesize;
	}

	public long getDiffversioncode() {
		return diffversioncode;
	}

	public void setDiffversioncode(long diffversioncode) {
		this.diffversioncode = diffversioncode;
	}
	
	public String getSignmd5() {
		return signmd5;
	}

	public void setSignmd5(String signmd5) {
		this.signmd5 = signmd5;
	}

	@Override
	public String toString() {
		// Shows only the checked flag and name, so log output leaves out URLs, sizes and hashes.
		// For example, a checked app named Foo prints RecommandAppInfo{mIsChecked=true,
		// objectname='Foo'}.
		return "RecommandAppInfo{" +
				"mIsChecked=" + mIsChecked +
				", objectname='" + objectname + '\'' +
				'}';
	}
}
