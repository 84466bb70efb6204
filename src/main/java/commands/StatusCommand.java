package commands;

import com.github.mjdev.libaums.driver.scsi.commands.CommandBlockWrapper;

import java.nio.ByteBuffer;

/**
 * Vendor SCSI command (0xC0 0x45) that reads the drive's security status; the reply is as long
 * as the allocation length given.
 */
public class StatusCommand extends CommandBlockWrapper {

    private final byte allocationLength;

    public StatusCommand(byte allocationLength) {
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
