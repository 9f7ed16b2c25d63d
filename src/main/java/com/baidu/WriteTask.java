/*
 * Runs one file write on whatever thread executes it, passing the captured snapshot and callback
 * to writer.writeToFile. A null writer does nothing.
 */
package com.baidu;

public class WriteTask implements Runnable {

	protected TimedData data;
	protected FileCache writer;
	protected FileCache.WriteCallback callback;
	
	public WriteTask(FileCache writer, TimedData data, FileCache.WriteCallback callback) {
		this.data = data;
		this.writer =writer;
		this.callback = callback;
	}
	@Override
	public void run() {
		if(writer != null){
			writer.writeToFile(data, callback);
		}
	}

}
