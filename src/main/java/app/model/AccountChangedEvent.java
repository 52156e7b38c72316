package app.model;

/**
 * Posted when a sync brings a new version of the account.
 */
public class AccountChangedEvent {}
