/*
 * Shows a list of objects in a list or drop-down, one TextView row per item, and filters them by
 * text. objects holds what is displayed. The first filter run copies it into originalValues; from
 * then on each filter result replaces objects, while originalValues stays the full set. lock
 * guards these copies because Filter runs performFiltering off the UI thread and publishResults on
 * it. Each row shows the item's toString, or the item itself when it is a CharSequence.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.cysaro.mondelez.R;

import java.util.ArrayList;
import java.util.List;

public class ObjectArrayAdapter<T> extends BaseAdapter implements Filterable {
    /**
     * Guards originalValues and the copies taken from it.
     */
    public final Object lock = new Object();
    public List<T> objects;
    /**
     * Null until the first filter runs; afterwards it is the unfiltered set that every filter
     * starts from.
     */
    public ArrayList<T> originalValues;
    /**
     * When true, clear notifies observers; notifyDataSetChanged sets it back to true.
     */
    public boolean notifyOnChange = true;
    private Context context;
    private LayoutInflater inflater;
    private int dropDownResource;
    /**
     * 0 means the whole row layout is the TextView; otherwise it is the id of a TextView inside
     * the row.
     */
    private int fieldId;
    private int resource;
    private ObjectArrayAdapter<T>.ArrayFilter filter;

    public ObjectArrayAdapter(final Context pContext, final List<T> objects) {
        this.fieldId = 0;
        this.context = pContext;
        this.inflater = (LayoutInflater) pContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.dropDownResource = R.layout.all_user_list_item;
        this.resource = R.layout.all_user_list_item;
        this.objects = objects;
        this.fieldId = 0;
    }

    public final void clear() {
        synchronized (lock) {
            // Once a filter has run, clear empties the full set rather than the displayed list;
            // objects changes only at the next filter.
            if (originalValues != null) {
                originalValues.clear();
            } else {
                objects.clear();
            }
        }
        if (notifyOnChange)
            notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        notifyOnChange = true;
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public T getItem(final int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // Ids are positions, so they change whenever filtering removes rows.
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        return createViewFromResource(position, convertView, parent, resource);
    }

    private View createViewFromResource(final int position, final View pView, final ViewGroup parent,
                                        final int resource) {
        View view;
        final TextView text;
        // Reuses the recycled row when one is given; otherwise inflates a new one without
        // attaching it to the parent.
        if (pView == null) {
            view = inflater.inflate(resource, parent, false);
        } else {
            view = pView;
        }

        try {
            // A view that is not a TextView fails the cast here and is rethrown as
            // IllegalStateException.
            if (fieldId == 0) {
                text = (TextView) view;
            } else {
                text = (TextView) view.findViewById(fieldId);
            }
        } catch (final ClassCastException e) {
            AppUtils.logMessage("e", "ArrayAdapter", "You must supply a resource ID for a TextView");
            throw new IllegalStateException("ArrayAdapter requires the resource ID to be a TextView", e);
        }

        final T item = getItem(position);
        if (item instanceof CharSequence) {
            text.setText((CharSequence) item);
        } else {
            text.setText(item.toString());
        }
        return view;
    }

    @Override
    public View getDropDownView(final int position, final View pView, final ViewGroup parent) {
        return createViewFromResource(position, pView, parent, dropDownResource);
    }

    @Override
    public Filter getFilter() {
        // Created once and reused, so all filter requests share one instance.
        if (filter == null) {
            filter = new ArrayFilter((byte) 0);
        }
        return filter;
    }

    final class ArrayFilter extends Filter {

        @Override
        protected final FilterResults performFiltering(final CharSequence prefix) {
            final FilterResults results = new FilterResults();
            // The snapshot is taken once, on the first filter, from whatever list is shown at that
            // time.
            if (originalValues == null) {
                synchronized (lock) {
                    originalValues = new ArrayList<T>(objects);
                }
            }
            // A null or empty prefix restores a copy of the full set.
            if (prefix == null || prefix.length() == 0) {
                final ArrayList<T> list;
                synchronized (lock) {
                    list = new ArrayList<T>(originalValues);
                }
                results.values = list;
                results.count = list.size();
            } else {
                // Matching ignores case by lowering both sides in the default locale.
                final String prefixString = prefix.toString().toLowerCase();
                final ArrayList<T> values;
                synchronized (lock) {
                    values = new ArrayList<T>(originalValues);
                }
                final int count = values.size();
                final ArrayList<T> newValues = new ArrayList<T>();
                for (int i = 0; i < count; i++) {
                    final T value = values.get(i);
                    final String valueText = value.toString().toLowerCase();
                    // Example: the prefix sm matches john smith through its second word; the break
                    // means a value is added at most once.
                    if (valueText.startsWith(prefixString)) {
                        newValues.add(value);
                    } else {
                        final String[] words = valueText.split(" ");
                        final int wordCount = words.length;
                        for (int k = 0; k < wordCount; k++) {
                            if (words[k].startsWith(prefixString)) {
                                newValues.add(value);
                                break;
                            }
                        }
                    }
                }
                results.values = newValues;
                results.count = newValues.size();
            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected final void publishResults(final CharSequence constraint, final FilterResults results) {
            // The displayed list is replaced by the result list, and originalValues is left
            // unchanged.
            objects = (List<T>) results.values;
            // An empty result invalidates the data set instead of reporting a change.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }

        private ArrayFilter() {
        }

        ArrayFilter(byte b) {
            this();
        }
    }


}
