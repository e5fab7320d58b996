/*
 * Base for frames without an optional byte: format, source, service and payload go straight to
 * CommandFrame, which still sets the target.
 */
package app.frames.extended;

import app.frames.CommandFrame;

public abstract class ExtendedFrame extends CommandFrame {
    public ExtendedFrame(byte format, byte source, byte service, byte[] payload) {
        super(format, source, service, null, payload);
    }
}
