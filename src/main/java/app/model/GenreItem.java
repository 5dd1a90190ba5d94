package app.model;

/**
 * One genre of genre.php.
 */
public class GenreItem {
    /**
     * The text both genre adapters show for the row.
     */
    public String name;
}
