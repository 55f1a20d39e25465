/*
 * Requests are queued in a synchronized Vector, and each load submits the shared DrawableLoader
 * once to a single-thread executor, so loader runs never overlap. The context and the typed array
 * are held only through weak references. The typed array is obtained only by loadTypedArray, and
 * resume swaps in a new context. After release the manager cannot be reused.
 */
package teldedor.burundiradio;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the drawables of a typed array off the main thread, by index, and delivers each through
 * its callback on the main thread. Loaded drawables are kept in a DrawableCache.
 */
final class DrawableManager {
	/**
	 * Holds the pending DrawableRequests; load adds to it on the calling thread, and the worker
	 * thread also uses it, so a synchronized Vector is used.
	 */
	final List queue = new Vector();
	final DrawableStore cache;
	/**
	 * Bound to the main looper, so work posted to it runs on the main thread whichever thread
	 * built the manager.
	 */
	final Handler handler = new Handler(Looper.getMainLooper());
	WeakReference contextRef;
	WeakReference typedArrayRef;
	private final int arrayResId;
	private final DrawableLoader loader = new DrawableLoader(this);
	/**
	 * Has a single thread, so queued loader runs execute one after another and never at the same
	 * time.
	 */
	private final ExecutorService worker = Executors.newSingleThreadExecutor();
	DrawableManager(Context context, int arrayResId) {
		this.arrayResId = arrayResId;
		this.cache = new DrawableCache(context);
		this.contextRef = new WeakReference(context);
	}
	void loadTypedArray(Resources res) {
		typedArrayRef = new WeakReference(res.obtainTypedArray(arrayResId));
	}
	void load(int index, DrawableCallback callback) {
		DrawableRequest request = new DrawableRequest(this);
		request.index = index;
		request.callback = callback;
		queue.add(request);
		// Calling load after release throws RejectedExecutionException, because the executor has
		// been shut down.
		worker.execute(loader);
	}
	void resume(Context context) {
		contextRef = new WeakReference(context);
	}
	/** Drops the pending requests, the worker thread and the typed array; nothing loads after it. */
	void release() {
		queue.clear();
		// shutdown refuses new tasks but does not interrupt a task already running.
		worker.shutdown();
		contextRef = null;
		// The array is read before the field is nulled so that it can still be recycled; a cleared
		// weak reference yields null and skips recycle.
		TypedArray typedArray = typedArrayRef != null ? (TypedArray)typedArrayRef.get() : null;
		typedArrayRef = null;
		if(typedArray != null)
			typedArray.recycle();
	}
}
