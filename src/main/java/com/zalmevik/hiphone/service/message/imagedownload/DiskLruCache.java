/*
 * Keeps files in one directory under a byte limit, indexing each file as an entry in an
 * access-ordered map and evicting the least recently used ones once the total passes maxSize.
 * Writes go through an Editor: edit registers the entry, newOutputStream writes key.tmp, commit
 * renames that file to the key and indexes the entry, and abort deletes the .tmp file. open
 * rebuilds the index from files already in the directory. Files of evicted or removed entries are
 * deleted by a single background thread that holds the cache lock.
 */
package com.zalmevik.hiphone.service.message.imagedownload;

import android.support.annotation.NonNull;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 图片缓存
 */
public final class DiskLruCache implements Closeable {

	private final File directory;// 路径
	private final long maxSize;// 最大值
	/**
	 * The third constructor argument, true, makes the map follow access order. get and put move a
	 * key to the end, so the eldest entry is the least recently used.
	 */
	private final LruLinkedHashMap lruEntries = new LruLinkedHashMap(0, 0.75f);
	/**
	 * Holds entries for keys being written for the first time. They join lruEntries only on a
	 * successful commit.
	 */
	private final HashMap<String, MEntry> tmpEntries = new HashMap<String, MEntry>();
	/**
	 * Sum of the lengths of the indexed entries, compared with maxSize on each new insertion.
	 */
	private long size = 0;
	/**
	 * Runs at most one worker thread, so queued file deletions happen one after another.
	 */
	private final ExecutorService executorService = new ThreadPoolExecutor(0, 1,
			60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

	private DiskLruCache(File directory, long maxSize) {
		this.directory = directory;
		this.maxSize = maxSize;
	}

	/** 
	* 实例化Diskcache,并初始化当前目录下已存在的文件 
	*/
	public static DiskLruCache open(File directory, long maxSize) {
		if (maxSize <= 0) {
			throw new IllegalArgumentException("maxSize <= 0");
		}
		DiskLruCache cache = new DiskLruCache(directory, maxSize);
		// An existing directory is indexed from its files, and a missing one is created empty.
		if (directory.exists()) {
			cache.initEntry();
		} else {
			directory.mkdirs();
		}
		return cache;
	}

	private void initEntry() {
		if (!directory.isDirectory()) {
			return;
		}
		File[] list = directory.listFiles();
		if (list == null || list.length <= 0) {
			return;
		}
		for (File file : list) {
			if (file.isDirectory()) {
				continue;
			}
			String key = file.getName();
			// Leftover .tmp files and files of 50 bytes or less are not indexed. For example, a
			// 30-byte file stays on disk but counts for nothing.
			if (!key.endsWith(".tmp") && file.length() > 50L) {
				MEntry entry = new MEntry(key);
				entry.length = file.length();
				entry.readable = true;
				lruEntries.put(key, entry);
				size += file.length();
			}
		}
	}
	private static void deleteIfExists(File file) {
		if(file.isDirectory()){
			return;
		}
		if (file.exists()) {
			file.delete();
		}
	}
	/** 
	* 通过文件名key获取文件inputStream,并且按最近优先移动key 
	*/
	public synchronized InputStream get(String key) {
		validateKey(key);
		// On this access-ordered map, get also marks the key as most recently used.
		MEntry entry = lruEntries.get(key);
		if (entry == null) {
			return null;
		}
		try {
			return new FileInputStream(entry.getCleanFile());
		} catch (FileNotFoundException e) {
			// 如果没有该文件返回null
			return null;
		}
	}
	/** 
	* 根据key获取到对应的editor,可以编辑文件 
	*/
	public synchronized Editor edit(String key) {
		validateKey(key);
		MEntry entry = lruEntries.get(key);
		MEntry tmpEntry = tmpEntries.get(key);
		//如果在lruEntries和tmpEntries中都没有对应的Entry,就新建一个Entry并放入tmpEntries中
		//如果tmpEntries中已有该Entry,说明正在编辑,不能进行该操作
		if ((entry == null) && (tmpEntry == null)) {
			entry = new MEntry(key);
			tmpEntries.put(key, entry);
		} else if (tmpEntry != null) {
			return null;
		}
		// For a key already indexed, the editor works on that same entry. The old file stays
		// readable until commit renames the new one over it.
		Editor editor = new Editor(entry);
		entry.currentEditor = editor;
		return editor;
	}

	/** 
	* 返回缓存目录路径 
	*/
	public File getDirectory() {
		return directory;
	}

	/** 
	*返回cache的上限 
	*/
	public long maxSize() {
		return maxSize;
	}

	/** 
	* 返回当前的cache大小 
	*/
	public synchronized long size() {
		return size;
	}

	private synchronized void completeEdit(Editor editor, boolean success) {
		MEntry entry = editor.entry;
		// 当前的editor与key对应的editor有误,抛异常
		if (entry.currentEditor != editor) {
			throw new IllegalStateException();
		}
		// 如果文件未被操作整个读写过,且写操作的新文件没有被创建,抛异常
		if (success && !entry.readable && !entry.getDirtyFile().exists()) {
			editor.abort();
			throw new IllegalStateException("edit didn't create file ");
		}
		File dirty = entry.getDirtyFile();
		// commit 并且文件存在,则移动文件(原脏文件)到正常缓存文件
		if (success) {
			if (dirty.exists()) {
				File clean = entry.getCleanFile();
				// renameTo replaces the old file, and size moves by the difference. An entry
				// growing from 2000 to 3000 bytes adds 1000.
				dirty.renameTo(clean);
				long oldLength = entry.length;
				long newLength = clean.length();
				entry.length = newLength;
				size = size - oldLength + newLength;
			}
		} else {
			// Abort drops only the .tmp file and any pending new entry. An indexed entry keeps its
			// previous file and length.
			deleteIfExists(dirty);
			tmpEntries.remove(entry.key);
		}
		entry.currentEditor = null;
		// 将正常的文件从tmpEntries移动到lruEntries中,并从tmpEntries中移除
		if (success) {
			entry.readable = true;
			// Putting a new key calls removeEldestEntry after size was updated above, so the new
			// total decides eviction.
			lruEntries.put(entry.key, entry);
			tmpEntries.remove(entry.key);
		}
	}
	/** 
	* 通过key值删除对应的缓存 
	*/
	public synchronized boolean remove(String key) throws IOException {
		validateKey(key);
		MEntry entry = lruEntries.get(key);
		if ((entry == null) || (entry.currentEditor != null)) {
			return false;
		}
		File file = entry.getCleanFile();
		// The file is deleted here first, so the map's remove override finds nothing left and
		// schedules no background delete.
		if (!file.delete()) {
			throw new IOException("failed to delete " + file);
		}
		size -= entry.length;
		entry.length = 0;
		lruEntries.remove(key);
		return true;
	}
	@Override
	public synchronized void close() throws IOException {
		// Iterates over a copy of the values. Only editors of indexed entries are reached here,
		// not those of pending new keys in tmpEntries.
		for (MEntry entry : new ArrayList<MEntry>(lruEntries.values())) {
			if (entry.currentEditor != null) {
				entry.currentEditor.abort();
			}
		}
	}
	/** 
	* 对传入的文件名进行合法性校验,如果不合法,则抛异常 
	*/
	private void validateKey(String key) {
		// Keys are used directly as file names in the cache directory.
		if (key.contains(" ") || key.contains("\n") || key.contains("\r")) {
			throw new IllegalArgumentException(
					"keys must not contain spaces or newlines: \"" + key + "\"");
		}
	}

	private final class LruLinkedHashMap extends
			LinkedHashMap<String, MEntry> {
		private static final long serialVersionUID = 1L;

		public LruLinkedHashMap(int initialCapacity, float loadFactor) {
			super(initialCapacity, loadFactor, true);
		}
		/** 
		* 最后访问模式:返回true自带实现最老模式 
		*/
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, MEntry> eldest) {
			// At most one entry, the least recently used, is evicted per insertion. The override
			// removes it itself and returns false, so the map removes nothing more.
			if (DiskLruCache.this.size > DiskLruCache.this.maxSize) {
				MEntry entry = remove(eldest.getKey());
				if (entry != null) {
					DiskLruCache.this.size -= entry.length;
					entry.length = 0;
				}
			}
			return false;
		}

		@Override
		public MEntry remove(Object key) {
			// File deletion runs on executorService while holding the cache lock, with up to three
			// attempts. A file that still cannot be deleted is left as it is.
			MEntry entry = super.remove(key);
			if (entry != null) {
				final File file = entry.getCleanFile();
				if(file.exists() && !file.isDirectory()){
					Runnable r = new Runnable() {
						@Override
						public void run() {
							synchronized(DiskLruCache.this){
								int i = 0;
								while(i < 3){
									if(!file.delete()){
										i++;
										continue;
									}else{
										break;
									}
								}
							}
						}
					};
					executorService.submit(r);
				}
			}
			return entry;
		}
	}

	/** 
	* key,length作为一个Entry的属性 
	*/
	private final class MEntry {
		private final String key;
		private long length;// 长度
		private Editor currentEditor;
		private boolean readable;

		private MEntry(String key) {
			this.key = key;
		}
		public File getCleanFile(){
			return new File(directory,key);
		}
		public File getDirtyFile(){
			return new File(directory,key + ".tmp");
		}
	}
	
	public final class Editor{
		private final MEntry entry;
		private boolean hasErrors;

		private Editor(MEntry entry){
			this.entry = entry;
		}
		public InputStream newInputStream() throws IOException{
			synchronized(DiskLruCache.this){
				// Fails once the edit has been committed or aborted, since completeEdit clears
				// currentEditor.
				if(entry.currentEditor != this){
					throw new IllegalStateException();
				}
				// A key that was never committed has no file to read, so null is returned.
				if(!entry.readable){
					return null;
				}
				return new FileInputStream(entry.getCleanFile());
			}
		}
		public OutputStream newOutputStream() throws IOException{
			synchronized(DiskLruCache.this){
				if(entry.currentEditor != this){
					throw new IllegalStateException();
				}
				// Writes go to key.tmp. The wrapper turns IOExceptions into hasErrors, so commit
				// then acts as abort.
				return new FaultHidingOutputStream(new FileOutputStream(entry.getDirtyFile()));
			}
		}
		
		public void commit(){
			completeEdit(this, hasErrors ? false :true);
		}
		
		public void abort(){
			completeEdit(this, false);
		}
		
		/**
		 * Only the array write, close and flush are guarded. write(int) goes straight through
		 * FilterOutputStream and can still throw.
		 */
		private class FaultHidingOutputStream extends FilterOutputStream {
			@Override
			public void write(@NonNull byte[] bytes, int idx, int size) {
				try {
					out.write(bytes, idx, size);
				} catch (IOException e) {
					hasErrors = true;
				}
			}

			@Override
			public void close() {
				try {
					out.close();
				} catch (IOException e) {
					hasErrors = true;
				}
			}

			@Override
			public void flush() {
				try {
					out.flush();
				} catch (IOException e) {
					hasErrors = true;
				}
			}

			private FaultHidingOutputStream(OutputStream out) {
				super(out);
			}
		}
	}
}
