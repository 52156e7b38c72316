/*
 * Concrete long-keyed uid type that adds nothing beyond the inherited id.
 */
package app.model;

public class PartnerUid extends LongKeyedUid {
}
