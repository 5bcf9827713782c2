/*
 * An immutable record of one quote row. The constructor is package-private, so only classes in
 * this package create instances. Fields are stored exactly as passed, including null.
 */
package lt.zalvanor.statusquotes.other;

public class Quote {

    private int id;
    private String author;
    private String book_title;
    private String category;
    private String quote;

    Quote(int id, String author, String book_title, String category, String quote) {

        this.id = id;
        this.author = author;
        this.book_title = book_title;
        this.category = category;
        this.quote = quote;
    }

    public int getId() {
        return id;
    }

    public String getAuthor() {
        return author;
    }

    public String getBook_title() {
        return book_title;
    }

    public String getCategory() {
        return category;
    }

    public String getQuote() {
        return quote;
    }
}
