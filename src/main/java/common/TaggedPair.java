package common;

/** Two values kept together under a tag, such as a layout's root and one of its views. */
public final class TaggedPair {
    public final int tag;
    /**
     * Untyped: readers cast first and second back to what was stored.
     */
    public final Object first;
    public final Object second;

    public TaggedPair(int tag, Object first, Object second) {
        this.tag = tag;
        this.first = first;
        this.second = second;
    }
}
