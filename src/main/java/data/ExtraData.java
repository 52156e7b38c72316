package data;

/**
 * Extra data that can accompany a fingerprint template.
 */
public class ExtraData {
}
