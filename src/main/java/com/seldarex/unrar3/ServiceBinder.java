/*
 * Binder that gives a client the SimpleUnrarService instance it was built with.
 */
package com.seldarex.unrar3;

import android.os.Binder;

/**
 * Service binder for SimpleUnrarService.
 */
public class ServiceBinder extends Binder {

	final SimpleUnrarService service;

	public ServiceBinder(SimpleUnrarService service) {
		this.service = service;
	}

	public SimpleUnrarService getService() {
		return service;
	}
}
