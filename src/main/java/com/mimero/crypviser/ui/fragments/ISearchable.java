/*
 * Search callbacks: a query, a query with a position, and reading back a saved position.
 */
package com.mimero.crypviser.ui.fragments;

public interface ISearchable {

    void onSearchableQuery (String query);
    void onSearchableQuery (String query, int pos);
    int onSearchableSavePos();
}
