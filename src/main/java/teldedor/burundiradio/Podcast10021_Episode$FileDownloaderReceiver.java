/*
 * Shows FileDownloader progress for the episode on screen. Each of the three handled actions
 * matches the FROM_URI extra against episode.getCurrentUri() and ignores broadcasts for other
 * episodes. PROGRESS writes a byte-count status and sizes the progress bar. CANCELLED and ERROR
 * show a status and hide the bar. All three then call updateDownloadMenu, so the menu items follow
 * the download's state.
 */
package teldedor.burundiradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast10021_Episode$FileDownloaderReceiver extends BroadcastReceiver {
        /**
         * Activity whose status line, progress bar and menus are updated; it is set once by the
         * constructor.
         */
        final Podcast10021_Episode episode;

        @Override
        public void onReceive(final Context context,
                                       final Intent intent) {
            final String action = intent.getAction();
            if ("teldedor.burundiradio.FileDownloader.broadcast.PROGRESS".equals(action)) {
                final String uri = intent.getStringExtra("teldedor.burundiradio.extra.FROM_URI");
                // The empty-string test matters because getCurrentUri returns "" when no track is
                // shown.
                if ((uri != null) && (uri.length() > 0) && uri.equals(this.episode.getCurrentUri())) {
                    // Both byte counts default to 0 when their extra is missing.
                    final long downloadedBytes = intent.getLongExtra("teldedor.burundiradio.extra.PROGRESS_BYTES",
                                                                     0L);
                    final long totalBytes = intent.getLongExtra("teldedor.burundiradio.extra.TOTAL_BYTES", 0L);
                    // A total of 0 means the size is unknown. Only the downloaded amount is shown
                    // then, through the downloading_x_bytesize format, and the progress bar is
                    // left untouched.
                    if (totalBytes > 0L) {
                        this.episode.setStatusText(TimeFormat.formatDownloadProgress(context,
                                                                downloadedBytes,
                                                                totalBytes,
                                                                context.getString(R.string.downloading_x_of_y_bytesize)));
                        // ProgressBar takes ints, so both byte counts go through the same
                        // TimeFormat.toProgressValue conversion before use.
                        final int progress = TimeFormat.toProgressValue(downloadedBytes);
                        final int max = TimeFormat.toProgressValue(totalBytes);
                        if (this.episode.downloadProgress == null) {
                            this.episode.downloadProgress = (ProgressBar) this.episode.findViewById(R.id.download_progress);
                        }

                        if (this.episode.downloadProgress != null) {
                            // Max is set before progress because ProgressBar clamps progress to
                            // the current max; the reverse order could cut off a value above the
                            // old maximum.
                            this.episode.downloadProgress.setMax(max);
                            this.episode.downloadProgress.setProgress(progress);
                            // The bar hides itself once progress reaches max. Example: 3 of 5
                            // converted units keeps it visible, and 5 of 5 sets it to GONE.
                            this.episode.downloadProgress.setVisibility((progress < max) ? View.VISIBLE : View.GONE);
                        }
                    } else {
                        this.episode.setStatusText(TimeFormat.formatDownloadedBytes(context,
                                                                downloadedBytes,
                                                                context.getString(R.string.downloading_x_bytesize)));
                    }

                    // Refreshed on every progress tick so the cancel item tracks the cache's
                    // DOWNLOADING state while bytes arrive.
                    this.episode.updateDownloadMenu();
                }
            } else if ("teldedor.burundiradio.FileDownloader.broadcast.CANCELLED".equals(action)) {
                final String uri = intent.getStringExtra("teldedor.burundiradio.extra.FROM_URI");
                if ((uri != null) && (uri.length() > 0) && uri.equals(this.episode.getCurrentUri())) {
                    // Cancellation shows the CANCELLED label and hides any bar left over from
                    // earlier progress broadcasts.
                    this.episode.showStatus(CacheState.CANCELLED);
                    if (this.episode.downloadProgress == null) {
                        this.episode.downloadProgress = (ProgressBar) this.episode.findViewById(R.id.download_progress);
                    }

                    if (this.episode.downloadProgress != null) {
                        this.episode.downloadProgress.setVisibility(View.GONE);
                    }

                    this.episode.updateDownloadMenu();
                }
            } else if ("teldedor.burundiradio.FileDownloader.broadcast.ERROR".equals(action)) {
                final String uri = intent.getStringExtra("teldedor.burundiradio.extra.FROM_URI");
                if ((uri != null) && (uri.length() > 0) && uri.equals(this.episode.getCurrentUri())) {
                    final String errorMessage = intent.getStringExtra("teldedor.burundiradio.extra.ERROR_MESSAGE");
                    // A non-empty message is put into the error_message format; otherwise the
                    // plain ERROR label is shown. Either way the bar is hidden below.
                    if ((errorMessage != null) && (errorMessage.length() > 0)) {
                        this.episode.setStatusText(context.getString(R.string.error_message, errorMessage));
                    } else {
                        this.episode.showStatus(CacheState.ERROR);
                    }

                    if (this.episode.downloadProgress == null) {
                        this.episode.downloadProgress = (ProgressBar) this.episode.findViewById(R.id.download_progress);
                    }

                    if (this.episode.downloadProgress != null) {
                        this.episode.downloadProgress.setVisibility(View.GONE);
                    }

                    this.episode.updateDownloadMenu();
                }
            }
        }

        /**
         * The episode must be non-null; every branch dereferences it without a check.
         */
        public Podcast10021_Episode$FileDownloaderReceiver(final Podcast10021_Episode episode) {
            this.episode = episode;
        }
    }
