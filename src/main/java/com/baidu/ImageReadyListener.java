/*
 * Callback that receives a file's full name, its last folder name and a level.
 */
package com.baidu;

public interface ImageReadyListener{
	void onImageReady(String fullFileName,String lastFolderName,int level);
}
