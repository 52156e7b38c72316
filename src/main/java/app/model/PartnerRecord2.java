/*
 * Concrete long-keyed record type that adds nothing beyond the inherited id.
 */
package app.model;

public class PartnerRecord2 extends LongKeyedRecord {
}
