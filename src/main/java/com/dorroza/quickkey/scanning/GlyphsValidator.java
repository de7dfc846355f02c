package com.dorroza.quickkey.scanning;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to store the result of a scan
 *
 */
public class GlyphsValidator {

    /**
     * The getters hand out these lists themselves, so whatever a caller adds through them is seen
     * by validateGlyphs and by drawing.
     */
    private List<GlyphsResult> glyphs;
    private List<Double[]> boundingBoxPoints;
    private double boundingBoxArea;
    private int scaledImageHeight;
    private int scaledImageWidth;

    private boolean isSetupScreenPerspective = false;
    private boolean bFoundGlyphs = false;
    private double offsetX;
    private double ratioX;
    private double ratioY;

    public GlyphsValidator(int scaledImageWidth, int scaledImageHeight, double boundingBoxArea) {
        this.glyphs = new ArrayList<GlyphsResult>();
        this.boundingBoxPoints = new ArrayList<Double[]>();
        this.boundingBoxArea = boundingBoxArea;
        this.scaledImageWidth = scaledImageWidth;
        this.scaledImageHeight = scaledImageHeight;
    }

    public List<GlyphsResult> getGlyphResults() {
        return glyphs;
    }

    public List<Double[]> getBoundingBoxPoints() {
        return boundingBoxPoints;
    }

    public double getBoundingBoxArea() {
        return boundingBoxArea;
    }

    public int getScaledImageWidth() {
        return scaledImageWidth;
    }

    public int getScaledImageHeight() {
        return scaledImageHeight;
    }

    public void addGlyphsResult(GlyphsResult gResult) {
        glyphs.add(gResult);
    }

    public void addBoundingBoxPoint(double x, double y) {
        boundingBoxPoints.add(new Double[] { x, y });
    }

    public boolean isFoundGlyphs() {
        return bFoundGlyphs;
    }

    /**
     * A glyph whose value is -1 is unreadable and is exempt; every other glyph needs a known
     * orientation. An empty list passes.
     */
    private boolean validateOrientation() {
        for (GlyphsResult r:glyphs) {
            if (r.value != -1 && r.orientation == GlyphsResult.TicketOrientation.Unknown) return false;
        }

        return true;
    }

    /**
     * process glyphs to check if we found enough from the result.
     */
    private boolean processGlyphs() {
        // Exactly two results count as found; one or three do not.
        return getGlyphResults().size() == 2;
    }

    /**
     * Glyph values 0 to 4 map to ticket types and any other value maps to Undetermined. If the
     * list is empty or every value is -1, the result is Undetermined.
     */
    public ScanTicketType getTicketType() {
        ScanTicketType type = ScanTicketType.TicketTypeTicketUndetermined;
        // go through the different glyph results, and if they are the same, considered that ticket type.  If different, get out
        for (GlyphsResult r:glyphs) {
            if (r.value == -1) {
                continue; // ignore unreadable results
            }
            ScanTicketType glyphType;
            glyphType = (r.value == 0)
                    ? ScanTicketType.TicketTypeNewFourDigitID10Questions : (r.value == 1)
                    ? ScanTicketType.TicketTypeNewFourDigitID30Questions : (r.value == 2)
                    ? ScanTicketType.TicketTypeNewFourDigitID60Questions : (r.value == 3)
                    ? ScanTicketType.TicketTypeNewFourDigitID100Questions : (r.value == 4)
                    ? ScanTicketType.TicketTypeGriddedResponse5Questions : ScanTicketType.TicketTypeTicketUndetermined;

            // On the first readable glyph that disagrees, the loop stops and the type from the
            // earlier glyphs is kept.
            if (type != ScanTicketType.TicketTypeTicketUndetermined && glyphType != type) {
                break;
            }
            type = glyphType;
        }

        return type;
    }

    /**
     * Returns true/false on whether the glyphs were properly read
     */
    public boolean validateGlyphs() {
        if (glyphs.size() == 0) {
            return false;
        }

        if (getTicketType() == ScanTicketType.TicketTypeTicketUndetermined) {
            return false;
        }

        if (!validateOrientation()) {
            return false;
        }

        // once the screen perspective is set up, the glyphs must have been found
        if(isSetupScreenPerspective && !bFoundGlyphs) {
            return false;
        }

        // TODO:  This isn't a perfect test, but it will do... maybe should check for rectangle shape or similar?
        return boundingBoxPoints.size() == 4;
    }

    /**
     * Setup our perspective for mapping image points onto the screen
     */
    public void setupScreenPerspective(int screenWidth, int screenHeight) {
        // Set before processGlyphs runs, so from now on validateGlyphs also requires bFoundGlyphs.
        isSetupScreenPerspective = true;

        // Centres horizontally, e.g. a 1080x1920 screen gives (1920 - 1080) / 2 = 420.
        offsetX = (screenHeight - screenWidth) / 2;
        // E.g. a screen 1080 wide and a scaled image 540 wide give ratioX 2.0.
        ratioX = (float) screenWidth / (float) scaledImageWidth;
        // The scaledImageHeight terms cancel, so ratioY equals screenWidth / scaledImageWidth and
        // both axes share one scale.
        ratioY = ((double) scaledImageHeight / (double) scaledImageWidth) * (double) screenWidth / (double)scaledImageHeight;

        // calc whether we found our glyphs based on a scaled perspective
        bFoundGlyphs = processGlyphs();
    }


    /**
     * Takes the point coming out of processing and converts to screen perspective
     */
    public Double[] convertImagePointToScreenPoint(Double[] point) {
        // Until setupScreenPerspective has been called, every point maps to (0, 0).
        if (!isSetupScreenPerspective) return new Double[] { 0.0, 0.0 };
        // Only x is shifted by offsetX; y is scaled alone. The point needs at least two entries.
        return new Double[] {point[0] * ratioX + offsetX,
                point[1] * ratioY,
        };
    }

}
