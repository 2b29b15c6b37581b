package unnamed;

import java.util.ArrayList;

/**
 * Ordered list of values (for example selected user ids) that keeps the order in which they were
 * added; remove(Object) drops the first equal value.
 */
public class ObservableStore<E> extends ArrayList<E> {
    private static final long serialVersionUID = 1L;

    public ObservableStore() {
        super();
    }
}
