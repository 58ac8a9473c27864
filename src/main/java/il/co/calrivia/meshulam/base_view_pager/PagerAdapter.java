/*
 * Supplies and tracks the page views shown by LoopViewPager. Each ViewGroup-based callback casts
 * its container to View and forwards to a View-based overload, so a subclass may override either
 * form. The View forms of instantiateItem and destroyItem throw unless they are overridden, while
 * the other callbacks do nothing or return fixed defaults. A DataSetObservable holds the observers
 * that classes in the pager package register to hear about data changes.
 */
package il.co.calrivia.meshulam.base_view_pager;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base class providing the adapter to populate pages inside of
 * a {@link LoopViewPager}.
 *
 * <p>When you implement a PagerAdapter, you must override the following methods
 * at minimum:</p>
 * <ul>
 * <li>{@link #instantiateItem(View, int)}</li>
 * <li>{@link #destroyItem(View, int, Object)}</li>
 * <li>{@link #getCount()}</li>
 * <li>{@link #isViewFromObject(View, Object)}</li>
 * </ul>
 */
public abstract class PagerAdapter {
    /**
     * Owned by the adapter for its whole life. Observers are added and removed only through the
     * two package-private methods at the end.
     */
    private final DataSetObservable observable = new DataSetObservable();

    /**
     * Return the number of views available.
     */
    public abstract int getCount();

    /**
     * Called when a change in the shown pages is going to start being made.
     * @param container The containing View which is displaying this adapter's
     * page views.
     */
    public void startUpdate(ViewGroup container) {
        // The cast makes the compiler pick the View overload. If a subclass overrides this
        // ViewGroup form instead, the whole chain is replaced and the View form is never called
        // from here.
        startUpdate((View) container);
    }

    /**
     * Called by {@link #startUpdate(ViewGroup)}; does nothing by default.
     * @param view The containing View.
     */
    public void startUpdate(View view) {
    }

    /**
     * Create the page for the given position.
     *
     * @param container The containing View in which the page will be shown.
     * @param position The page position to be instantiated.
     * @return Returns an Object representing the new page.
     */
    public Object instantiateItem(ViewGroup container, int position) {
        // Forwards the same way as startUpdate. A subclass that overrides only the View form is
        // still reached through this method, and one that overrides this form never reaches the
        // throwing default below.
        return instantiateItem((View) container, position);
    }

    /**
     * Called by {@link #instantiateItem(ViewGroup, int)}; must be overridden.
     * @param view The containing View.
     * @param position The page position to be instantiated.
     */
    public Object instantiateItem(View view, int position) {
        // Reached only when neither instantiateItem form was overridden, so such a subclass fails
        // as soon as a page is requested.
        throw new UnsupportedOperationException("Required method instantiateItem was not " +
                "overridden");
    }

    /**
     * Remove a page for the given position.
     *
     * @param container The containing View from which the page will be removed.
     * @param position The page position to be removed.
     * @param object The same object that was returned by
     * {@link #instantiateItem(View, int)}.
     */
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Forwards like instantiateItem. The object passed on is whatever instantiateItem returned
        // for this position.
        destroyItem((View) container, position, object);
    }

    /**
     * Called by {@link #destroyItem(ViewGroup, int, Object)}; must be overridden.
     * @param view The containing View.
     * @param position The page position to be removed.
     * @param object The object representing the page.
     */
    public void destroyItem(View view, int position, Object object) {
        // Like the instantiateItem default, this throws unless a subclass provides destroyItem in
        // one of its two forms.
        throw new UnsupportedOperationException("Required method destroyItem was not overridden");
    }

    /**
     * Called to inform the adapter that pages are all complete.
     *
     * @param container The containing View which is displaying this adapter's
     * page views.
     */
    public void finishUpdate(ViewGroup container) {
        // Pairs with startUpdate. Both defaults are no-ops, so overriding them is optional.
        finishUpdate((View) container);
    }

    /**
     * Called by {@link #finishUpdate(ViewGroup)}; does nothing by default.
     * @param view The containing View.
     */
    public void finishUpdate(View view) {}

    /**
     * Determines whether a page View is associated with a specific key object
     * as returned by {@link #instantiateItem(ViewGroup, int)}.
     *
     * @param view Page View to check for association with <code>object</code>
     * @param object Object to check for association with <code>view</code>
     * @return true if <code>view</code> is associated with the key object <code>object</code>
     */
    public abstract boolean isViewFromObject(View view, Object object);

    /**
     * Informs the adapter of which item is currently considered to be the "primary".
     * @param container The containing View which is displaying this adapter's
     * page views.
     * @param position The page position that is now the primary.
     * @param object The same object that was returned by
     * {@link #instantiateItem(View, int)}.
     */
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Forwards to the View overload, whose default ignores the call.
        setPrimaryItem((View) container, position, object);
    }

    /**
     * Called by {@link #setPrimaryItem(ViewGroup, int, Object)}; does nothing by default.
     * @param view The containing View.
     * @param position The page position that is now the primary.
     * @param object The object representing the page.
     */
    public void setPrimaryItem(View view, int position, Object object) {}

    /**
     * Called when the host view is attempting to determine if an item's position
     * has changed. The default implementation always returns -1.
     *
     * @param object Object representing an item, previously returned by a call to
     *               {@link #instantiateItem(View, int)}.
     * @return the item's position
     */
    public int getItemPosition(Object object) {
        return -1;
    }

    /**
     * Saves the adapter state. The default implementation saves nothing.
     *
     * @return a Parcelable representing the adapter's state, or null.
     * @see #restoreState(Parcelable, ClassLoader)
     */
    public Parcelable saveState() {
        // A null result means no state was saved, and the paired restoreState default ignores its
        // input anyway.
        return null;
    }

    /**
     * Restores a previously saved adapter state. The default implementation does nothing.
     *
     * @param state The Parcelable representing the adapter's state, if saved
     *              previously.
     * @param loader A ClassLoader that can handle unpacking custom classes within the
     *               Parcelable.
     * @see #saveState()
     */
    public void restoreState(Parcelable state, ClassLoader loader) {}

    /**
     * Returns the proportional width of a given page.
     *
     * @param position The position of the given page to retrieve width data for
     * @return proportional width for the given page position
     */
    public float getPageWidth(int position) {
        // 1.f means each page takes the full width of the pager. A subclass can return a smaller
        // fraction for chosen positions.
        return 1.f;
    }

    /**
     * Register an observer to receive callbacks related to the adapter's data
     * changing.
     * @param observer The {@link DataSetObserver} to register
     */
    void registerDataSetObserver(DataSetObserver observer) {
        // Package-private, so only classes in this package can subscribe. DataSetObservable throws
        // IllegalArgumentException for a null observer and IllegalStateException if the same
        // observer is registered twice.
        observable.registerObserver(observer);
    }

    /**
     * Unregister an observer from callbacks related to changes in the adapter's data.
     * @see #registerDataSetObserver(DataSetObserver)
     * @param observer The {@link DataSetObserver} to unregister
     */
    void unregisterDataSetObserver(DataSetObserver observer) {
        // Throws IllegalStateException if the observer was never registered, so every registration
        // must be paired with exactly one unregistration.
        observable.unregisterObserver(observer);
    }
}
