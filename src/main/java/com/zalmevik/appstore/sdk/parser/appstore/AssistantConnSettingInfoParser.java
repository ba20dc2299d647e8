/*
 * Turns an XML reply string into an AssistantConnSettingInfo with a pull parser. The reply holds
 * default settings, one device setting with its per-device entries, a list of settings with their
 * steps, and contact info. Start tags create the current bean or read a child's text into it.
 * Matching end tags add the finished bean to its list and hand each finished list to the reply.
 * The int field type records which section is open, so the shared child tags settingName and
 * settingId reach the right bean.
 */
package com.zalmevik.appstore.sdk.parser.appstore;

import android.util.Log;
import android.util.Xml;

import com.zalmevik.appstore.sdk.bean.appstore.AssistantConnSettingInfo;
import com.zalmevik.appstore.sdk.bean.appstore.DefaultSetting;
import com.zalmevik.appstore.sdk.bean.appstore.DeviceSetting;
import com.zalmevik.appstore.sdk.bean.appstore.SettingInfo;
import com.zalmevik.appstore.sdk.bean.appstore.SettingList;
import com.zalmevik.appstore.sdk.bean.appstore.StepInfo;
import com.zalmevik.appstore.sdk.bean.global.ErrorData;
import com.zalmevik.appstore.sdk.parser.AppStoreDataParser;
import com.zalmevik.appstore.sdk.util.SDKUtil;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class AssistantConnSettingInfoParser extends AppStoreDataParser{

	final String defaultSettings = "defaultSettings";
	final String deviceListTag = "deviceList";
	final String deviceTag = "deviceSetting";
	final String settingListTag = "settingList";
	final String settingTag = "settingInfo";
	final String stepListTag = "settingSteps";
	final String defaultSettingTag = "defaultSetting";
	final String stepTag = "stepInfo";
	final String stepName = "stepName";
	final String stepPic = "stepPic";

	AssistantConnSettingInfo reply = new AssistantConnSettingInfo();

	/**
	 * Builder state carried between parser events: each field holds the bean or list being filled
	 * now, and is replaced when its opening tag is seen.
	 */
	List<DefaultSetting> defaultList = null;
	DefaultSetting defaultSetting = null;
	DeviceSetting deviceSetting = null;
	List<SettingList> deviceSettingList = null;
	SettingList setting = null;
	List<String> settingIdList = null;
	List<SettingInfo> settingList = null;
	SettingInfo settingInfo = null;
	List<StepInfo> settingSteps = null;
	StepInfo stepInfo = null;

	// current section: 0 = default settings, 1 = device list, 2 = setting list, -1 = none
	int type = -1;
	@Override
	public void parse() {

		// Empty input yields the empty reply and leaves errorInfo untouched.
		if (SDKUtil.isEmpty(data)){
			this.result = reply;
			return;
		}
		XmlPullParser xmLParser = null;
		Reader reader = null;
		try {
			xmLParser = Xml.newPullParser();
			reader = new StringReader(data);
			xmLParser.setInput(reader);
			int eventType = xmLParser.getEventType();

			// Besides the end of the document, the loop stops once the root end tag sets the
			// inherited endTag flag.
			while(eventType != XmlPullParser.END_DOCUMENT && !endTag){
				// Reset for every event so text read for one tag is never reused for another.
				temp = "";
				switch(eventType){
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String startTag = xmLParser.getName();
					// root needs no action on open; only its end tag matters.
					if(startTag.equalsIgnoreCase("root")){

					}else if(startTag.equalsIgnoreCase("error_code")){
						temp = xmLParser.nextText();
						temp = temp == null ? "" : temp.trim();
						// error_code and error_name may come in either order: whichever comes
						// first creates errorInfo, and the other fills the same object.
						errorInfo = errorInfo == null ? new ErrorData() : errorInfo;
						errorInfo.setErrorCode(temp);
					}else if(startTag.equalsIgnoreCase("error_name")){
						temp = xmLParser.nextText();
						temp = temp == null ? "" : temp.trim();
						errorInfo = errorInfo == null ? new ErrorData() : errorInfo;
						errorInfo.setErrorName(temp);
					}else if(startTag.equalsIgnoreCase(defaultSettings)){
						defaultList = new ArrayList<DefaultSetting>();
						type = 0;
					}else if(startTag.equalsIgnoreCase(defaultSettingTag)){
						defaultSetting = new DefaultSetting();
					}else if(startTag.equalsIgnoreCase("settingName")){
						// Unlike most fields this text is not trimmed, and it is dropped when no
						// default-settings or setting-list section is open (type -1 or 1).
						temp = xmLParser.nextText();
						if (!SDKUtil.isEmpty(temp)){
							if(type == 0){
								defaultSetting.setSettingName(temp);
							}else if(type == 2){
								settingInfo.setSettingName(temp);
							}
						}
					}else if (startTag.equalsIgnoreCase("settingId")){
						// In sections 0 and 2 the id must be numeric, since a
						// NumberFormatException ends parsing through the catch below; in section 1
						// it is kept as text and needs an earlier settingIds tag to have created
						// settingIdList.
						temp = xmLParser.nextText();
						if (!SDKUtil.isEmpty(temp)){
							if(type == 0){
								defaultSetting.setSettingId(Integer.parseInt(temp));
							}else if(type == 1){
								settingIdList.add(temp);
							}else if(type == 2){
								settingInfo.setSettingId(Integer.parseInt(temp));
							}
						}

					}else if (startTag.equalsIgnoreCase(deviceListTag)){
						deviceSetting = new DeviceSetting();
						deviceSettingList = new ArrayList<SettingList>();
						type = 1;
					}

					// A second, separate chain; its tag names do not overlap the first chain's, so
					// each start tag still runs at most one branch.
					if (startTag.equalsIgnoreCase("deviceSettingName")){
						temp = xmLParser.nextText();
						temp = temp == null ? "" : temp.trim();
						// Needs an enclosing deviceList; without it deviceSetting is null and the
						// resulting NullPointerException ends parsing through the catch.
						deviceSetting.setDeviceSettingName(temp);
					}else if(startTag.equalsIgnoreCase(deviceTag)){
						// Each device entry gets a fresh SettingList that the following
						// deviceName, devicePic and settingIds fill.
						setting = new SettingList();
					}else if(startTag.equalsIgnoreCase("deviceName")){
						temp = xmLParser.nextText();
						temp = temp == null ? "" : temp.trim();
						setting.setDeviceName(temp);
					}else if(startTag.equalsIgnoreCase("devicePic")){
						temp = xmLParser.nextText();
						temp = temp == null ? "" : temp.trim();
						setting.setDevicePic(temp);
					}else if(startTag.equalsIgnoreCase("settingIds")){
						settingIdList = new ArrayList<String>();
					}else if(startTag.equalsIgnoreCase(settingListTag)){
						settingList = new ArrayList<SettingInfo>();
						type = 2;
					}else if(startTag.equalsIgnoreCase(settingTag)){
						settingInfo = new SettingInfo();
					}else if(startTag.equalsIgnoreCase("contactInfo")){
						temp = xmLParser.nextText();
						temp = temp == null ? "" : temp.trim();
						// Contact info goes straight onto the reply, whatever section is open.
						reply.setContactInfo(temp);
					}else if(startTag.equalsIgnoreCase(stepTag)){
						stepInfo = new StepInfo();
					}else if(startTag.equalsIgnoreCase(stepName)){
						temp = xmLParser.nextText();
						temp = temp == null ? "" : temp.trim();
						stepInfo.setStepName(temp);
					}else if(startTag.equalsIgnoreCase(stepPic)){
						temp = xmLParser.nextText();
						temp = temp == null ? "" : temp.trim();
						stepInfo.setStepPic(temp);
					}else if(startTag.equalsIgnoreCase(stepListTag)){
						settingSteps = new ArrayList<StepInfo>();
					}
					break;
				case XmlPullParser.END_TAG:
					String endTag0 = xmLParser.getName();
					// Example:
					// <defaultSettings><defaultSetting><settingId>3</settingId></defaultSetting></defaultSettings>
					// sets type 0, adds a DefaultSetting with id 3 to defaultList, then stores the
					// list on the reply and resets type to -1.
					if(endTag0.equalsIgnoreCase(defaultSettingTag)){
						if(defaultSetting != null){
							defaultList.add(defaultSetting);
						}
					}else if(endTag0.equalsIgnoreCase(defaultSettings)){
						reply.setDefaultList(defaultList);
						type = -1;
					}else if(endTag0.equalsIgnoreCase("settingIds")){
						setting.setSettingIds(settingIdList);
					}else if(endTag0.equalsIgnoreCase(deviceTag)){
						if(setting != null){
							deviceSettingList.add(setting);
						}
					}else if(endTag0.equalsIgnoreCase(deviceListTag)){
						deviceSetting.setSettingList(deviceSettingList);
						reply.setDeviceSetting(deviceSetting);
						type = -1;
					}else if(endTag0.equalsIgnoreCase(stepTag)){
						if(stepInfo != null){
							settingSteps.add(stepInfo);
						}
					}else if(endTag0.equalsIgnoreCase(stepListTag)){
						// Steps attach to the current settingInfo, so a settingSteps block must
						// sit inside a settingInfo element.
						settingInfo.setSettingSteps(settingSteps);
					}else if(endTag0.equalsIgnoreCase(settingTag)){
						if(settingInfo != null){
							settingList.add(settingInfo);
						}
					}else if(endTag0.equalsIgnoreCase(settingListTag)){
						reply.setSettingList(settingList);
						type = -1;
					}else if(endTag0.equalsIgnoreCase("root")){
						// Stops the loop here, so anything after the root element is ignored.
						endTag = true;
					}
					break;
				case XmlPullParser.TEXT:
					break;
				}

				// After nextText the parser already sits on that element's end tag, so this call
				// moves past it and such end tags never reach the END_TAG case.
				eventType = xmLParser.next();
			}
		} catch (Exception e) {
			// Any failure, including bad numbers or missing parents, is logged and reported
			// through errorInfo; the reply built so far is still returned.
			e.printStackTrace();
			Log.e("DataParser", "error in parse data");
			// An error already read from the document is kept; the exception text is used only
			// when none was sent.
			if(errorInfo == null){
				errorInfo = new ErrorData();
				errorInfo.setErrorName(String.valueOf(e));
			}
		}finally{
			// Closing the reader cannot change the result; a failure here is only logged.
			try{
				if(reader != null){
					reader.close();
				}
			}catch(IOException e){
				e.printStackTrace();
				Log.e("DataParser", "error in parse data");
			}
		}
		// Whatever was built before a failure is still returned alongside errorInfo.
		this.result = reply;
	}

}
