package commands;

import com.github.mjdev.libaums.driver.scsi.commands.CommandBlockWrapper;

import java.nio.ByteBuffer;

/**
 * Vendor SCSI command (0xC1 0xE1) that sends the unlock block: a 0x45 header, the key length and
 * the derived key.
 */
public class StandardUnlockCommand extends CommandBlockWrapper {

    private final byte parameterLength;

    public StandardUnlockCommand(byte parameterLength) {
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
