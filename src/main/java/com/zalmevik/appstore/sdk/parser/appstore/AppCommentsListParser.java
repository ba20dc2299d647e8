/*
 * Reads an XML comment list from data with an Android pull parser and fills an
 * AppCommentsListReply. That reply is stored in result on every path, holding whatever comments
 * were read before any failure. Only start and end tags drive the loop: error tags fill errorInfo,
 * comments_num sets the total, and each CommentList start opens a new AppComments. Later child
 * tags fill that comment, and its end tag appends it to the list. The inherited flags endTag and
 * startElementFlag carry the loop state between events.
 */
package com.zalmevik.appstore.sdk.parser.appstore;

import android.util.Log;
import android.util.Xml;

import com.zalmevik.appstore.sdk.bean.appstore.AppCommentsListReply;
import com.zalmevik.appstore.sdk.bean.appstore.entity.AppComments;
import com.zalmevik.appstore.sdk.bean.global.ErrorData;
import com.zalmevik.appstore.sdk.parser.AppStoreDataParser;
import com.zalmevik.appstore.sdk.util.SDKUtil;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

/**
 * @ClassName: AppCommentsListParser
 * @Description: 解析应用评论
 */
public class AppCommentsListParser extends AppStoreDataParser {
	final String listTag 			= "CommentLists";
	final String nodeTag 			= "CommentList";
	final String numberTag 			= "comments_num";
	
	final String commentIdTag    	= "commentid";
	final String commentContentTag 	= "commentcontent";
	final String createdByTag		= "createdby";
	final String createdDateTag		= "createddate";
	final String thumbsUpTag 		= "ThumbsUp";
	final String thumbsDownTag 		= "ThumbsDown";
	
	AppCommentsListReply reply   	= new AppCommentsListReply();
	/**
	 * The comment being filled. It is only set up between a CommentList start tag and its end tag.
	 */
	AppComments  appComments 		= null;
	
	
	@Override
	public void parse() {
		if(SDKUtil.isEmpty(data)) {
			result = reply;
		} else {
			Reader reader = null;
			try {
				XmlPullParser xmlParser = Xml.newPullParser();
				reader = new StringReader(data);
				xmlParser.setInput(reader);
				int event = xmlParser.getEventType();// 产生第一个事件 
				// Stops at the end of the document, or once endTag is set by a zero total or by
				// the closing CommentLists or root tag.
				while(event != XmlPullParser.END_DOCUMENT && !endTag){
					temp = "";
					switch(event){
					case XmlPullParser.START_TAG:
						String nameValue = xmlParser.getName();   
						// root skips this group of checks. It still reaches the field checks
						// below, where no name matches it.
						if(!nameValue.equalsIgnoreCase("root")){
							if(nameValue.equalsIgnoreCase("error_code")) {
								temp = xmlParser.nextText();
								temp = temp != null ? temp.trim() : "";
								errorInfo = errorInfo == null ? new ErrorData() : errorInfo;
								errorInfo.setErrorCode(temp);
								
							} else if(nameValue.equalsIgnoreCase("error_name")) {
								temp = xmlParser.nextText();
								temp = temp != null ? temp.trim() : "";
								errorInfo = errorInfo == null ? new ErrorData() : errorInfo;
								errorInfo.setErrorName(temp);
								
							} else if(nameValue.equalsIgnoreCase(numberTag)) {
								temp = xmlParser.nextText();
								temp = temp != null ? temp.trim() : "";
								if(!SDKUtil.isEmpty(temp)) {
									// The text must be a plain integer. " 12 " is trimmed to 12,
									// but "12a" throws, and the catch below ends the parse.
									reply.setTotalNum(Integer.parseInt(temp));
								}
								
								// A total of 0 sets endTag, so the loop exits after this tag and
								// the comment list stays empty.
								if (reply.getTotalNum() == 0) {
									endTag = true;
								}
							} else if(!nameValue.equalsIgnoreCase(listTag) && nameValue.equalsIgnoreCase(nodeTag)) { 
								// Names are matched case-insensitively, so commentlist also opens
								// a comment.
								appComments = new AppComments();
								startElementFlag = true;
							}
							
						} 
						
						// This is also reached for the CommentList tag itself, where no field
						// matches. nextText leaves the parser on each field's end tag, so field
						// end tags never reach the END_TAG case.
						if (startElementFlag){
							if(nameValue.equalsIgnoreCase(commentIdTag)) { 
								temp = xmlParser.nextText();
								if(!SDKUtil.isEmpty(temp)) {
									// The text is not trimmed, so it must be digits only. Anything
									// else throws and ends the whole parse, while comments already
									// appended stay in reply.
									appComments.setCommentId(Long.parseLong(temp));
								}
							} else if(nameValue.equalsIgnoreCase(commentContentTag)) { 
								temp = xmlParser.nextText();
								temp = temp != null ? temp.trim() : "";
								appComments.setCommentContent(temp);
								
							} else if(nameValue.equalsIgnoreCase(createdByTag)) { 
								temp = xmlParser.nextText();
								temp = temp != null ? temp.trim() : "";
								appComments.setCreatedBy(temp);
								
							} else if(nameValue.equalsIgnoreCase(createdDateTag)) { 
								temp = xmlParser.nextText();
								if(!SDKUtil.isEmpty(temp)) {
									appComments.setCreatedDate(Long.parseLong(temp));
								}
							} else if(nameValue.equalsIgnoreCase(thumbsUpTag)) { 
								temp = xmlParser.nextText();
								if(!SDKUtil.isEmpty(temp)) {
									appComments.setThumbsUp(Long.parseLong(temp));
								}	
							} else if(nameValue.equalsIgnoreCase(thumbsDownTag)) { 
								temp = xmlParser.nextText();
								if(!SDKUtil.isEmpty(temp)) {
									appComments.setThumbsDown(Long.parseLong(temp));
								}	
							} 
						}
						break;
					case XmlPullParser.END_TAG:
						String endName = xmlParser.getName();
						if(endName.equalsIgnoreCase(nodeTag)) {
							// Appends the object filled since the matching start tag. The next
							// CommentList creates a fresh one.
							reply.getCommentList().add(appComments);
							startElementFlag = false;
						} else if(endName.equalsIgnoreCase(listTag)) {
							endTag = true;
						} else if(endName.equalsIgnoreCase("root")){
							endTag = true;
						} 
						break;
						
					}
					event = xmlParser.next();
				}
			} catch(Exception e) {
				// Parser, number and null errors all land here. The exception text is used only
				// when no error was read from the body, so a stored error_code and error_name are
				// kept.
				e.printStackTrace();
				Log.e("DataParser", "error in parse data");
				if(errorInfo == null) {
					errorInfo = new ErrorData();
					errorInfo.setErrorName(String.valueOf(e));
				}
			}finally{
				if(reader != null){
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
						Log.e("DataParser", "error in parse data");
					}
				}
			}
			// Set after the finally block, so partial results are still returned.
			result = reply;
		}
		
	}

}
