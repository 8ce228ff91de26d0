package key.octal.main;

/**
 * A click target for ViewClickHandler's default kind (any kind other than 0 and 1): the handler
 * hands the click on to it.
 */
public interface Backup {
    void handleClick();
}
