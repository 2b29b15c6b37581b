package unnamed;

public class PriorityStringRequest extends mc {
    /**
     * Always LOW, because nothing in this class changes it.
     */
    private li.a priority = li.a.LOW;

    public PriorityStringRequest(String url,
            lk.b<String> listener,
            lk.a errorListener) {
        super(1, url, listener, errorListener);
    }

    @Override
    public final li.a g() {
        return priority;
    }
}
