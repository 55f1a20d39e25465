/*
 * Works only for in-process binding, where onServiceConnected receives this Binder object itself
 * and can cast it back.
 */
package teldedor.burundiradio;

import android.app.Service;
import android.os.Binder;

/**
 * Hands a bound client the local service itself; the client casts it to the service's class.
 */
public class ServiceBinder extends Binder {
	private final Service service;
	public ServiceBinder(Service service) {
		this.service = service;
	}
	public Service getService() {
		return service;
	}
}
