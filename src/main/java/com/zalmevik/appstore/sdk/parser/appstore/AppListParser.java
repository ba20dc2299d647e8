/*
 * Builds an AppListReply from an XML reply holding an app list, walking the inherited data string
 * with an Android pull parser and storing the reply in the inherited result field. Tags outside
 * any AppList element fill the reply's total count, category and album links, background picture
 * and position info, and error tags fill errorInfo. Tags met while an AppList element is open fill
 * one AppInfo, which is appended to the reply's list when that AppList closes. Parsing stops at
 * the end of the document or at the closing root tag, and the shared inherited fields temp,
 * startElementFlag and endTag carry state between loop steps.
 */
package com.zalmevik.appstore.sdk.parser.appstore;

import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.zalmevik.appstore.sdk.bean.appstore.AppListReply;
import com.zalmevik.appstore.sdk.bean.appstore.entity.AppInfo;
import com.zalmevik.appstore.sdk.bean.appstore.entity.Link;
import com.zalmevik.appstore.sdk.bean.appstore.entity.LinkType;
import com.zalmevik.appstore.sdk.bean.global.ErrorData;
import com.zalmevik.appstore.sdk.parser.AppStoreDataParser;
import com.zalmevik.appstore.sdk.util.SDKUtil;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

/**
 * 应用列表，专辑内容看的应用列表
 */

public class AppListParser extends AppStoreDataParser {
	/**
	 * Element names the parser looks for; every comparison uses equalsIgnoreCase, so "APPNUM" or
	 * "appnum" match numberTag just as "AppNum" does.
	 */
	final String listTag = "AppLists";
	final String nodeTag = "AppList";
	final String numberTag = "AppNum";
	final String appCountTag = "appCount";
	final String appIdTag = "AppId";
	final String appGradeTag = "AppGrade";
	final String appNameTag = "AppName";
	final String AppPictureUrlTag = "AppPictureUrl";
	final String appDeveloperTag = "AppDeveloper";
	final String appCommentsNumTag = "AppCommentsNum";
	final String appDownloadNumTag = "AppDownloadNum";
	final String appLastUpdateDateTag = "AppLastUpdateDate";
	final String appVersionTag = "AppVersion";
	final String appPriceTag = "AppPrice";
	final String appPriceItemidTag = "AppPriceItemid";
	final String appStoretypeTag = "AppStoretype";
	final String appPackageNameTag = "AppPackageName";
	final String appRelatedPicTag = "AppRelatedPic";
	final String appOrderedStatusTag = "AppOrderedStatus";
	final String appVersionCodeTag = "appVersionCode";
	final String genreTypeTag = "genre_type";
	final String appDownLoadUrlTag = "AppDownLoadUrl";
	final String appMd5SignTag = "AppMd5Sign";
	final String appGenreTag = "appGenre";
	final String appSizeTag = "appSize";
	final String appUpdateFlagTag = "appUpdateFlag";
	final String appReleasenotesTag = "appReleasenotes";
	final String highLightStartTag = "HighLightStart";
	final String highLightEndTag = "HighLightEnd";
	final String appPlaymodeTag = "AppPlaymode";
	final String appBannerPicTag = "AppBannerPic";
	final String updateFlagTag = "updateFlag";
	final String runFlagTag = "runFlag";
	final String uninstallFlagTag = "uninstallFlag";
	final String manageFlagTag = "manageFlag";
	final String rankRuleTag = "rankRule";
	final String parentcategorynameTag = "parentcategoryname";
	final String categorynameTag = "categoryname";
	final String topicNameTag = "TopicName";
	final String backGroundPicTag = "backGroundPic";
	final String recommendPicTag = "RecommendPic";
	final String newFlag = "newFlag";
	final String appDescTag = "AppDesc";
	final String displayTypeTag = "displayType";
	final String picBeginXPosTag = "picBeginXPos";
	final String picBeginYPosTag = "picBeginYPos";
	final String picEndXPosTag = "picEndXPos";
	final String picEndYPosTag = "picEndYPos";
	final String descBeginXPosTag = "descBeginXPos";
	final String descBeginYPosTag = "descBeginYPos";
	final String descEndXPosTag = "descEndXPos";
	final String descEndYPosTag = "descEndYPos";
	final String pictureWidthTag = "pictureWidth";
	final String pictureHeightTag = "pictureHeight";
	final String adBeginXPosTag = "adBeginXPos";
	final String adBeginYPosTag = "adBeginYPos";
	final String AdPictureTag = "AdPicture";
	final String startParamTag = "startParam";
	final String ControlModeTag = "ControlMode";
	final String objectTypeTag = "objectType";
	final String objectPicWidthTag = "objectPicWidth";
	final String objectPicHeightTag = "objectPicHeight";
	/**
	 * The app currently being filled; a new one replaces it at each AppList start tag, and the
	 * same reference is added to the list at the matching end tag.
	 */
	AppInfo appInfo;

	/**
	 * Created only in the constructor, so each call to parse on one instance adds to the same
	 * lists and counts.
	 */
	AppListReply reply;

	public AppListParser() {
		super();
		reply = new AppListReply();
	}

	/**
	 * Each start tag goes through two independent checks: reply-level tags first, then app-level
	 * tags only while startElementFlag is set.
	 */
	@Override
	public void parse() {
		// With no data the caller still gets a non-null, empty reply instead of an error.
		if (SDKUtil.isEmpty(data)) {
			result = reply;
			return;
		}
		StringReader sr = null;
		try {
			XmlPullParser parser = Xml.newPullParser();
			sr = new StringReader(data);
			parser.setInput(sr);

			int event = parser.getEventType();
			String tagName;
			// endTag is set when the closing root tag is seen, so anything after root is never
			// read.
			while (event != XmlPullParser.END_DOCUMENT && !endTag) {
				// Cleared on each event so a value read for one tag never carries over to the
				// next.
				temp = "";
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;

				case XmlPullParser.START_TAG:
					tagName = parser.getName();
					if (tagName.equalsIgnoreCase("root")) {

					} else if (tagName.equalsIgnoreCase("error_code")) {
						temp = parser.nextText();
						temp = temp != null ? temp.trim() : "";
						// errorInfo is created lazily by whichever of error_code or error_name
						// comes first, and the second tag fills the same object.
						errorInfo = errorInfo == null ? new ErrorData()
								: errorInfo;
						errorInfo.setErrorCode(temp);
					} else if (tagName.equalsIgnoreCase("error_name")) {
						temp = parser.nextText();
						temp = temp != null ? temp.trim() : "";
						errorInfo = errorInfo == null ? new ErrorData()
								: errorInfo;
						errorInfo.setErrorName(temp);
					} else if (tagName.equalsIgnoreCase(numberTag)) {
						// AppNum and appCount both set the total count, so the later one in the
						// document wins; for example AppNum 40 followed by appCount 38 leaves 38.
						temp = parser.nextText();
						temp = temp != null ? temp.trim() : "";
						if (!SDKUtil.isEmpty(temp)) {
							reply.setTotalCount(Integer.parseInt(temp));
						}
					} else if (tagName.equalsIgnoreCase(appCountTag)) {
						temp = parser.nextText();
						temp = temp != null ? temp.trim() : "";
						if (!SDKUtil.isEmpty(temp)) {
							reply.setTotalCount(Integer.parseInt(temp));
						}
						
					} else if (tagName.equalsIgnoreCase(listTag)) {

					} else if (tagName.equalsIgnoreCase(nodeTag)) {
						// From here until the matching AppList end tag, the app-level branch below
						// is active and writes into this new AppInfo.
						appInfo = new AppInfo();
						startElementFlag = true;
					} else if (tagName.equalsIgnoreCase(rankRuleTag)) {
						temp = parser.nextText();
						if (!SDKUtil.isEmpty(temp)) {
							Integer.parseInt(temp);
						}
					} else if (tagName.equalsIgnoreCase(parentcategorynameTag)) {
						temp = parser.nextText();
						temp = temp != null ? temp.trim() : "";
						Link link = new Link();
						link.setName(temp);
						link.setIndex(0);
						link.setType(LinkType.CATEGORY);
						// Inserted at the front so the parent category precedes the category link
						// even when it appears later; categoryname "Games" followed by
						// parentcategoryname "Tools" yields links [Tools, Games].
						reply.getLinks().add(0, link);
					} else if (tagName.equalsIgnoreCase(categorynameTag)) {
						temp = parser.nextText();
						temp = temp != null ? temp.trim() : "";
						Link link = new Link();
						link.setName(temp);
						// Appended with index 1, so it follows the parent category link only if
						// that link was already added or is added later at position 0.
						link.setIndex(1);
						link.setType(LinkType.CATEGORY);
						reply.getLinks().add(link);
					} else if (tagName.equalsIgnoreCase(topicNameTag)) {
						temp = parser.nextText();
						temp = temp != null ? temp.trim() : "";
						Link link = new Link();
						link.setName(temp);
						link.setIndex(0);
						// Album links are appended at the end with index 0, the same index a
						// parent category link uses.
						link.setType(LinkType.ALBUM);
						reply.getLinks().add(link);
					} else if (tagName.equalsIgnoreCase(backGroundPicTag)) {
						temp = parser.nextText();
						temp = temp != null ? temp.trim() : "";
						reply.setBackGroundPic(temp);
					} else if (tagName.equalsIgnoreCase(displayTypeTag)) {
						temp = parser.nextText();
						// Each position value has its own catch, so a non-numeric value only
						// leaves that field unset and parsing goes on with the next tag.
						try {
							reply.getPositionInfo().setDisplayType(
									Integer.parseInt(temp));
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (tagName.equalsIgnoreCase(picBeginXPosTag)) {
						temp = parser.nextText();
						try {
							reply.getPositionInfo().setPicBeginXPos(
									Integer.parseInt(temp));
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (tagName.equalsIgnoreCase(picBeginYPosTag)) {
						temp = parser.nextText();
						try {
							reply.getPositionInfo().setPicBeginYPos(
									Integer.parseInt(temp));
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (tagName.equalsIgnoreCase(picEndXPosTag)) {
						temp = parser.nextText();
						try {
							reply.getPositionInfo().setPicEndXPos(
									Integer.parseInt(temp));
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (tagName.equalsIgnoreCase(picEndYPosTag)) {
						temp = parser.nextText();
						try {
							reply.getPositionInfo().setPicEndYPos(
									Integer.parseInt(temp));
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (tagName.equalsIgnoreCase(descBeginXPosTag)) {
						temp = parser.nextText();
						try {
							reply.getPositionInfo().setDescBeginXPos(
									Integer.parseInt(temp));
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (tagName.equalsIgnoreCase(descBeginYPosTag)) {
						temp = parser.nextText();
						try {
							reply.getPositionInfo().setDescBeginYPos(
									Integer.parseInt(temp));
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (tagName.equalsIgnoreCase(descEndXPosTag)) {
						temp = parser.nextText();
						try {
							reply.getPositionInfo().setDescEndXPos(
									Integer.parseInt(temp));
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (tagName.equalsIgnoreCase(descEndYPosTag)) {
						temp = parser.nextText();
						try {
							reply.getPositionInfo().setDescEndYPos(
									Integer.parseInt(temp));
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (tagName.equalsIgnoreCase(adBeginXPosTag)) {
						temp = parser.nextText();
						try {
							reply.getPositionInfo().setAdBeginXPos(
									Integer.parseInt(temp));
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (tagName.equalsIgnoreCase(adBeginYPosTag)) {
						temp = parser.nextText();
						try {
							reply.getPositionInfo().setAdBeginYPos(
									Integer.parseInt(temp));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// Checked after the chain above, not as part of it; the AppList tag that set
					// the flag matches none of these names, so nothing here runs for it.
					if (startElementFlag) {
						if (tagName.equalsIgnoreCase(appIdTag)) {
							// Numeric fields here have no local catch: non-numeric text throws to
							// the outer catch, which ends the loop, so apps already closed stay in
							// the list and the current one is dropped.
							temp = parser.nextText();
							if (!SDKUtil.isEmpty(temp)) {
								appInfo.setId(Long.parseLong(temp));
							}
						} else if (tagName.equalsIgnoreCase(appGradeTag)) {
							temp = parser.nextText();
							if (!SDKUtil.isEmpty(temp)) {
								appInfo.setGrade(Integer.parseInt(temp));
							}
						} else if (tagName.equalsIgnoreCase(appNameTag)) {
							temp = parser.nextText();
							// The name keeps its surrounding whitespace, unlike most string fields
							// here, which are trimmed.
							temp = temp != null ? temp : "";
							appInfo.setName(temp);
						} else if (tagName.equalsIgnoreCase(AppPictureUrlTag)) {
							temp = parser.nextText();
							temp = temp != null ? temp.trim() : "";
							appInfo.setIconUrl(temp);
						} else if (tagName.equalsIgnoreCase(appDeveloperTag)) {
							temp = parser.nextText();
							temp = temp != null ? temp.trim() : "";
							appInfo.setDeveloper(temp);
						} else if (tagName.equalsIgnoreCase(appDownloadNumTag)) {
							temp = parser.nextText();
							if (!SDKUtil.isEmpty(temp)) {
								appInfo.setDownloadNumber(Long.parseLong(temp));
							}
						} else if (tagName.equalsIgnoreCase(appLastUpdateDateTag)) {
							temp = parser.nextText();
							temp = temp != null ? temp.trim() : "";
							appInfo.setLastUpdateDate(temp);
						} else if (tagName.equalsIgnoreCase(appVersionTag)) {
							temp = parser.nextText();
							temp = temp != null ? temp.trim() : "";
							appInfo.setVersionName(temp);
						} else if (tagName.equalsIgnoreCase(appPriceTag)) {
							temp = parser.nextText();
							if (!SDKUtil.isEmpty(temp)) {
								appInfo.setPrice(Long.parseLong(temp));
							}
						} else if (tagName.equalsIgnoreCase(appPackageNameTag)) {
							temp = parser.nextText();
							temp = temp != null ? temp.trim() : "";
							appInfo.setPackageName(temp);
						} else if (tagName.equalsIgnoreCase(appRelatedPicTag)) {
							// This value fills the recommend picture only if it is still empty,
							// whereas RecommendPic always overwrites; RecommendPic "a" then
							// AppRelatedPic "b" keeps "a", and AppRelatedPic "b" then RecommendPic
							// "a" also ends at "a".
							temp = parser.nextText();
							temp = temp != null ? temp.trim() : "";
							// 这个推荐位图片没有的时候用AppRelatedPic里面的
							if (TextUtils.isEmpty(appInfo.getRecommendPic())) {
								appInfo.setRecommendPic(temp);
							}
						} else if (tagName.equalsIgnoreCase(appVersionCodeTag)) {
							temp = parser.nextText();
							if (!SDKUtil.isEmpty(temp)) {
								appInfo.setVersionCode(Integer.parseInt(temp));
							}
						} else if (tagName.equalsIgnoreCase(appDownLoadUrlTag)) {
							temp = parser.nextText();
							temp = temp != null ? temp.trim() : "";
							appInfo.setDownloadUrl(temp);
						} else if (tagName.equalsIgnoreCase(appMd5SignTag)) {
							temp = parser.nextText();
							temp = temp != null ? temp.trim() : "";
							appInfo.setMd5Sign(temp);
						} else if (tagName.equalsIgnoreCase(appSizeTag)) {
							temp = parser.nextText();
							if (!SDKUtil.isEmpty(temp)) {
								appInfo.setPackageSize(Long.parseLong(temp));
							}
						} else if (tagName.equalsIgnoreCase(appUpdateFlagTag)) {
							temp = parser.nextText();
							if (!SDKUtil.isEmpty(temp)) {
								appInfo.setUpgradeType(Integer.parseInt(temp));
							}
						} else if (tagName.equalsIgnoreCase(appReleasenotesTag)) {
							temp = parser.nextText();
							temp = temp != null ? temp.trim() : "";
							appInfo.setReleasenote(temp);
						} else if (tagName.equalsIgnoreCase(highLightStartTag)) {
							temp = parser.nextText();
							if (!SDKUtil.isEmpty(temp)) {
								appInfo.setKeywordStartPos(Integer
										.parseInt(temp));
							}
						} else if (tagName.equalsIgnoreCase(highLightEndTag)) {
							temp = parser.nextText();
							if (!SDKUtil.isEmpty(temp)) {
								appInfo.setKeywordEndPos(Integer.parseInt(temp));
							}
						} else if (tagName.equalsIgnoreCase(updateFlagTag)) {
							temp = parser.nextText();
							if (!SDKUtil.isEmpty(temp)) {
								// Only the exact text "0" gives false; "1", "2" or " 0" with a
								// space all give true, since this value is not trimmed.
								appInfo.setUpdateFlag(!temp.equals("0"));
							}
						} else if (tagName.equalsIgnoreCase(runFlagTag)) {
							temp = parser.nextText();
							if (!SDKUtil.isEmpty(temp)) {
								appInfo.setRunFlag(!temp.equals("0"));
							}
						} else if (tagName.equalsIgnoreCase(uninstallFlagTag)) {
							temp = parser.nextText();
							if (!SDKUtil.isEmpty(temp)) {
								appInfo.setUninstallFlag(!temp.equals("0"));
							}
						} else if (tagName.equalsIgnoreCase(manageFlagTag)) {
							temp = parser.nextText();
							if (!SDKUtil.isEmpty(temp)) {
								appInfo.setManageFlag(!temp.equals("0"));
							}
						} else if (tagName.equalsIgnoreCase(appDescTag)) {
							temp = parser.nextText();
							// An empty description tag leaves any description already set on this
							// app unchanged.
							if (!SDKUtil.isEmpty(temp)) {
								appInfo.setDescription(temp);
							}
						} else if (tagName.equalsIgnoreCase(recommendPicTag)) {
							temp = parser.nextText();
							// Stored untrimmed and even when empty, replacing any value set from
							// AppRelatedPic.
							appInfo.setRecommendPic(temp);
						} else if (tagName.equalsIgnoreCase(AdPictureTag)) {
							temp = parser.nextText();
							appInfo.setAdPictureUrl(temp);
						} else if (tagName.equalsIgnoreCase(startParamTag)) {
							// The value is read so the parser moves past this element's text, but
							// it is not stored.
							temp = parser.nextText();
							if (temp != null) {

							}
						} else if (tagName.equalsIgnoreCase(ControlModeTag)) {
							temp = parser.nextText();
							// Unlike the numeric fields above, these four catch their own parse
							// errors, so a bad value only skips that field.
							try {
								if (!SDKUtil.isEmpty(temp)) {
									appInfo.setControlMode(Integer
											.parseInt(temp));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (tagName.equalsIgnoreCase(objectTypeTag)) {
							temp = parser.nextText();
							try {
								if (!SDKUtil.isEmpty(temp)) {
									appInfo.setObjectType(Integer.parseInt(temp));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (tagName.equalsIgnoreCase(objectPicHeightTag)) {
							temp = parser.nextText();
							try {
								if (!SDKUtil.isEmpty(temp)) {
									appInfo.setPictureHeight(Integer
											.parseInt(temp));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (tagName.equalsIgnoreCase(objectPicWidthTag)) {
							temp = parser.nextText();
							try {
								if (!SDKUtil.isEmpty(temp)) {
									appInfo.setPictureWidth(Integer
											.parseInt(temp));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					break;
				case XmlPullParser.END_TAG:
					tagName = parser.getName();
					// Closing AppList commits the current app and turns off the app-level branch,
					// so app tags outside an AppList are ignored.
					if (tagName.equalsIgnoreCase(nodeTag)) {
						reply.getList().add(appInfo);
						startElementFlag = false;
					} else if (tagName.equalsIgnoreCase("root")) {
						// Stops the loop at its next check, after parser.next() has already
						// advanced past this tag.
						endTag = true;
					}
					break;

				case XmlPullParser.TEXT:
					break;
				}
				// After nextText the parser sits on that element's end tag, so this call moves
				// past it and those end tags never reach the END_TAG case.
				event = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("DataParser", "error in parse data");
			// An error reported by the server in error_code or error_name is kept; the exception
			// text is recorded only when no error was read yet.
			if (errorInfo == null) {
				errorInfo = new ErrorData();
				errorInfo.setErrorName(String.valueOf(e));
			}
		} finally {
			// Runs on success and on failure, so the reader opened above is closed in both cases.
			if (sr != null) {
				try {
					sr.close();
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("DataParser", "error in parse data");
				}
			}
		}
		// Assigned after a failure too, so the caller receives whatever was parsed before the
		// exception along with errorInfo.
		result = reply;
	}
}
