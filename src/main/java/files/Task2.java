package files;

/**
 * A unit of work that is started once by execute and reports through its own callback.
 */
public interface Task2 {

    void execute();
}
