/*
 * Mutable segment of a task's download. DownloadTask sums getCurrentLength over its parts to
 * report progress, and getPartName builds a label from taskId and partNum.
 */
package com.zalmevik.hitv.download.bean;

import java.io.Serializable;

/** 下载任务的一段：从 begin 起 length 个字节，已下载 currentLength 个字节 */
public class Part implements Serializable {

	private static final long serialVersionUID = 1L;

	private long begin;
	private long length;
	private long currentLength;
	private long taskId;
	/**
	 * Has no setter, so it is fixed when the part is constructed.
	 */
	private int partNum;

	public Part(long begin, long length, long currentLength, long taskId, int partNum) {
		this.begin = begin;
		this.length = length;
		this.currentLength = currentLength;
		this.taskId = taskId;
		this.partNum = partNum;
	}

	public long getBegin() {
		return begin;
	}

	public void setBegin(long begin) {
		this.begin = begin;
	}

	public long getLength() {
		return length;
	}

	public void setLength(long length) {
		this.length = length;
	}

	public long getCurrentLength() {
		return currentLength;
	}

	public void setCurrentLength(long currentLength) {
		this.currentLength = currentLength;
	}

	public long getTaskId() {
		return taskId;
	}

	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}

	public int getPartNum() {
		return partNum;
	}

	/**
	 * For example, taskId 7 with partNum 2 gives "task7-part2".
	 */
	public String getPartName() {
		return "task" + taskId + "-part" + partNum;
	}
}
