package source;

import app.tasks.FileRepository;

/**
 * A source on this device (phone storage, SD card): its queries are those of FileRepository.
 */
public interface LocalSource extends FileRepository {
}
