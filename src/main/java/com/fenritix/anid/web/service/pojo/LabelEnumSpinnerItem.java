package com.fenritix.anid.web.service.pojo;

/**
 * Wraps an enum to include a label and an overridden toString()
 * Used by Spinner
 *
 * @param <E> Enumeration type
 */
public class LabelEnumSpinnerItem<E extends LabelledEnum> {
    private E item;

    /**
     * The item is stored as given; toString() calls getLabel() on it, so it must be non-null by
     * then.
     */
    public LabelEnumSpinnerItem(E item) {
        this.item = item;
    }

    public E getItem() {
        return item;
    }

    @Override
    public String toString() {
        return item.getLabel();
    }

}
