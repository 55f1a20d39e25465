/*
 * Run as execute(path); only the first path is used, and onPostExecute delivers the Boolean to the
 * callback.
 */
package teldedor.burundiradio;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the given file off the main thread and hands the outcome to its DeleteCallback.
 */
final class FileDeleteTask extends AsyncTask<String, Void, Boolean> {
	private final DeleteCallback callback;

	FileDeleteTask(DeleteCallback callback) {
		this.callback = callback;
	}

	@Override
	protected final Boolean doInBackground(String... paths) {
		File file = new File(paths[0]);
		// Also true when delete failed but the file is already gone, so a missing path counts as
		// deleted.
		return file.delete() || !file.exists();
	}

	@Override
	protected final void onPostExecute(Boolean deleted) {
		callback.onDeleted(deleted);
	}
}
