/*
 * Carries no data; publishing it tells event bus subscribers that partner team assignments were
 * saved.
 */
package com.fenritix.anid.app.employees;

public class TeamsChangedEvent {
}
