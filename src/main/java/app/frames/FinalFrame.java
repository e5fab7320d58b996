/*
 * Adds isFinal to Frame; ConfigFrame, ResultFrame and TerminalFrame each decide it from their own
 * fields.
 */
package app.frames;

public interface FinalFrame extends Frame {
    boolean isFinal();
}
