package kcenter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Collects written bytes and turns each flush into one log record.
 */
final class LoggingOutputStream extends ByteArrayOutputStream {

    private String lineSeparator;

    private Logger logger;
    private Level level;

    /**
     * Constructor
     *
     * @param logger is the Logger that receives this output
     * @param level is the Level that will be used when logging this output
     */
    public LoggingOutputStream(Logger logger, Level level) {
        super();
        this.logger = logger;
        this.level = level;
        lineSeparator = System.getProperty("line.separator");
    }

    /**
     * upon flush() write the existing contents of the OutputStream to the
     * logger as a log record.
     *
     * @throws java.io.IOException in case of error
     */
    @Override
    public final void flush() throws IOException {

        String record;
        // Reading and resetting under one lock keeps writes from landing between the two steps and
        // being lost.
        synchronized (this) {
            super.flush();
            // Bytes are decoded with the platform default charset.
            record = this.toString();
            super.reset();
        }

        // A flush holding only a line separator, such as the one println sends, would log an empty
        // line.
        if (record.length() == 0 || record.equals(lineSeparator)) {
            // avoid empty records
            return;
        }

        // Empty class and method names are given, so no caller is inferred for the record.
        logger.logp(level, "", "", record);
    }
}
