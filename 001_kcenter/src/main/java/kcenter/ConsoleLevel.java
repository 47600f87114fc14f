/*
 * Defines two logging levels just above INFO for text captured from standard out and standard
 * error.
 */
package kcenter;

import java.io.InvalidObjectException;
import java.util.logging.Level;

final class ConsoleLevel extends Level {

    public static Level STDOUT_LEVEL = new ConsoleLevel("STDOUT", Level.INFO.intValue() + 53);

    public static Level STDERR_LEVEL = new ConsoleLevel("STDERR", Level.INFO.intValue() + 54);

    private ConsoleLevel(String name, int level) {
        super(name, level);
    }

    /**
     * Deserialization would otherwise make new Level objects; this maps the read value back to the
     * shared instance by its integer value and rejects any other value.
     */
    protected Object readResolve() throws InvalidObjectException {
        if (this.intValue() == STDOUT_LEVEL.intValue()) {
            return STDOUT_LEVEL;
        } else if (this.intValue() == STDERR_LEVEL.intValue()) {
            return STDERR_LEVEL;
        } else {
            throw new InvalidObjectException("Unknown instance :" + this);
        }
    }
}
