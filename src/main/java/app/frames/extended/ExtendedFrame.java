package app.frames.extended;

import app.frames.CommandFrame;

public abstract class ExtendedFrame extends CommandFrame {
    public ExtendedFrame(byte cla, byte p1, byte p2, byte[] payload) {
        super(cla, p1, p2, (Byte) null, payload);
    }
}
