package com.fenritix.anid.util;

public final class EventBusFacade {

	/**
	 * Every facade call holds this bus's monitor, so calls made through the facade run one at a
	 * time.
	 */
	private static final as.b_2 bus = new MainThreadBus();
	
	public static void publish(Object event){
		synchronized(bus){
			bus.c(event);			
		}
	}

	public static void subscribe(Object subscriber){
		synchronized(bus){
			bus.a(subscriber);
		}

	}
	
	public static void unsubscribe(Object subscriber){
		synchronized(bus){
			bus.b(subscriber);
		}
	}
	
}
