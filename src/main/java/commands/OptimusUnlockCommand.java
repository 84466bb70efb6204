package commands;

import com.github.mjdev.libaums.driver.scsi.commands.CommandBlockWrapper;

import java.nio.ByteBuffer;

/**
 * Unlock command (0xC1 0xE1) for the Optimus drives: the block is the derived key between two
 * pairs of zero bytes.
 */
public class OptimusUnlockCommand extends CommandBlockWrapper {

    private final byte parameterLength;

    public OptimusUnlockCommand(byte parameterLength) {
        super(parameterLength, Direction.OUT, (byte) 0, (byte) 10);
        this.parameterLength = parameterLength;
    }

    @Override
    public void serialize(ByteBuffer buffer) {
        super.serialize(buffer);
        buffer.put((byte) 0xC1);
        buffer.put((byte) 0xE1);
        buffer.put(new byte[6]);
        buffer.put(parameterLength);
        buffer.put((byte) 0);
    }
}
