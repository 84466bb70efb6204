/*
 * Turns a millisecond duration into a clock string, padding minutes and seconds to two digits and
 * dropping the hour part under an hour: 3,725,000 ms gives "1:02:05", and 65,000 ms gives "01:05".
 */
package app.util;

public class DurationFormatter {
  public String formatDuration(long durationInMillis) {
    int hours = (int) (durationInMillis / (1000 * 60 * 60));
    int minutes = (int) (durationInMillis % (1000 * 60 * 60)) / (1000 * 60);
    int seconds = (int) ((durationInMillis % (1000 * 60 * 60)) % (1000 * 60) / 1000);
    return ((hours > 0 ? (hours + ":") : "")
        + (minutes < 10 ? "0" + minutes : minutes + "")
        + ":"
        + (seconds < 10 ? "0" + seconds : seconds + ""));
  }
}
