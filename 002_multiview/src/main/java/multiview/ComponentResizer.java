/*
 * A mouse handler that resizes a component by dragging its edges or corners. Moving the mouse
 * within edgeInsets of a border picks a direction bit mask and shows the matching resize cursor. A
 * press with a non-zero direction stores the screen press point and the original bounds. Each drag
 * then recomputes the bounds from those originals, snapping to stepSize and clamping between the
 * minimum size and the screen's or parent's available space. After each resize the owning
 * DeviceFrame updates its normalized bounds. addComponents must run before events arrive, because
 * the handlers cast owner to DeviceFrame.
 */
package multiview;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public final class ComponentResizer extends MouseAdapter {

    /**
     * The minimum size must be at least the sum of the opposite drag insets. The default 5-pixel
     * insets add up to exactly 10, so the checks pass.
     */
    private static final Dimension DEFAULT_MINIMUM_SIZE = new Dimension(10, 10);
    private static final Dimension DEFAULT_MAXIMUM_SIZE
            = new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);

    /**
     * Shared by all instances; each constructor refills it with the same entries.
     */
    private static Map<Integer, Integer> cursorByDirection = new HashMap<Integer, Integer>();

    private Insets edgeInsets;
    private Dimension stepSize;

    /**
     * Set by mouseMoved and read by mousePressed and mouseDragged. While the button is held Swing
     * delivers mouseDragged instead of mouseMoved, so the direction stays fixed for a whole drag.
     */
    private int direction;
    /**
     * Single bits, so a corner is the sum of its two edges; for example NORTH | WEST is 3.
     */
    protected static final int NORTH = 1;
    protected static final int WEST = 2;
    protected static final int SOUTH = 4;
    protected static final int EAST = 8;

    private Cursor savedCursor;
    private boolean resizing;
    private Rectangle bounds;
    private Point pressPoint;
    private boolean savedAutoscroll;

    private Dimension minimumSize;
    private Dimension maximumSize;

    private Component owner;

    /**
     * Uses 5-pixel drag insets and a step of 1, and attaches to no component yet.
     */
    public ComponentResizer() {
        this(new Insets(5, 5, 5, 5), new Dimension(1, 1));
    }

    private ComponentResizer(Insets dragInsets, Dimension stepSize,
            Component... components) {
        cursorByDirection.put(NORTH, Cursor.N_RESIZE_CURSOR);
        cursorByDirection.put(WEST, Cursor.W_RESIZE_CURSOR);
        cursorByDirection.put(SOUTH, Cursor.S_RESIZE_CURSOR);
        cursorByDirection.put(EAST, Cursor.E_RESIZE_CURSOR);
        cursorByDirection.put(NORTH | WEST, Cursor.NW_RESIZE_CURSOR);
        cursorByDirection.put(NORTH | EAST, Cursor.NE_RESIZE_CURSOR);
        cursorByDirection.put(SOUTH | WEST, Cursor.SW_RESIZE_CURSOR);
        cursorByDirection.put(SOUTH | EAST, Cursor.SE_RESIZE_CURSOR);
        this.minimumSize = DEFAULT_MINIMUM_SIZE;
        this.maximumSize = DEFAULT_MAXIMUM_SIZE;

        int minimumWidth = this.minimumSize.width;
        if (minimumWidth < (dragInsets.left + dragInsets.right)) {
            throw new IllegalArgumentException(
                    "Minimum size cannot be less than drag insets");
        }

        int minimumHeight = this.minimumSize.height;
        if (minimumHeight < (dragInsets.top + dragInsets.bottom)) {
            throw new IllegalArgumentException(
                    "Minimum size cannot be less than drag insets");
        }

        this.edgeInsets = dragInsets;
        this.stepSize = stepSize;

        addComponents(components);
    }

    public final void addComponents(Component... components) {
        for (Component component : components) {
            component.addMouseListener(this);
            component.addMouseMotionListener(this);
            // Owner becomes the last component passed, so with several components every handler
            // casts that one.
            this.owner = component;
        }
    }

    @Override
    public final void mouseMoved(final MouseEvent e) {
        if (!((DeviceFrame) owner).viewer.moveAndResize) {
            return;
        }
        final Component source = e.getComponent();
        final Point location = e.getPoint();
        direction = 0;
        // For example, with a width of 200 and insets of 5, x < 5 is WEST and x > 194 is EAST. A
        // point that is both near the top and near the left gives 3, which maps to the NW resize
        // cursor.
        if (location.x < edgeInsets.left) {
            direction += WEST;
        }
        if (location.x > source.getWidth() - edgeInsets.right - 1) {
            direction += EAST;
        }
        if (location.y < edgeInsets.top) {
            direction += NORTH;
        }
        if (location.y > source.getHeight() - edgeInsets.bottom - 1) {
            direction += SOUTH;
        }
        if (direction == 0) {
            // Restores the cursor saved in mouseEntered once the pointer leaves the edge zone.
            source.setCursor(savedCursor);
        } else {
            source.setCursor(Cursor.getPredefinedCursor(cursorByDirection.get(direction)));
        }
    }

    @Override
    public final void mouseEntered(final MouseEvent e) {
        // Skipped during a resize so the resize cursor is not saved as the one to restore.
        if (!resizing) {
            savedCursor = e.getComponent().getCursor();
        }
    }

    @Override
    public final void mouseExited(final MouseEvent e) {
        if (!resizing) {
            e.getComponent().setCursor(savedCursor);
        }
    }

    @Override
    public final void mousePressed(MouseEvent me) {
        // A press outside the edge zone leaves resizing false, so the drags that follow are
        // ignored.
        if (direction == 0) {
            return;
        }
        resizing = true;
        Component source = me.getComponent();
        pressPoint = me.getPoint();
        // Uses screen coordinates because moving the west or north edge shifts the component's own
        // coordinate space during the drag.
        SwingUtilities.convertPointToScreen(pressPoint, source);
        // Snapshot of the starting bounds; every drag is computed from this snapshot, not added to
        // the previous drag.
        bounds = source.getBounds();
        if (source instanceof JComponent) {
            JComponent jc = (JComponent) source;
            savedAutoscroll = jc.getAutoscrolls();
            jc.setAutoscrolls(false);
        }
    }

    @Override
    public final void mouseReleased(final MouseEvent e) {
        resizing = false;
        final Component source = e.getComponent();
        source.setCursor(savedCursor);
        if (source instanceof JComponent) {
            final JComponent jc = (JComponent) source;
            jc.setAutoscrolls(savedAutoscroll);
        }
    }

    @Override
    public final void mouseDragged(final MouseEvent me) {
        if (!((DeviceFrame) owner).viewer.moveAndResize) {
            return;
        }
        if (!resizing) {
            return;
        }
        final Component source = me.getComponent();
        final Point dragPoint = me.getPoint();
        SwingUtilities.convertPointToScreen(dragPoint, source);

        final int left = bounds.x;
        final int top = bounds.y;
        final int width = bounds.width;
        final int height = bounds.height;

        int newLeft = left;
        int newTop = top;
        int newWidth = width;
        int newHeight = height;

        if (WEST == (direction & WEST)) {
            // For WEST the delta is press minus drag, so moving left grows the width. The upper
            // limit of width + left keeps the new left edge at or above 0. For example, left 100
            // and width 300 allow at most 400, which gives a newLeft of 0.
            final int snappedDiff = snapDelta(pressPoint.x, dragPoint.x, stepSize.width);
            int widthUpperLimit = width + left;
            widthUpperLimit = Math.min(widthUpperLimit, maximumSize.width);
            final int finalDiff = clampDelta(snappedDiff, stepSize.width, width,
                    minimumSize.width, widthUpperLimit);
            newLeft = left - finalDiff;
            newWidth = width + finalDiff;
        }
        if (NORTH == (direction & NORTH)) {
            final int snappedDiff = snapDelta(pressPoint.y, dragPoint.y, stepSize.height);
            int heightUpperLimit = height + top;
            heightUpperLimit = Math.min(heightUpperLimit, maximumSize.height);
            final int finalDiff = clampDelta(snappedDiff, stepSize.height, height,
                    minimumSize.height, heightUpperLimit);
            newTop = top - finalDiff;
            newHeight = height + finalDiff;
        }
        // East uses newLeft and newWidth, so the right edge is limited by the space remaining
        // after any west change. The limit of maxBounds.width - newLeft keeps the right edge
        // inside the available area.
        if (EAST == (direction & EAST)) {
            final int snappedDiff = snapDelta(dragPoint.x, pressPoint.x, stepSize.width);
            final Dimension maxBounds = getMaxBounds(source);
            int widthUpperLimit = maxBounds.width - newLeft;
            widthUpperLimit = Math.min(widthUpperLimit, maximumSize.width);
            final int finalDiff = clampDelta(snappedDiff, stepSize.width, newWidth,
                    minimumSize.width, widthUpperLimit);
            newWidth = newWidth + finalDiff;
        }
        if (SOUTH == (direction & SOUTH)) {
            final int snappedDiff = snapDelta(dragPoint.y, pressPoint.y, stepSize.height);
            final Dimension maxBounds = getMaxBounds(source);
            int heightUpperLimit = maxBounds.height - newTop;
            heightUpperLimit = Math.min(heightUpperLimit, maximumSize.height);
            final int finalDiff = clampDelta(snappedDiff, stepSize.height, newHeight,
                    minimumSize.height, heightUpperLimit);
            newHeight = newHeight + finalDiff;
        }

        // validate lays out the resized component's children again.
        source.setBounds(newLeft, newTop, newWidth, newHeight);
        source.validate();
        ((DeviceFrame) owner).updateNormalizedBounds();
    }

    // Rounds the distance to the nearest multiple of the step size.
    private static int snapDelta(final int location, final int offset, final int stepSize) {
        // Rounds half away from zero: with step 10, 14 becomes 10, 16 becomes 20 and -16 becomes
        // -20.
        int delta = location - offset;
        final int midwayStep = stepSize / 2;
        delta += delta < 0 ? -midwayStep : midwayStep;
        delta = (delta / stepSize)
                * stepSize;
        return delta;
    }

    // Steps the change back until the resulting size lies within the limits.
    private static int clampDelta(int delta, final int stepSize, final int size,
            final int lowerLimit, final int upperLimit) {
        // Moves the delta in whole steps until size + delta lies between the limits. For example,
        // size 50, delta -45 and lower limit 10 with step 1 give -40. Size 50, delta 400 and upper
        // limit 300 give 250.
        while (size + delta < lowerLimit) {
            delta += stepSize;
        }
        while (size + delta > upperLimit) {
            delta -= stepSize;
        }
        return delta;
    }

    /**
     * A Window is bounded by the local graphics environment's maximum window bounds; any other
     * component is bounded by its parent's size.
     */
    private static Dimension getMaxBounds(final Component source) {
        if (source instanceof Window) {
            final Rectangle bounds = GraphicsEnvironment.getLocalGraphicsEnvironment().
                    getMaximumWindowBounds();
            return new Dimension(bounds.width, bounds.height);
        } else {
            return source.getParent().getSize();
        }
    }
}
