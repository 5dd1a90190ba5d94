package app.model;

/**
 * The server's reply to a channel log, as Gson reads it.
 */
public class ApiResponse {
    /**
     * The field names are the JSON keys Gson maps. Renaming a field breaks the mapping.
     */
    public String status;
    public String message;
}
