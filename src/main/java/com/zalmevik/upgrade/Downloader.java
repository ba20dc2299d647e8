/*
 * Downloads a file over HTTP into downloadPath plus ".tmp", resuming from what that temp file
 * already holds, and renames it to downloadPath once complete. download makes up to three attempts
 * with downloadByStream, going on only after codes 7 and 8 and stopping on any other code.
 * downloadByStream asks for a byte range, writes at the matching offset through RandomAccessFile,
 * reports whole-percent progress to Global and gives up as soon as SelfUpgradeService.sInstance
 * turns null. Results are int codes, with 0 meaning success.
 */
package com.zalmevik.upgrade;

import com.zalmevik.upgrade.util.SUSLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class Downloader {
	
	private static final String TAG = Downloader.class.getSimpleName() + "Tag";

	/**
	 * Counts attempts, not retries: the loop runs at most three times in all.
	 */
	private static final int DOWNLOAD_RETRY_TIMES = 3;

	/**
	 * On resume, this many bytes (10 KiB) before the end of the temp file are fetched again, so
	 * the last written region is overwritten.
	 */
	private static final long RE_DOWNLOAD_SIZE       = 10 * 1024;
	/**
	 * Largest chunk requested per read, 1 KiB.
	 */
	private static final int MAX_BUFFER_SIZE         = 1 * 1024;
	/**
	 * Consecutive zero-byte reads allowed before giving up with code 4.
	 */
	private static final int MAX_ZERO_NUM            = 100;

	/**
	 * If downloadPath already exists, returns 0 at once without checking its size; otherwise
	 * returns the code of the last attempt.
	 */
	public static int download(String downloadURL, long fileSize, String downloadPath, String tmpFilePath) {
		
		SUSLog.d(TAG, "download downloadURL = " + downloadURL + " fileSize = " + fileSize + " downloadPath = " + downloadPath + " tmpFilePath = " + tmpFilePath);
		
		File furtherUpdateFile = new File(downloadPath);
		if (furtherUpdateFile.exists()) {
			SUSLog.d(TAG, downloadPath + " already exist");
			return 0;
		}
		
		String bufFilePath = downloadPath + ".tmp";
		SUSLog.d(TAG, "tmpFilePath = " + bufFilePath);
		File bufFile = new File(bufFilePath);
		
		int downloadResultCode = -1;

		for (int i = 0; i < DOWNLOAD_RETRY_TIMES; i++) {
			
			// Recomputed on every attempt, so a retry resumes from what the previous attempt
			// wrote; for example, a 50,000-byte temp file resumes at 50,000 - 10,240 = 39,760, and
			// an 8,000-byte one restarts from 0.
			long lastDownloadSize = 0;
			if (bufFile.exists()) {
				lastDownloadSize = bufFile.length();
				SUSLog.d(TAG, bufFilePath + " exist! lastDownloadSize = " + lastDownloadSize);
				
				// download from RE_DOWNLOAD_SIZE bytes before
				lastDownloadSize -= RE_DOWNLOAD_SIZE; 
				if (lastDownloadSize <= 0) {
					lastDownloadSize = 0;
				}
			} else {
				SUSLog.d(TAG, "no tmpFile download from 0");
			}

			downloadResultCode = downloadByStream(downloadURL, fileSize, lastDownloadSize, bufFile);
			SUSLog.d(TAG, "downloadResultCode = " + downloadResultCode);

			
			boolean shouldRetry = false;
			// Code 7 covers an IOException or a stream that ended early, and code 8 covers any
			// other exception; every other code, 0 included, ends the loop.
			if (8 == downloadResultCode 
					|| 7 == downloadResultCode) {
				SUSLog.d(TAG, "exception ocurred during downloading! It probably caused by network problem, so we try to redownload");
				shouldRetry = true;
			} 
			
			if (!shouldRetry) {
				SUSLog.d(TAG, "shouldRetry is false, so we break download here");
				break;
			}
		}

		if (downloadResultCode == 0) {
			SUSLog.d(TAG, "Download success! File size is " + bufFile.length() + " renameTo " + furtherUpdateFile.getAbsolutePath());
			// Rename happens only on 0; after a failure the temp file is kept, so the next call
			// can resume from it.
			bufFile.renameTo(furtherUpdateFile);
		} 
		return downloadResultCode;
	}

	/**
	 * 通过网站获得输入流，将数据写入File里。
	 * 
	 * @param downloadURL 下载路径
	 * @param fileSize 要下载的文件总的大小
	 * @param downBytesBefore 已经下载过的数据大小
	 * @param file 保存到本地的路径
	 */
	private static int downloadByStream(String downloadURL, long fileSize, long downBytesBefore, File file) {
		
		SUSLog.d(TAG, "downloadByStream downloadURL = " + downloadURL + " fileSize = " + fileSize + " downloadPointer = " + downBytesBefore + " tmpFile = " + file);
		URL url = null;
		try {
			url = new URL(downloadURL);
		} catch (MalformedURLException e1) {
			SUSLog.d(TAG, "MalformedURLException occurred");
			e1.printStackTrace();
			// Code 1: the URL could not be parsed and no connection was opened.
			return 1;
		}
		
		HttpURLConnection connection = null;
		InputStream stream = null;
		RandomAccessFile fileAccessI = null;
		try {
			connection = (HttpURLConnection) url.openConnection();

			if (connection == null) {
				SUSLog.d(TAG, "connection is null");
				return 2;
			}
			
	        connection.setConnectTimeout(6 * 1000);
	        connection.setReadTimeout(8 * 1000);
	        connection.setRequestMethod("GET");
	        connection.setRequestProperty("Accept-Language", "zh-CN");
	        connection.setRequestProperty("Referer", url.toString());
	        connection.setRequestProperty("Charset", "UTF-8");
	        
	        //  用于存储文件已下载部分在本地和服务器端的位置信息.如00000000-12345678,
	        //  表示本地的0到12345678位置的数据与服务器端同部分的位置一致
	        String range = "bytes=" + downBytesBefore + "-" + (fileSize - 1);
	        // The Range end is inclusive, hence fileSize - 1; with fileSize 100,000 and offset
	        // 39,760 the header is bytes=39760-99999.
	        SUSLog.d(TAG, "range = " + range);
	        connection.setRequestProperty("Range", range);

	        SUSLog.d(TAG, "connecting");
	        connection.connect();
			
	        final int responseCode = connection.getResponseCode();
	        SUSLog.d(TAG, "responseCode = " + responseCode);
	        // Only 200 and 206 are accepted; any other status gives code 3.
	        if (responseCode != HttpURLConnection.HTTP_OK && responseCode !=  HttpURLConnection.HTTP_PARTIAL) {
	        	SUSLog.d(TAG, "ResponseCode from server connect Error");
	            return 3;
	        }
	        
	        // A 200 means the server sent the whole file, so writing restarts at offset 0, over
	        // the old temp content.
	        if (responseCode !=  HttpURLConnection.HTTP_PARTIAL) {
	        	SUSLog.d(TAG, "server do not support break download");
	        	downBytesBefore = 0;
	        }

        	fileAccessI = new RandomAccessFile(file, "rw");
        	fileAccessI.seek(downBytesBefore); //指定从文件的某处开始写
        	SUSLog.d(TAG, "file.seek to " + downBytesBefore);
        	
            stream = connection.getInputStream();
            
            if (stream != null) {
            	byte[] buffer = ((fileSize - downBytesBefore) <= MAX_BUFFER_SIZE? new byte[(int)(fileSize - downBytesBefore)]: new byte[MAX_BUFFER_SIZE]);
            
            	int bytes = MAX_BUFFER_SIZE;
            	long downloadPointer = downBytesBefore;
            	int lastPercent = 0;
            	//  用于统计连续下载字节数为0的个数，超过一定数量就视为无法再继续下载
            	int countZeroNum = 0;
            	
	            // Ends normally once downloadPointer reaches fileSize, or early when the service
	            // instance is cleared.
	            while (null != SelfUpgradeService.sInstance && downloadPointer < fileSize) {
	            	// Sizes the buffer to what remains, so reads never run past fileSize; with 300
	            	// bytes left, the buffer is 300 bytes.
	            	if ((fileSize - downloadPointer) <= MAX_BUFFER_SIZE){
	            		buffer = new byte[(int)(fileSize - downloadPointer)];
	            	} else {
	            		buffer = new byte[MAX_BUFFER_SIZE];
	            	}
	            	
	            	bytes = stream.read(buffer);
	            	
	            	// A negative read means end of stream before fileSize was reached; code 7 lets
	            	// download retry and resume.
	            	if (bytes < 0) {
	            		SUSLog.d(TAG, "read = " + bytes + " break download");
	            		return 7;
	            	}
	            	
	            	if (bytes == 0) {
	            		++countZeroNum;
	            	} else {
	            		// 将 countZeroNum 置 0
	            		countZeroNum = 0;
	            	}
	            	
	            	// Only consecutive zero reads count, since any non-zero read resets the
	            	// counter; the 101st zero read in a row returns 4.
	            	if (countZeroNum > MAX_ZERO_NUM) {
	            		//  read bytes 的次数超过 MAX_ZERO_NUM 也视为下载失败
	            		SUSLog.d(TAG, "countZeroNum = " + countZeroNum);
	            		return 4;
	            	}
	            	
	            	fileAccessI.write(buffer, 0, bytes);// 将缓冲区中的数据写入bufFile中
	            	downloadPointer += bytes;
	            	// The multiplication is done in long, so large sizes do not overflow int; for
	            	// example, 39,760 * 100 / 100,000 = 39, and Global is updated only when this
	            	// whole percent changes.
	            	final int percent = (int)(downloadPointer * 100 / fileSize);
	            	if (lastPercent != percent) {
	            		SUSLog.d(TAG, " read = " + bytes + " downloadPointer = " + downloadPointer + " tmpfileSize = " + fileAccessI.length());
	            		Global.setDownloadedPercent(percent);
	            		lastPercent = percent;
	            	}
	            }

	            // the service is gone, so the download is abandoned
	            if (null == SelfUpgradeService.sInstance) {
	            	// Code 10: the service is gone; the temp file keeps what was written, so a
	            	// later call can resume.
	            	return 10;
	            }
            } else {
            	SUSLog.d(TAG, "stream is null");
            	return 5;
            }
		} catch (IOException e) {
			SUSLog.d(TAG, "IOException ocurred");
			e.printStackTrace();
			// Code 7, which download treats as retryable.
			return 7;
		} catch (Exception e) {
			SUSLog.d(TAG, "except IOException");
			e.printStackTrace();
			// Code 8, which download also retries.
			return 8;
		} finally {

			// Closes the file, the stream and the connection, each on its own; a failed close is
			// only logged and leaves the return code as it was.
			if (fileAccessI != null) {
				try {
					SUSLog.d(TAG, "close RandomAccessFile");
					fileAccessI.close();
				} catch (Exception e) {
					SUSLog.d(TAG, "file.close() exception");
					e.printStackTrace();
				}
			}
			if (stream != null) {
				try {
					SUSLog.d(TAG, "close stream");
					stream.close();
				} catch (Exception e) {
					SUSLog.d(TAG, "stream.close()");
					e.printStackTrace();
				}
			}
			if (connection != null) {
				SUSLog.d(TAG, "connection.disconnect()");
				connection.disconnect();
			}
		}

		// Reached only when the loop filled the file up to fileSize while the service was still
		// present.
		return 0;
	}
}
