/*
 * Contract for presenters that bind to, then release, a view of type V.
 */
package com.pelmebex.presenter;

public interface Presenter<V> {
        void attachView(V view);
        void detachView();

}
