/*
 * Pairs a fixed label with a mutable selection flag; setSelected is the only way the choice
 * changes, and isSelected is what a row must read back when it is drawn again.
 */
package org.brirelia.transport;

/**
 * One entry of the multi-select transport spinner (TransportTypesAdapter): its label and whether
 * it is chosen. The selection lives here, not in the row's checkbox, so it survives recycling.
 */
public class TransportType {

    private final String text;
    private boolean selected;

    public TransportType(String text, boolean selected) {
        this.text = text;
        this.selected = selected;
    }

    public String getText() {
        return text;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
