/*
 * Static helpers for office document rendering: unit conversions between points, EMU, pixels and
 * spreadsheet column widths, cell-reference parsing, readable file sizes, cache and HTML directory
 * paths, and file work on zip packages. The zip helpers unpack a whole archive, pull out only
 * media entries, or hand back a stream positioned at one entry. The first two share isInsideDir,
 * which keeps written files under the output directory. Directory getters create their folder on
 * demand, and the delete helpers remove trees either by recursion or with an explicit stack.
 */
package com.baidu;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Stack;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public final class OfficeFileUtils {
	
	
	/** pt磅转换为pixel像素
	 *  1 inch英寸 = 72pt(磅) = 96px      */ 
	public static float ptToPx(final float pt){
		// With 72 pt and 96 px per inch, 12 pt gives 12 * 96 / 72 = 16 px.
		return (pt * 96)/72;  // 96 = dpi
	}
	
	/**
	 * Chooses the largest unit the length reaches, in steps of 1024: 500 gives "500 B" (truncated
	 * to int), 1536 gives "1.50 KB", and 3145728 gives "3.00 MB". MIB * KIB is 2^30, which still
	 * fits in an int.
	 */
	public static String formatFileSize(final float length){
		  final int MIB = 1048576;
		  final int KIB = 1024;
		  final String formatedSize;
		  
		  if (length < KIB) {
		   formatedSize = String.format("%d B", (int)length);
		  } else if (length < MIB) {
		   formatedSize = String.format("%.2f KB", (length / KIB));
		  } else if (length < MIB * KIB) {
		   formatedSize = String.format("%.2f MB", (length / MIB));
		  } else {
		   formatedSize =  String.format("%.2f GB", (length / (MIB * KIB)));
		  }
		  return formatedSize;
		}
	
	/**
	 * Builds the path of one sheet's HTML in the xlsx cache folder, e.g. page 0 gives
	 * <cache>/xlsx/0.html. getPublicCacheDir creates the folder, but the file itself is not
	 * created.
	 */
	public static String getSheetHtmlPath(final int page){
		return getPublicCacheDir("xlsx") + File.separator+page+".html";
	}
	
	/**
	 * Returns the folder excel under the app-private office HTML directory, created with all its
	 * parents if absent.
	 */
	public static String getExcelDir(Context context){
		String hmtlRoot=getOfficeHtmlDir(context);
		String excelPath=hmtlRoot+"/excel";
		File excel=new File(excelPath);
		if(!excel.exists()) excel.mkdirs();
		return excelPath;
	}
	
	/**
	 * Returns a per-extension subfolder of baidu/readerCache in public external storage and
	 * creates it if missing. The path is returned whether or not mkdirs succeeds.
	 */
	public static String getPublicCacheDir(final String fileExt){
		String cachePath;
		cachePath = Environment.getExternalStoragePublicDirectory("baidu/readerCache").toString() 
				+ File.separator + fileExt;
		File file=new File(cachePath);
		if(!file.exists()) file.mkdirs();
			
		return cachePath;
	}
	
	/**
	 * 解压压缩文件
	 * @param zipfile 压缩文件路径
	 * @param outputfile 输出目录
	 */
	public static void unzipFile(final String zipfile, final String outputfile){
		Log.d("office.Utils", "zipfile:" + zipfile + "    outputfile:" + outputfile); 
		
		// Wipes any previous output first, so afterwards the directory holds only this archive's
		// contents.
		deleteRecursively(new File(outputfile));
		
		final File outFile = new File(outputfile);
		if(!outFile.exists()){
			outFile.mkdirs();
		}
		ZipFile zip = null;
		try{
			zip = new ZipFile(zipfile);
			final Enumeration<?> entries = zip.entries();
			while(entries != null && entries.hasMoreElements()){
				final ZipEntry zipEntry = (ZipEntry)entries.nextElement();
				if(zipEntry.isDirectory()) {
					final File dirFile = new File(outFile.getPath() + File.separator + zipEntry.getName());
					// Directory entries are created only when their canonical path stays inside
					// the output directory.
					if(isInsideDir(outFile, dirFile)) dirFile.mkdirs();
					continue;
				}
				
				final String outFilePath=outFile.getPath() + File.separator+zipEntry.getName();
				final File existFile = new File(outFilePath);
				// Entries that resolve outside outFile, such as names containing ../, are skipped
				// without notice.
				if(!isInsideDir(outFile, existFile)) continue;
				if(! existFile.exists()){
					//新建父目录
					String[] pathStrings=zipEntry.getName().split("/");
					String parentPath="";
					for (int i = 0; i < pathStrings.length-1; i++) {
						parentPath+=pathStrings[i]+File.separator;
					}
					parentPath=outFile.getPath() + File.separator +parentPath;
					new File(parentPath).mkdirs();									
				}
				
				existFile.createNewFile();
				
				final InputStream is = zip.getInputStream(zipEntry);
				final FileOutputStream fos = new FileOutputStream(existFile);
				try{
					final byte[] cache = new byte[1024];
					int len = -1;
					// Copies in 1 KB chunks. On a read or write failure the partial file is
					// removed and the exception is rethrown to the outer handler; both streams are
					// closed in finally.
					while( (len = is.read(cache)) != -1){
						fos.write(cache, 0, len);
					}
				}catch(final IOException e){
					existFile.delete();
					throw e;
				}finally{
					fos.close();
					is.close();
				}
			}
		}catch(final Exception e){}finally{
			if(zip != null){
				try{ zip.close(); }catch(final IOException e){}
			}
		}
		
	}
	
	/**
	 * 将宽度转换为excel中的列宽
	 * @param fileWidthInPixels 宽度
	 * @return excel中的列宽
	 */
	public static float toExcelColumnWidth(final float fileWidthInPixels){
		final float MAX_DIGIT_WIDTH  = 7;
		// Applies the spreadsheet width formula with a 7-pixel digit width: 10 gives (2560 +
		// floor(128 / 7) = 18) / 256 * 7 = 2578 / 256 * 7 ≈ 70.49.
		return (float) (fileWidthInPixels*256+Math.floor(128/MAX_DIGIT_WIDTH)) / 256 * MAX_DIGIT_WIDTH;
	}
	
	/**
	 * emu = 1/360 0000 cm = 1/914400英寸  英寸和px所有分辨率不变的
	 * 1英寸＝2.54厘米＝25.4毫米＝72磅＝914400EMU＝72point＝96px
	 */
	public static int emuToPx(final int emu){
		// Scales in floating point and then truncates: 914400 EMU gives 96 px, 457200 gives 48,
		// and anything under 9525 EMU gives 0.
		return (int) (emu * 96.0F / 914400.0F);
	}
	
	/**
	 * Only builds the path <cache>/<providerName>/unzip. Its parent folder is created, but the
	 * unzip folder itself is not.
	 */
	public static String getUnzipDir(final String providerName){
		return getPublicCacheDir(providerName)+"/unzip";
	}

	public static void resetPluginVersion(final Context context){
		// Stores 0 as the long named version in the private plugin preferences; commit writes it
		// synchronously.
		final SharedPreferences settings = context.getSharedPreferences("plugin", Context.MODE_PRIVATE);
		settings.edit().putLong("version", 0).commit();
	}
	/**
	 * 提取压缩文件中xl、word、ppt目录下的媒体文件
	 * @param fileName 压缩文件
	 * @param outPutDir 媒体文件输出路径
	 * @throws IOException
	 */
	public static void extractMediaFiles(final String fileName,final String outPutDir)throws IOException{
		final File file=new File(outPutDir);
		file.mkdirs();
    	// Unlike unzipFile, failures here propagate to the caller as IOException.
    	final ZipInputStream zis = new ZipInputStream(new FileInputStream(fileName));
    	try{
    	ZipEntry ze = null;
    	final byte[] buffer = new byte[1024];
    	while ((ze = zis.getNextEntry())!=null){
    		// Only entries under xl/media, word/media or ppt/media are kept, and each keeps its
    		// in-archive path under outPutDir, e.g. word/media/image1.png lands at
    		// <out>/word/media/image1.png.
    		final String fileNameInZip = ze.getName();
    		// 只提取媒体文件
    		if(!fileNameInZip.startsWith("xl/media") && !fileNameInZip.startsWith("word/media") && !fileNameInZip.startsWith("ppt/media"))continue;
    		final File x = new File(outPutDir+File.separator+fileNameInZip);
    		if(!isInsideDir(file, x))continue;
    		final int index = fileNameInZip.lastIndexOf("/");
    		if(index >= 0){
    			new File(outPutDir+File.separator+fileNameInZip.substring(0, index)).mkdirs();
    		}
    		x.createNewFile();
    		final FileOutputStream fos = new FileOutputStream(x);
    		try{
    		int len=-1;
    		// read on a ZipInputStream returns -1 at the end of the current entry, so each copy
    		// loop stops at its own entry's boundary.
    		while((len=zis.read(buffer))!=-1){
    			fos.write(buffer,0,len);
    			fos.flush();
    		}
    		}finally{
    		fos.close();
    		}
    	}    	    	
    	}finally{
    	zis.close();		
    	}
	}

	/**
	 * Appending the separator keeps a sibling with a shared prefix from matching, e.g. base
	 * /a/out/ rejects /a/outer/x; the directory itself also fails the test. Canonical paths
	 * resolve .. and symbolic links before the comparison.
	 */
	private static boolean isInsideDir(final File dir, final File target) throws IOException {
		final String base = dir.getCanonicalPath() + File.separator;
		return target.getCanonicalPath().startsWith(base);
	}

	// 返回点坐标Point.y列坐标,Point.x行坐标
	public static Point parseCellReference(final String cellReference){
		if (cellReference != null) {
			final Point point = new Point();
			for (int i = 0;i < cellReference.length(); i++) {
				if (Character.isDigit(cellReference.charAt(i))) {
					try {
						point.y = columnLetterToIndex(cellReference.substring(0, i));
						point.x = Integer.valueOf(cellReference.substring(i));
						return point;
					} catch (final NumberFormatException e) {
						return null;
					}
				}
			}
		}
		return null;
	}
//注意列名称是从1开始的，不能从列表下标0开始。
	/**
	 * 根据列名称获取到该列的列号, 如A是1，AA是27
	 */
	public static int columnLetterToIndex(final String name) {
		int column = 0;
		for (int p = name.length() - 1; p >= 0; p-- ){
			// The compound assignment narrows the double product back to int.
			column += (name.charAt(p) - 'A' + 1) * Math.pow(26, name.length()-p-1);						
		}
		return column;
	}
	
	/**
	 * @param context 用来获取getFilesDir
	 * @return 插件的htmlDir
	 */
	public static String getOfficeHtmlDir(final Context context){
		// Appends /office/html to the app-private files dir; unlike getExcelDir, it does not
		// create the folder.
		return context.getFilesDir()+"/office/html";
	}
	
	/**
	 * Takes ownership of stream: it is closed in every case, and the nested finally still closes
	 * fos if closing stream throws. Any file or directory already at path is removed first.
	 */
	public static void writeStreamToFile(InputStream stream,String path)throws IOException{
		File outFile=new File(path);
		deleteRecursively(outFile);
		FileOutputStream fos=null;
		try{
		fos=new FileOutputStream(outFile);
		byte[] buffer=new byte[1024];
		int len;
		while((len=stream.read(buffer))!=-1){
			fos.write(buffer, 0, len);
		}
		fos.flush();
		}finally{
		try{
		stream.close();
		}finally{
		if(fos!=null) fos.close();
		}
		}
	}
	
	public static void clearCache(String fileExt){
		// getPublicCacheDir recreates the folder if it is absent, and then the whole folder,
		// itself included, is deleted.
		final File dir=new File(getPublicCacheDir(fileExt));
		deleteDirectoryIteratively(dir);			
	}
		 /**
		  * Works depth-first, removing children before their directory because a non-empty
		  * directory cannot be deleted. Paths that don't exist are left alone.
		  */
		 public static void deleteRecursively(File file){
		        if (file.exists()){
		            if (file.isFile()){
		                file.delete();
		            }
		            else if (file.isDirectory()){
		                File[] files = file.listFiles();
		                for (int i=0; i<files.length; i++){
		                    deleteRecursively(files[i]);
		                }
		                file.delete();
		            }
		        }
	    }    	
	    /**
	     * Deletes with a stack instead of recursion. Returns false for null or missing input, on
	     * the first delete that fails (leaving the rest in place), or on any exception; returns
	     * true once the stack empties.
	     */
	    public static boolean deleteDirectoryIteratively(File directoryToBeDeleted) {
	        if (directoryToBeDeleted == null || !directoryToBeDeleted.exists()) {
	            return false;
	        }

	        Stack<File> toBeDeletedStack;
	        toBeDeletedStack = new Stack<File>();
	        toBeDeletedStack.push(directoryToBeDeleted);
	        try {
	            File currentFile;
	            File[] currentChildFiles;
	            while (toBeDeletedStack.size() > 0) {
	                currentFile = toBeDeletedStack.pop();
	                if (currentFile != null) {
	                    if (currentFile.isDirectory()) {
	                        currentChildFiles = currentFile.listFiles();
	                        if (currentChildFiles != null && currentChildFiles.length > 0) { // a directory which is not empty
	                            // push back, to delete later
	                            toBeDeletedStack.push(currentFile);
	                            for (File childFile : currentChildFiles) {
	                                toBeDeletedStack.push(childFile);
	                            }
	                        } else { // an empty directory
	                            if (!currentFile.delete()) {
	                                return false;
	                            }
	                        }
	                    } else { // a normal file
	                        if (!currentFile.delete()) {
	                            return false;
	                        }
	                    }
	                }
	            }
	        } catch (Exception e) {
	            return false;
	        }

	        return true;
	    }	
	/**
	 * 根据结尾获取包内文件
	 * @param path 压缩包位置
	 * @param endWith 文件结尾
	 * @return 指定文件的流
	 * @throws IOException
	 */
	public static InputStream openZipEntryBySuffix(final String path,final String endWith)throws IOException{
		// Returns the stream positioned at the first entry whose name ends with endWith, so reads
		// yield only that entry's bytes. The caller owns it and must close it, e.g. through
		// writeStreamToFile. When no entry matches, the stream is closed and null is returned.
		final ZipInputStream zis = new ZipInputStream(new FileInputStream(path));
        ZipEntry ze = null;
        while (( ze = zis.getNextEntry())!=null){
        	final String fileNameInZip = ze.getName();
			if(fileNameInZip.endsWith(endWith)){
				return zis;
			}
        }		
		zis.close();
		return null;
	}	
}
