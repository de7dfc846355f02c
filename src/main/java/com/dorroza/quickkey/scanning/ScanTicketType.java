package com.dorroza.quickkey.scanning;

/**
 * Enumeration of our different singular scan ticket types.  Note that Undetermined us used in cases where we are currently parsing a ticket and it's not yet decided to be one of the types below or
 * that the ticket failed to be composed
 *
 */
public enum ScanTicketType {
    /**
     * Every non-zero value is a distinct power of two, so a set of types fits in one int as bit
     * flags. 0 stands for Undetermined.
     */
    TicketTypeTicketUndetermined(0),
    TicketTypeFourDigitID(1),
    TicketTypeFourDigitIDBaseTen(2),
    TicketTypeNewFourDigitID10Questions(32),
    TicketTypeNewFourDigitID30Questions(64),
    TicketTypeNewFourDigitID60Questions(128),
    TicketTypeGriddedResponse5Questions(256),
    TicketTypeNewFourDigitID100Questions(512);

    public int value;
    private ScanTicketType(int v) {
        value = v;
    }
}
