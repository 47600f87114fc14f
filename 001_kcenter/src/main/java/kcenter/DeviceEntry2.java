package kcenter;

/**
 * An item of a SelectableList: a text and its check mark.
 */
final class DeviceEntry2 {

    final String text;
    private boolean selected;

    DeviceEntry2(String text) {
        this.text = text;
    }

    final void setSelected(boolean selected) {
        this.selected = selected;
    }

    final boolean isSelected() {
        return selected;
    }

    @Override
    public final String toString() {
        return text;
    }
}
