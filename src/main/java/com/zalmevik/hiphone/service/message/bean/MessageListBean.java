package com.zalmevik.hiphone.service.message.bean;

import com.zalmevik.hitv.hicloud.bean.global.BaseInfo;

import java.util.List;

/**
 * Result of MessageParser: the reply status and error from BaseInfo, and the messages.
 */
public class MessageListBean extends BaseInfo {
	private static final long serialVersionUID = -3317486620418529071L;
	private List<MessageInfo> messageList;

	public List<MessageInfo> getMessageList() {
		return messageList;
	}

	public void setMessageList(List<MessageInfo> messageList) {
		this.messageList = messageList;
	}
}
