/*
 * Holds an integer rectangle as its left and top edges plus width and height, and caches the right
 * and bottom edges so that right == x + width and bottom == y + height after every constructor and
 * setter. The edge setters move one side while the opposite side stays put, and expandToInclude
 * uses them to grow the box until a grid point lies in its half-open area.
 */
package app.grid;

public final class Box {
    public int right;
    public int bottom;
    public int x;
    public int y;
    public int width;
    public int height;

    private void updateRight() {
        this.right = this.x + this.width;
    }

    private void updateBottom() {
        this.bottom = this.y + this.height;
    }

    public void setBounds(int x1, int y1, int x2, int y2) {
        this.x = x1;
        this.y = y1;
        this.right = x2;
        this.bottom = y2;
        this.width = x2 - x1;
        this.height = y2 - y1;
    }

    /**
     * Moves the left edge to n and keeps the right edge fixed: with x=2 and width=5 (right 7),
     * setX(4) gives width 3, x 4 and right 7.
     */
    public void setX(int n) {
        this.width += this.x - n;
        this.x = n;
        this.updateRight();
    }

    public void setY(int n) {
        this.height += this.y - n;
        this.y = n;
        this.updateBottom();
    }

    /**
     * n is an absolute right-edge coordinate, not a length: with x=4, setWidth(10) gives width 6
     * and right 10.
     */
    public void setWidth(int n) {
        this.width = n - this.x;
        this.updateRight();
    }

    public void setHeight(int n) {
        this.height = n - this.y;
        this.updateBottom();
    }

    public int centerX() {
        return (this.right + this.x) / 2;
    }

    public int centerY() {
        return (this.y + this.bottom) / 2;
    }

    public int area() {
        return this.width * this.height;
    }

    public Box() {
    }

    public Box(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.updateRight();
        this.updateBottom();
    }

    public Box(Size size) {
        this.x = 0;
        this.y = 0;
        this.width = size.width;
        this.height = size.height;
        this.updateRight();
        this.updateBottom();
    }

    /**
     * Half-open test: points on the right or bottom edge fall outside, so a 3-wide box at x=0
     * contains columns 0 to 2.
     */
    public boolean contains(int x, int y) {
        return x >= this.x && y >= this.y && x < this.right && y < this.bottom;
    }

    /**
     * A null point is treated as (0,0). For a point at col 9 and a box with right 9, setWidth(10)
     * moves the right edge to 10 so col 9 falls inside.
     */
    public void expandToInclude(Point point) {
        if (point == null) {
            point = new Point(0, 0);
        }
        if (this.x > point.col) {
            this.setX(point.col);
        }
        if (this.right <= point.col) {
            this.setWidth(point.col + 1);
        }
        if (this.y > point.row) {
            this.setY(point.row);
        }
        if (this.bottom <= point.row) {
            this.setHeight(point.row + 1);
        }
    }
}
