/*
 * Shows download progress and outcome for the episode on screen, driven by FileDownloader
 * broadcasts. Each branch ignores broadcasts whose FROM_URI differs from episode.getCurrentUri().
 * It then updates the status line, the activity's shared downloadProgress bar and the options menu
 * through updateMenuItems. The bar is hidden on cancel, on error, and once progress reaches the
 * total.
 */
package teldedor.burundiradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast10015_Episode$FileDownloaderReceiver extends BroadcastReceiver {
	final Podcast10015_Episode episode;
	
	public Podcast10015_Episode$FileDownloaderReceiver(Podcast10015_Episode podcastActivity) {
	    super();
	    this.episode = podcastActivity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("teldedor.burundiradio.FileDownloader.broadcast.PROGRESS".equals(action)) {
            String fromUri = intent.getStringExtra("teldedor.burundiradio.extra.FROM_URI");
            // An absent or empty URI never matches, even when no track is loaded and getCurrentUri
            // returns an empty string.
            if (fromUri != null
                    && fromUri.length() > 0 
                    && fromUri.equals(episode.getCurrentUri())) {
                long progressBytes = intent.getLongExtra("teldedor.burundiradio.extra.PROGRESS_BYTES", 0);
                long totalBytes = intent.getLongExtra("teldedor.burundiradio.extra.TOTAL_BYTES", 0);
                // When no positive total is supplied (the extra defaults to 0), only the byte
                // count is shown and the bar is left as it is.
                if (totalBytes > 0) {
                    String statusText = TimeFormat.formatDownloadProgress(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize));
                    episode.setStatusText(statusText);
                    
                    // Both byte counts go through the same conversion, so the ProgressBar's int
                    // max and progress stay on one scale.
                    int progressValue = TimeFormat.toProgressValue(progressBytes);
                    int maxValue = TimeFormat.toProgressValue(totalBytes);
                    if (episode.downloadProgress == null)
                        episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                    if (episode.downloadProgress != null) {
                        episode.downloadProgress.setMax(maxValue);
                        episode.downloadProgress.setProgress(progressValue);
                        // The bar stays visible only while progress is below the maximum; for
                        // example, 5000 of 5000 bytes gives equal values and hides it.
                        episode.downloadProgress.setVisibility(progressValue < maxValue ? View.VISIBLE : View.GONE);
                    }
                } else {
                    String statusText = TimeFormat.formatDownloadedBytes(context, progressBytes, context.getString(R.string.downloading_x_bytesize));
                    episode.setStatusText(statusText);
                }
                // Runs on every progress broadcast; updateMenuItems invalidates the menu only when
                // an item's visibility actually changes.
                episode.updateMenuItems();
            }
        } else if ("teldedor.burundiradio.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String fromUri = intent.getStringExtra("teldedor.burundiradio.extra.FROM_URI");
            if (fromUri != null
                    && fromUri.length() > 0 
                    && fromUri.equals(episode.getCurrentUri())) {
                episode.setStatus(CacheState.CANCELLED);
                if (episode.downloadProgress == null)
                    episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                if (episode.downloadProgress != null) {
                    episode.downloadProgress.setVisibility(View.GONE);
                }
                episode.updateMenuItems();
            }
        } else if ("teldedor.burundiradio.FileDownloader.broadcast.ERROR".equals(action)) {
            String fromUri = intent.getStringExtra("teldedor.burundiradio.extra.FROM_URI");
            if (fromUri != null
                    && fromUri.length() > 0 
                    && fromUri.equals(episode.getCurrentUri())) {
                String errorMessage = intent.getStringExtra("teldedor.burundiradio.extra.ERROR_MESSAGE");
                if (errorMessage != null && errorMessage.length() > 0) {
                    // A non-empty message is shown inside error_message; otherwise the generic
                    // ERROR label is used, and in both cases the bar is hidden.
                    episode.setStatusText(context.getString(R.string.error_message, errorMessage));
                } else {
                    episode.setStatus(CacheState.ERROR);
                }
                if (episode.downloadProgress == null)
                    episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                if (episode.downloadProgress != null) {
                    episode.downloadProgress.setVisibility(View.GONE);
                }
                episode.updateMenuItems();
            }
        }
	}

}
