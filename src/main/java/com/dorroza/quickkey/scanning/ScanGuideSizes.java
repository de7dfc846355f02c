package com.dorroza.quickkey.scanning;

/**
 * Sizes are in preview pixels, rounded down.
 */
public class ScanGuideSizes {
    
    // Padding kept on each side of the guide, in form image pixels.
    private static final int WIDE_ASPECT_RATIO_GUIDE_PADDING = 40;
    // Padding used when the ticket's aspect ratio equals the maximum.
    private static final int SKINNY_ASPECT_RATIO_GUIDE_PADDING = 40;
    // Height / width aspect ratio beyond which a ticket counts as extreme.
    private static final float MAXIMUM_WIDE_FORMAT_ASPECT_RATIO = 2f;

    private int mGuideWidth;
    private int mGuideHeight;

    /**
     * Computes a guide of the ticket's aspect ratio that fits inside the padded form
     * image, scaled down to the preview size.
     */
    public ScanGuideSizes(int previewWidth, int previewHeight,
                          int formOriginalImageWidth, int formOriginalImageHeight,
                          ScanTicketType ticketType) {

        // Size of the scaled down preview
        float previewImageScaleFactor = Math.min(
            (float) previewWidth / formOriginalImageWidth,
            (float) previewHeight / formOriginalImageHeight);

        float guideWidth;
        float guideHeight;

        // The official physical size of the form, as used by QuickKey
        int ticketWidth = ticketWidthForType(ticketType);
        int ticketHeight = ticketHeightForType(ticketType);

        // For types with no size, both dimensions are 0 and the guide sizes become NaN. The int
        // cast at the end turns NaN into 0, giving a 0x0 guide.
        float aspectRatio = (float) ticketHeight / ticketWidth;
        boolean extremeAspectRatio = (aspectRatio > MAXIMUM_WIDE_FORMAT_ASPECT_RATIO);
        boolean skinnyAspectRatio = (aspectRatio == MAXIMUM_WIDE_FORMAT_ASPECT_RATIO);

        int guidePadding = WIDE_ASPECT_RATIO_GUIDE_PADDING;

        if (skinnyAspectRatio) {
            guidePadding = SKINNY_ASPECT_RATIO_GUIDE_PADDING;
        }

        // E.g. a form image 1000 wide leaves 1000 - 2 * 40 = 920.
        float availableWidth = (float) formOriginalImageWidth - 2 * guidePadding;
        float horizontalGuideSize = availableWidth / ticketWidth;
        float verticalGuideSize = ((float) formOriginalImageHeight - 2 * guidePadding) / ticketHeight;

        // Fits to the height when the resulting width still fits, otherwise to the width. E.g. a
        // 1000x1500 form and a 400x852 ticket give 1420 / 852 ≈ 1.667; 1.667 * 400 ≈ 667 fits in
        // 920, so the guide is about 667x1420 before preview scaling.
        if (verticalGuideSize * ticketWidth <= availableWidth) {
            // The preview scale is the smaller axis ratio, so the guide fits both ways. E.g. a
            // 1280x720 preview and a 1000x1500 form give min(1.28, 0.48) = 0.48.
            guideWidth = verticalGuideSize * ticketWidth * previewImageScaleFactor;
            guideHeight = verticalGuideSize * ticketHeight * previewImageScaleFactor;
        } else {
            guideWidth = ticketWidth * horizontalGuideSize * previewImageScaleFactor;
            guideHeight = horizontalGuideSize * ticketHeight * previewImageScaleFactor;
        }

        // Rounding down keeps the guide within the computed size.
        mGuideWidth = (int) Math.floor(guideWidth);
        mGuideHeight = (int) Math.floor(guideHeight);
    }

    public int getGuideWidth() {
        return mGuideWidth;
    }

    public int getGuideHeight() {
        return mGuideHeight;
    }

    // In pixel units
    private int ticketWidthForType(ScanTicketType ticketType) {
        switch (ticketType) {
        case TicketTypeFourDigitIDBaseTen:
            return 416;
        case TicketTypeNewFourDigitID10Questions:
        case TicketTypeNewFourDigitID30Questions:
        case TicketTypeNewFourDigitID60Questions:
            return 400;
        case TicketTypeGriddedResponse5Questions:
            return 400;
        case TicketTypeNewFourDigitID100Questions:
            return 400;
        default:
            return 0;
        }
    }

    // In pixel units
    private int ticketHeightForType(ScanTicketType ticketType) {
        switch (ticketType) {
        case TicketTypeFourDigitIDBaseTen:
            return 698;
        case TicketTypeNewFourDigitID10Questions:
            return 428;
        case TicketTypeNewFourDigitID30Questions:
            return 852;
        case TicketTypeNewFourDigitID60Questions:
            return 915;
        case TicketTypeGriddedResponse5Questions:
            return 700;
        case TicketTypeNewFourDigitID100Questions:
            return 724;
        default:
            return 0;
        }
    }

}
