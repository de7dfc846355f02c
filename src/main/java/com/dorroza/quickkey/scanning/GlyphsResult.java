package com.dorroza.quickkey.scanning;

import java.util.List;

/**
 * One ticket-type glyph read from a frame: its value (the ticket type code 0..4, or -1 when
 * unreadable), the way the ticket is turned, and its outline as {x, y} points in frame pixels.
 */
public class GlyphsResult {

    public enum TicketOrientation {
        Unknown,
        Up,
        Right,
        Down,
        Left
    }

    public int value;
    public TicketOrientation orientation;
    public List<Double[]> corners;

    public GlyphsResult(int value, TicketOrientation orientation, List<Double[]> corners) {
        this.value = value;
        this.orientation = orientation;
        this.corners = corners;
    }
}
