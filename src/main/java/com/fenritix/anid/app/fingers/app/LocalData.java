package com.fenritix.anid.app.fingers.app;

import app.fingerprint2.TemplateStore;

/**
 * What the scan screens keep in memory from the database: the loaded templates and today's team
 * head counts.
 */
final class LocalData {

	/**
	 * Brings the memory in line with a database that was just emptied.
	 */
	static void reset() {
		TemplateStore store = TemplateStore.getInstance();
		synchronized (store) {
			store.getTemplates().clear();
		}
		DailyHeadCountRegistry.refreshAll();
	}
}
