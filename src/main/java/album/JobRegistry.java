package album;

/**
 * Keeps the last registered listener; it is handed out only for the latest ticket.
 */
public class JobRegistry {
	/**
	 * Created lazily under the class lock. Only getInstance is synchronized; register and get are
	 * not.
	 */
	private static JobRegistry instance;

	private int counter = 0;

	private BackupReport job;

	public static synchronized JobRegistry getInstance() {
		if(instance == null) {
			instance = new JobRegistry();
		}

		return instance;
	}

	/**
	 * A ticket older than the latest registration gets null, even though a listener is still held.
	 */
	public BackupReport getJob(int ticket) {
		return ticket == counter ? job : null;
	}

	/**
	 * Replaces any earlier listener. The first ticket returned is 1.
	 */
	public int registerJob(BackupReport job) {
		this.job = job;

		return ++counter;
	}
}
