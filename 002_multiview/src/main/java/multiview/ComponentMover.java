/*
 * A mouse handler that drags a component, or an owner component in its place, in step-size
 * increments while keeping it inside the available area. A press inside the edge-inset rectangle
 * records the screen press point and the destination's origin, then adds this handler as a motion
 * listener. Each drag snaps the offset to the step, clamps the location to the screen's maximum
 * window bounds or the parent's size, and moves the destination. The DeviceFrame then updates its
 * normalized bounds. Release removes the motion listener and restores the cursor and autoscroll
 * setting. Drags are ignored unless the owner's viewer has moveAndResize set.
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

import javax.swing.JComponent;

public final class ComponentMover extends MouseAdapter {

    /**
     * Zero insets make the whole component a valid place to start a drag.
     */
    private Insets edgeInsets = new Insets(0, 0, 0, 0);
    /**
     * A 1x1 step means the location follows the mouse pixel by pixel with no snapping.
     */
    private Dimension stepSize = new Dimension(1, 1);
    private Insets boundsInsets = new Insets(0, 0, 0, 0);
    private boolean changeCursor = true;
    private Component owner;
    private Component destination;
    private Component source;
    private Point pressPoint;
    private Point originPoint;
    private Cursor savedCursor;
    private boolean savedAutoscroll;
    private boolean dragging;

    public ComponentMover() {
    }

    /**
     * Dragging any of the given components moves the owner rather than the component itself.
     */
    public ComponentMover(final Component owner, final Component... components) {
        this.owner = owner;
        attachListeners(components);
    }

    private void attachListeners(final Component... components) {
        for (final Component component : components) {
            component.addMouseListener(this);
        }
    }

    @Override
    public final void mousePressed(final MouseEvent me) {
        this.source = me.getComponent();
        final int nWidth = source.getSize().width - (edgeInsets.left + edgeInsets.right);
        final int nHeight = source.getSize().height - (edgeInsets.top + edgeInsets.bottom);
        final Rectangle r = new Rectangle(edgeInsets.left, edgeInsets.top, nWidth, nHeight);
        if (r.contains(me.getPoint())) {
            registerComponent(me);
            changeCursor(Cursor.MOVE_CURSOR);
            setAutoscrolls(false);
        }
    }

    @Override
    public final void mouseDragged(final MouseEvent me) {
        // This is checked on every drag event, so clearing the flag mid-drag freezes the component
        // where it is.
        if (!((DeviceFrame) owner).viewer.moveAndResize) {
            return;
        }
        final Point dragPoint = me.getLocationOnScreen();

        final int xDiff = snapDelta(dragPoint.x, pressPoint.x, stepSize.width);
        final int yDiff = snapDelta(dragPoint.y, pressPoint.y, stepSize.height);
        int xLoc = originPoint.x + xDiff;
        int yLoc = originPoint.y + yDiff;
        final Dimension maxBounds;
        if (destination instanceof Window) {
            final Rectangle bounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
            maxBounds = new Dimension(bounds.width, bounds.height);
        } else {
            maxBounds = destination.getParent().getSize();
        }

        // These loops shift the location by whole steps until it lies inside the bounds, keeping
        // it on the step grid. For example, with step 1 and a left bound of 0, an xLoc of -7
        // becomes 0.
        while (xLoc < boundsInsets.left) {
            xLoc += stepSize.width;
        }
        while (yLoc < boundsInsets.top) {
            yLoc += stepSize.height;
        }
        while (xLoc + destination.getSize().width + boundsInsets.right > maxBounds.width) {
            xLoc -= stepSize.width;
        }
        while (yLoc + destination.getSize().height + boundsInsets.bottom > maxBounds.height) {
            yLoc -= stepSize.height;
        }
        destination.setLocation(xLoc, yLoc);
        ((DeviceFrame) destination).updateNormalizedBounds();
    }

    // Rounds the distance to the nearest multiple of the step size.
    private static int snapDelta(final int location, final int offset, final int stepSize) {
        // Integer division truncates toward zero, so half a step is added with the delta's sign
        // first. With step 10: 14 becomes 10, 16 becomes 20 and -16 becomes -20. With step 1, half
        // a step is 0 and the delta is unchanged.
        int delta = location - offset;
        final int midwayStep = stepSize / 2;
        delta += delta < 0 ? -midwayStep : midwayStep;
        delta = (delta / stepSize) * stepSize;
        return delta;
    }

    /**
     * The motion listener is attached only after a valid press, so mouseDragged runs only while a
     * drag is active.
     */
    private void registerComponent(final MouseEvent me) {
        this.source.addMouseMotionListener(this);
        dragging = true;
        destination = owner != null ? owner : source;
        pressPoint = me.getLocationOnScreen();
        // The origin is in parent coordinates and the press point is in screen coordinates. Only
        // the difference between two screen points is added to the origin, so the mixed coordinate
        // spaces do not matter.
        originPoint = destination.getLocation();
    }

    private void changeCursor(final int type) {
        if (changeCursor) {
            // Saves the cursor so that mouseReleased can restore it.
            savedCursor = source.getCursor();
            source.setCursor(Cursor.getPredefinedCursor(type));
        }
    }

    private void setAutoscrolls(final boolean autoscrolls) {
        if (destination instanceof JComponent) {
            final JComponent jc = (JComponent) destination;
            // Saves the current value so release can restore it. Disabling autoscroll stops Swing
            // generating synthetic drag events while the pointer is outside the component.
            savedAutoscroll = jc.getAutoscrolls();
            jc.setAutoscrolls(autoscrolls);
        }
    }

    @Override
    public final void mouseReleased(final MouseEvent me) {
        // A release with no active drag is ignored, so state from an earlier drag is not restored
        // twice.
        if (!dragging) {
            return;
        }
        source.removeMouseMotionListener(this);
        dragging = false;
        if (changeCursor) {
            source.setCursor(savedCursor);
        }
        if (destination instanceof JComponent) {
            ((JComponent) destination).setAutoscrolls(savedAutoscroll);
        }
    }
}
