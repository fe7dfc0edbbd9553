package app.newsfeed;

/**
 * Asks for the main screen's restart, with a language tag to apply or null, and reports the
 * preference screen shown, by its title and xml id.
 */
public interface SelectionListener {

    void onRestartRequested(String languageTag, boolean restart);

    void onScreenChanged(String title, int screen);
}
