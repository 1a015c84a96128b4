/*
 * Runs StreamUploader.runUpload on its own thread, started by the first successful write.
 */
package prilaren.isir;

class UploadThread extends Thread {
	final StreamUploader owner;
	
	UploadThread(StreamUploader streamUploader) {
		this.owner = streamUploader;
	}

	@Override
	public void run() {
		owner.runUpload();
	}
}
