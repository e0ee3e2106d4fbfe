package unnamed;

/**
 * Empty tokens are kept: "a,,b" with "," gives "a", "", "b", and "" gives one empty token.
 */
public final class Tokenizer {
    private String delimiter;
    private int position;
    private int nextIndex;
    private String text;

    public Tokenizer(String str, String d) {
        this.delimiter = d;
        
        /* append a delimiter so that the last token is also returned */
        this.text = str + d;

        this.position = 0;
        this.nextIndex = this.text.indexOf(this.delimiter, this.position);
    }

    public final boolean hasNext() {
        return this.nextIndex != -1 && this.position <= this.nextIndex;
    }

    // throws if there is no next entry
    public final String next() throws Exception {
        if (!this.hasNext()) {
            throw new Exception("no next entry");
        }
        String res = this.text.substring(this.position, this.nextIndex);
        // Skips one character, so with a longer delimiter the rest of it begins the next token.
        this.position = this.nextIndex + 1;
        this.nextIndex = this.text.indexOf(this.delimiter, this.position);
        return res;
    }
}
