package commands;

import com.github.mjdev.libaums.driver.scsi.commands.CommandBlockWrapper;

import java.nio.ByteBuffer;

/**
 * Vendor SCSI command (0xD8) that reads page 1 of the drive's settings store, which holds the
 * key iteration count, the salt and the password hint. The transfer length is whole 512-byte
 * blocks.
 */
public class HintCommand extends CommandBlockWrapper {

    private static final int BLOCK_SIZE = 512;
    private static final int PAGE = 1;

    private final int transferLength;

    public HintCommand(int transferLength) {
        super(transferLength, Direction.IN, (byte) 0, (byte) 10);
        this.transferLength = transferLength;
    }

    @Override
    public void serialize(ByteBuffer buffer) {
        super.serialize(buffer);
        buffer.order(java.nio.ByteOrder.BIG_ENDIAN);
        buffer.put((byte) 0xD8);
        buffer.put((byte) 0);
        buffer.putInt(PAGE);
        buffer.put((byte) 0);
        buffer.putShort((short) (transferLength / BLOCK_SIZE));
        buffer.put((byte) 0);
    }
}
