/*
 * The handle a screen keeps on a track-info fetch in progress, so it can stop the fetch whatever
 * kind of task runs it.
 */
package teldedor.burundiradio;

/**
 * A running track-info fetch (remote stream stats, asset or file tags), which the screens cancel
 * when its dialog is dismissed or the screen goes away. AsyncTask's cancel satisfies it.
 */
public interface TrackInfoTask {
	boolean cancel(boolean mayInterruptIfRunning);
}
