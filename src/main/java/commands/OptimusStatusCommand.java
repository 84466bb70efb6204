package commands;

import com.github.mjdev.libaums.driver.scsi.commands.CommandBlockWrapper;

import java.nio.ByteBuffer;

/**
 * Security status command (0xC0 0x45) for the Optimus drives, whose reply has no cipher list.
 */
public class OptimusStatusCommand extends CommandBlockWrapper {

    private final byte allocationLength;

    public OptimusStatusCommand(byte allocationLength) {
        super(allocationLength, Direction.IN, (byte) 0, (byte) 10);
        this.allocationLength = allocationLength;
    }

    @Override
    public void serialize(ByteBuffer buffer) {
        super.serialize(buffer);
        buffer.put((byte) 0xC0);
        buffer.put((byte) 0x45);
        buffer.put(new byte[6]);
        buffer.put(allocationLength);
        buffer.put((byte) 0);
    }
}
