/*
 * Base for objects keyed by a long id, zero until set; setId returns this so calls can be chained.
 */
package app.model;

public abstract class LongKeyed {

    private long id;

    public long getId() {
        return id;
    }

    public LongKeyed setId(long id) {
        this.id = id;
        return this;
    }
}
