/*
 * Saves and loads strings in files private to the app through the Context, deletes such files, and
 * creates empty files in the external storage root when it is mounted. Failures come back as false
 * or null instead of being thrown.
 */
package util;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 存储操作类-封装了常用的字符串存储 获取 文件删除，创建等操作
 *
 */
public class FileUtil {
	
	/**
	 * 字符串内部存储
	 * @param text
	 * @param fileName
	 * @param context
	 * @return
	 */
    public static boolean saveString(String text, String fileName, Context context) {
    	boolean isSuc = false;
        try {
        	// The stream is closed before isSuc is set, so a failure on either the write or the
        	// close leaves the result false; MODE_PRIVATE overwrites any existing file.
        	try (FileOutputStream outputStream = context.openFileOutput(fileName,Context.MODE_PRIVATE)) {
				outputStream.write(text.getBytes());
        	}
			isSuc = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuc;
    }
    
    public static String loadString(String fileName, Context context){
        String text = null;
        try (FileInputStream inputStream = context.openFileInput(fileName)) {
			ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			// Copies 1024-byte chunks until read returns -1 at end of file; a missing file or a
			// read error leaves text null.
			while ((len = inputStream.read(buffer)) != - 1) {
				arrayOutputStream.write(buffer, 0, len);
			}
			byte data[] = arrayOutputStream.toByteArray();
			text = new String(data);
        } catch (Exception e) {
        }
        return text;
    }
    
    public static Boolean delFile(String fileName,Context context){
    	return context.deleteFile(fileName);
    }


	/**
	 * 在SDCard根目录创建文件，SDCard未挂载时返回null
	 * 
	 */
	public static File createFile(String fileName) {
		File file = null;
		if (isSDCARDMounted()) {
			file = new File(Environment.getExternalStorageDirectory(), fileName);
			try {
				// createNewFile leaves an existing file alone, and the File is returned whether or
				// not creation succeeded.
				file.createNewFile();
			} catch (IOException e) {

			}
		}

		return file;
	}

	/**
	 * 判断SDCard是否已挂载
	 * 
	 * @return
	 */
	public static boolean isSDCARDMounted() {
		String status = Environment.getExternalStorageState();

		if (status.equals(Environment.MEDIA_MOUNTED))
			return true;
		return false;
	}


}
