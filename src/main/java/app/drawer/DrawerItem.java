/*
 * Describes one drawer entry: a string resource id for the name, an optional icon and counter
 * color, and a header flag fixed by the constructor used. Only the counter can change after
 * construction.
 */
package app.drawer;

public class DrawerItem {

    private final int name;
    private final Integer iconResId;
    private Integer counter;
    private final Integer counterColorResId;
    private final boolean header;

    /**
     * Item row; iconResId may be null for no icon, and the counter starts null.
     */
    public DrawerItem(int name, Integer iconResId, Integer counterColorResId) {
        this.name = name;
        this.iconResId = iconResId;
        this.counterColorResId = counterColorResId;
        header = false;
    }

    /**
     * Header row, with no icon or counter color.
     */
    public DrawerItem(int name) {
        this.name = name;
        iconResId = null;
        counterColorResId = null;
        header = true;
    }

    public Integer getCounter() {
        return counter;
    }

    public Integer getCounterColorResId() {
        return counterColorResId;
    }

    public Integer getIconResId() {
        return iconResId;
    }

    public int getName() {
        return name;
    }

    public boolean isHeader() {
        return header;
    }

    public void setCounter(Integer counter) {
        this.counter = counter;
    }
}
