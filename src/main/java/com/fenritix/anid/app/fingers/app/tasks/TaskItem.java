package com.fenritix.anid.app.fingers.app.tasks;

import android.graphics.Color;

public class TaskItem {
    private int color;
    private String name;

    /**
     * Constructor. If no color is provided on the text, the default color is used.
     * @param text The line of text, optionally with a color after a "#"
     * @param defaultColor The default text color to use if none is provided.
     */
    public TaskItem(String text, int defaultColor) {
        int colorDecl = text.lastIndexOf("#");

        color = defaultColor;

        if (colorDecl > 0 && colorDecl < text.length()) {
            name = text.substring(0, colorDecl); // Any space between is trimmed below
            String colorStr = text.substring(colorDecl).trim();
            try {
                color = Color.parseColor(colorStr);
            } catch(IllegalArgumentException ie) {
                // The text after the "#" might be a color name
                if (colorStr.length() > 1) {
                    try {
                        color = Color.parseColor(colorStr.substring(1));
                    } catch(IllegalArgumentException ie2) {
                        // keep old color
                    }
                }
            }
        } else {
            name = text;
        }

        name = name.trim();
    }

    public int getColor() {
        return color;
    }

    public String getName() {
        return name;
    }
}
