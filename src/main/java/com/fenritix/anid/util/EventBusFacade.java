/*
 * Routes publish, subscribe and unsubscribe through one shared MainThreadBus, and locks on the bus
 * so that the three calls never run at once.
 */
package com.fenritix.anid.util;

public final class EventBusFacade {

	private static final com.squareup.otto.Bus bus = new MainThreadBus();
	
	public static void publish(Object event){
		synchronized(bus){
			bus.post(event);			
		}
	}

	public static void subscribe(Object subscriber){
		synchronized(bus){
			bus.register(subscriber);
		}

	}
	
	public static void unsubscribe(Object subscriber){
		synchronized(bus){
			bus.unregister(subscriber);
		}
	}
	
}
