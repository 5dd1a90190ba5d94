package app.model;

/**
 * A category of chlist.php; the activity counts them, it keeps none of their fields.
 */
public class ChannelCategory {
}
