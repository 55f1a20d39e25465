/*
 * Keeps one created instance per service class, delivers started intents to it through
 * onStartCommand with rising start ids, and, through the Instrumentation shadow, answers bindings
 * with the same instance's binder. Activities and tests therefore see one shared service. A test
 * calls install() first, then media() and tags() to set what MediaPlayer and
 * MediaMetadataRetriever report. After each action it calls run(), or await() for work on other
 * threads.
 */
package teldedor.burundiradio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import java.io.IOException;

import java.util.HashMap;
import java.util.function.BooleanSupplier;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Does Android's part for the app's services under Robolectric, which records startService and
 * bindService but runs no service: each started intent goes to its service's single instance
 * (created once), and a bound connection gets that instance's onBind binder.
 */
public final class Host {
	/**
	 * Filled lazily by service() and emptied by install(); a class's instance is created, and its
	 * onCreate run, only once between installs.
	 */
	private static final Map<Class<?>, Service> services = new HashMap<Class<?>, Service>();
	/**
	 * Incremented before each delivery, so the first intent after install() gets start id 1.
	 */
	private static int startId;

	private Host() {
	}

	/**
	 * Drops the instances from earlier tests, so the next service() call builds and creates a
	 * fresh one.
	 */
	public static void install() {
		services.clear();
		startId = 0;
	}

	public static synchronized <T extends Service> T service(Class<T> cls) {
		Service service = services.get(cls);
		if(service == null) {
			// create() runs the service's onCreate before the instance is cached and handed out.
			service = Robolectric.buildService(cls).create().get();
			services.put(cls, service);
		}
		return cls.cast(service);
	}

	/**
	 * Media info for MediaPlayer: every data source prepares at once and plays for the given time;
	 * assets and other descriptors are known by their offset.
	 */
	public static void media(final int durationMillis) {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(durationMillis, 0));
		DataSource.setFileDescriptorTransform((fd, offset) -> "descriptor@" + offset);
	}

	/** The tags MediaMetadataRetriever reads from an asset (after media()). */
	public static void tags(String assetPath, String artist, String album, String year) throws IOException {
		// The asset's descriptor identifies the source only by its start offset (see media()).
		// Tags registered under this DataSource therefore match when the app later sets the same
		// asset as a data source.
		AssetFileDescriptor afd = RuntimeEnvironment.getApplication().getAssets().openFd(assetPath);
		DataSource source = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, album);
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, year);
		// Only the offset-based source is kept, so the descriptor can be closed right away.
		afd.close();
	}

	/** Waits (10 s at most) for work on threads that run() does not wait for, such as downloads. */
	public static void await(BooleanSupplier done) throws InterruptedException {
		// 200 rounds of 50 ms give the 10 s limit. Each round calls run(), so results that
		// background work posted back are delivered before the condition is checked again.
		for(int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			run();
		}
		// Fails the test if the condition still does not hold after the last round.
		assertTrue(done.getAsBoolean());
	}

	/** Delivers every pending started intent and lets the loopers run, until all is quiet. */
	public static void run() {
		Application app = RuntimeEnvironment.getApplication();
		// At most 100 rounds. If work keeps producing more work, the method returns after the last
		// round without failing.
		for(int round = 0; round < 100; round++) {
			boolean busy = false;
			Intent intent;
			// getNextStartedService removes each intent, and services started during
			// onStartCommand are picked up by this same loop.
			while((intent = shadowOf(app).getNextStartedService()) != null) {
				busy = true;
				try {
					// The target class comes from the intent's explicit component name.
					Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
					service(cls).onStartCommand(intent, 0, ++startId);
				}
				catch(ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
			}
			// A worker's queue is empty while it handles its last message, so each one is idled
			// (which waits for that message) whether or not its queue is empty.
			for(Looper looper : ShadowLooper.getAllLoopers()) {
				// The main looper is handled separately below; threads that have ended are
				// skipped.
				if(looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
					busy |= !shadowOf(looper).isIdle();
					shadowOf(looper).idle();
				}
			}
			if(!shadowOf(Looper.getMainLooper()).isIdle()) {
				busy = true;
				shadowOf(Looper.getMainLooper()).idle();
			}
			// Quiet means no looper had work this round and no newly started intent is waiting;
			// peek leaves the queue unchanged.
			if(!busy && shadowOf(app).peekNextStartedService() == null)
				return;
		}
	}

	/** Binds a connection to the running instance of the service its intent names. */
	@Implements(android.app.Instrumentation.class)
	public static class Instrumentation extends ShadowInstrumentation {
		@Override
		protected ServiceConnectionDataWrapper getServiceConnectionDataWrapper(Intent intent) {
			// Intents without a component fall back to Robolectric's own handling.
			if(intent.getComponent() == null)
				return super.getServiceConnectionDataWrapper(intent);
			try {
				// Creates the service if no intent has started it yet, so a bind before a start
				// still reaches the single instance.
				Service service = service(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class));
				return new ServiceConnectionDataWrapper(intent.getComponent(), service.onBind(intent));
			}
			catch(ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
