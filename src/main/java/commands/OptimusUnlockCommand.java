package commands;

/**
 * Unlock command (0xC1 0xE1) for the Optimus drives: the block is the derived key between two
 * pairs of zero bytes.
 */
public class OptimusUnlockCommand extends StandardUnlockCommand {

    public OptimusUnlockCommand(byte parameterLength) {
        super(parameterLength);
    }
}
