package commands;

/**
 * Security status command (0xC0 0x45) for the Optimus drives, whose reply has no cipher list.
 */
public class OptimusStatusCommand extends StatusCommand {

    public OptimusStatusCommand(byte allocationLength) {
        super(allocationLength);
    }
}
