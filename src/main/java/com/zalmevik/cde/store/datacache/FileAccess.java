/*
 * Stores each cache item's data object as a Java-serialized file in a CacheData folder under the
 * application's cache directory, and reads it back by path. One shared instance is built lazily,
 * and its constructor creates the folder if it is missing. Writing hands back the file path, which
 * the caller keeps so it can read or delete the file later. cacheFileCheckUp reconciles the folder
 * with a list of recorded items, while clear and clearAll remove chosen files or all of them.
 */
package com.zalmevik.cde.store.datacache;

import android.app.Application;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * It's a support class for FileDataCache class, using file read and write to operate data
 */
class FileAccess{
	private static final Object lock = new Object();
	
	private final String mCacheDirName = "CacheData";
	private final File mCacheDirFile;
	
	/**
	 * Volatile so the double-checked creation in getInstance gives other threads a fully built
	 * instance.
	 */
	private static volatile FileAccess mInstance = null;
	
	/**
	 * 获取主存取类实例
	 * @param application 应用的Application，可通过应用的上下文获取
	 * @return
	 */
	public static FileAccess getInstance(Application application){
		
		if(mInstance == null)
			synchronized (lock) {
				if(mInstance == null)
					mInstance = new FileAccess(application);
			}
		
		return mInstance;
	}
	
	private FileAccess(Application application){
		mCacheDirFile = new File(application.getCacheDir().getPath() + "/" + mCacheDirName);   //本地存储在私有目录中
		if(!mCacheDirFile.exists())
			mCacheDirFile.mkdirs();
	}
	
	/**
	 * 将缓存对象存入文件，返回本地文件路径
	 * @param cacheItem
	 * @return
	 */
	public String writeDataToFile(CacheItem cacheItem){
		if(cacheItem == null || cacheItem.getCacheData() == null)
			return null;
		
		// The file name is the key plus ".data", so a second write under the same key overwrites
		// the same file.
		return object2File(cacheItem.getCacheData(), cacheItem.getKey() + ".data");
	}
	
	/**
	 * 从指定文件读取缓存对象
	 * @param path 文件路径
	 * @return
	 */
	public Object readDataFromFile(String path){
		if(path == null)
			return null;
		
		return file2Object(path);
	}
	
	/*
	 * write a object into a file
	 */
	private String object2File(Object object, String fileName){
		
		File file;
		FileOutputStream fout = null;
		ObjectOutputStream out = null;
		
		// This full path is what callers store and later pass to readDataFromFile or clear, and
		// cacheFileCheckUp matches against it by exact string equality.
		String path = mCacheDirFile.getPath() + "/" + fileName;
		file = new File(path);
		if(!file.exists())
			try {
				file.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
				return null;
            }
		
		try{
			fout = new FileOutputStream(file);
			out = new ObjectOutputStream(fout);
			out.writeObject(object);
			out.flush();
		}
		catch(Exception e){
			e.printStackTrace();
			// A failed write deletes the partly written file so no unreadable data is left for
			// that key, and null tells the caller that nothing was stored.
			file.delete();
			return null;
		}
		finally{
			try {
				if(out != null)
					out.close();
				if(fout != null)
					fout.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		
		return path;
	}
	
	/**
	 * 与数据库中文件缓存表比较，清理不在数据库中的本地缓存文件
	 * @param list 数据库中的文件缓存表数据
	 * @return 返回需要从数据库中清除的列表项
	 */
	public List<CacheItem> cacheFileCheckUp(List<CacheItem> list){
		if(list == null)
			return null;
		
		File[] children;
		List<CacheItem> return_list = new ArrayList<CacheItem>();
		children = mCacheDirFile.listFiles();    //遍历本地文件夹获取文件路径
		if(children != null){
			// The first pass deletes each file whose path matches no item. Example: the folder
			// holds a.data and b.data, and the list has items for a.data and c.data; b.data is
			// deleted here, and the second pass returns the c.data item.
			for(File file : children){
				boolean tag = false;
				for(CacheItem item : list){
					if(file.getPath().equals(item.getPath())){
						tag = true;
						break;
					}
				}
				if(!tag)    //数据库中没有本地文件对应的项，删除本地文件
					file.delete();
			}
			
			//生成数据库中需要清理的项列表
			for(CacheItem item : list){
				boolean tag = false;
				for(File file : children){
					if(file.getPath().equals(item.getPath())){
						tag = true;
						break;
					}
				}
				if(!tag)
					return_list.add(item);
			}
		}
		else
			return_list.addAll(list);
		
		return return_list;
	}
	
	/*
	 * read object from a local file
	 */
	private Object file2Object(String path){
		
		File file = new File(path);
		if(!file.exists())
			return null;
		
		FileInputStream fin = null;
		ObjectInputStream in = null;
		Object object = null;
		
		try {
			fin = new FileInputStream(path);
            in = new ObjectInputStream(fin);
            // Any failure, such as an unknown class, a corrupt stream or an I/O error, is printed
            // and leaves the result null, just as a missing file does.
            object = in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			try {
				if(in != null)
					in.close();
				if(fin != null)
					fin.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return object;
	}
	
	/**
	 * 删除指定文件
	 */
	public void clear(List<String> list){
		
		if(list == null || list.size() == 0)
			return;
		
		File file;
		for(String path : list){
			file = new File(path);
			if(file.exists())
				file.delete();
		}
	}
	
	/**
	 * 删除本地所有缓存文件
	 */
	public void clearAll(){
		File[] children = mCacheDirFile.listFiles();
		if(children != null && children.length > 0){
			for(File file : children){
				if(file.isDirectory())
					deleteDir(file);
				else
					file.delete();
			}
		}
	}
	
	/*
	 * delete a directory recursively
	 */
	private void deleteDir(File dir) {
		
		if(dir == null || !dir.isDirectory())
			return;
		
		File[] children;
		children = dir.listFiles();
		if(children != null && children.length > 0){
			for(File file : children){
				if(file.isDirectory())
					deleteDir(file);
				else
					file.delete();
			}
		}
		// Children are deleted first because File.delete does not remove a non-empty directory.
		dir.delete();
	}
}
