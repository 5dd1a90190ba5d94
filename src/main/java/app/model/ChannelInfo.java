package app.model;

/**
 * One channel of the operator's list (chlist.php: chno, chname, churi, chgenre, chstatus).
 */
public class ChannelInfo {
    /**
     * All values stay strings. A number such as "12" compares as text.
     */
    public String number;
    public String name;
    public String uri;
    public String genre;
    /** "1" when the channel is in the subscriber's package, "0" otherwise. */
    public String status;
}
