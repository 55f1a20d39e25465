/*
 * An IntentService, so requests run one at a time on a worker thread: onHandleIntent reads the
 * item, folder and type extras, opens the source, creates a media store row with the ringtone
 * flags, copies the bytes into that row or into a plain file, makes the result the default for the
 * type, and broadcasts the outcome.
 */
package teldedor.burundiradio;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Copies a track (an asset of the given folder, a file or a remote file) to the app's external
 * storage and sets it as ringtone, notification or alarm sound. Broadcasts RINGTONE_SET, or ERROR
 * with a message.
 */
public class SetRingtoneService extends IntentService {
	static final String EXTRA_AUDIO_ITEM = "teldedor.burundiradio.SetRingtoneService.AUDIO_ITEM";
	static final String EXTRA_AUDIO_FOLDER = "teldedor.burundiradio.SetRingtoneService.AUDIO_FOLDER";
	static final String EXTRA_RINGTONE_TYPE = "teldedor.burundiradio.SetRingtoneService.RINGTONE_TYPE";
	static final String RINGTONE_SET = "teldedor.burundiradio.SetRingtoneService.RINGTONE_SET";
	static final String ERROR = "teldedor.burundiradio.SetRingtoneService.ERROR";
	static final String EXTRA_ERROR_MESSAGE = "teldedor.burundiradio.SetRingtoneService.ERROR_MESSAGE";

	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
		String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
		// A missing type defaults to ringtone; a null item ends the request with no broadcast at
		// all.
		int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
		if (item == null) {
			return;
		}
		String uri = item.getUri();
		// Alarm and notification get their own directories; any other type value lands in the
		// ringtones directory.
		String directory = (type == RingtoneManager.TYPE_ALARM) ? Environment.DIRECTORY_ALARMS
				: (type == RingtoneManager.TYPE_NOTIFICATION) ? Environment.DIRECTORY_NOTIFICATIONS : Environment.DIRECTORY_RINGTONES;
		// The file is named after the URI's last path segment, for example bell.mp3 from a path
		// ending in /bell.mp3.
		File file = new File(getExternalFilesDir(directory), Uri.parse(uri).getLastPathSegment());
		try {
			InputStream in;
			// Assets are read from folder/uri when a non-empty folder is given, paths starting
			// with / are read as local files, and everything else is opened as a URL.
			if (item.isAsset()) {
				in = getAssets().open((folder != null) && (folder.length() > 0) ? folder + "/" + uri : uri);
			} else if (uri.startsWith("/")) {
				in = new FileInputStream(uri);
			} else {
				in = new URL(uri).openStream();
			}
			ContentValues values = new ContentValues();
			// the media store takes the file's name, not its path, and is written through the resolver
			values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
			values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
			// Exactly one flag is true when type is one of the three; any other type leaves all
			// three false.
			values.put(MediaStore.Audio.Media.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
			values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
			values.put(MediaStore.Audio.Media.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
			Uri ringtone = getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
			// When the insert returns a row, the bytes go through the resolver and the plain file
			// is never written; with no row, they go to the file.
			OutputStream out = (ringtone != null) ? getContentResolver().openOutputStream(ringtone) : new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			out.close();
			in.close();

			RingtoneManager.setActualDefaultRingtoneUri(this, type, (ringtone != null) ? ringtone : Uri.fromFile(file));
			sendBroadcast(new Intent(RINGTONE_SET).putExtra(EXTRA_RINGTONE_TYPE, type));
		} catch (IOException e) {
			sendBroadcast(new Intent(ERROR).putExtra(EXTRA_ERROR_MESSAGE, getString(R.string.ringtone_error_cannot_copy, item.getTitle())));
		} catch (RuntimeException e) {
			// no permission to write the settings, or no media store
			sendBroadcast(new Intent(ERROR).putExtra(EXTRA_ERROR_MESSAGE, String.valueOf(e.getMessage())));
		}
	}
}
