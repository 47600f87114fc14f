package kcenter;

/**
 * An item of a SelectableList: a text and its check mark.
 */
final class SelectableItem {

    final String text;
    private boolean selected;

    SelectableItem(String text) {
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
